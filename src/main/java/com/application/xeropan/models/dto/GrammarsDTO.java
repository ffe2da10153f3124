package com.application.xeropan.models.dto;

/**
 * The grammar lessons of one level (island); kept by the grammar data provider.
 */
public class GrammarsDTO {
}
