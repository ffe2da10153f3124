package com.application.xeropan.models.dto;

/**
 * An island's progression summary; passed through to its callers.
 */
public class IslandProgressionDTO {
}
