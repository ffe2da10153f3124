package com.application.xeropan.classroom.model;

import com.application.xeropan.models.dto.BaseResponseDTO;

import java.util.List;

/**
 * One page of a student's open or closed assignments; moreItems tells whether another page
 * follows.
 */
public class AssignmentResponse extends BaseResponseDTO {
    private List<AssignmentDTO> assignments;
    private boolean moreItems;

    public List<AssignmentDTO> getAssignments() {
        return assignments;
    }

    public boolean hasMoreItems() {
        return moreItems;
    }
}
