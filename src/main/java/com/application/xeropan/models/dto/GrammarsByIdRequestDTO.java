package com.application.xeropan.models.dto;

import java.util.List;

/**
 * Body of the request that loads grammar lessons by id.
 */
public class GrammarsByIdRequestDTO {
    private List<Integer> grammarIds;

    public GrammarsByIdRequestDTO(List<Integer> grammarIds) {
        this.grammarIds = grammarIds;
    }
}
