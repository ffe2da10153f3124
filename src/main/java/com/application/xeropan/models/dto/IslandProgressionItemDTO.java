package com.application.xeropan.models.dto;

/**
 * One item of an island's progression; passed through to its callers.
 */
public class IslandProgressionItemDTO {
}
