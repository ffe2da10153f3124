package com.application.xeropan.classroom.model;

import java.util.List;

/**
 * A titled section of the assignment list. A section with no assignments shows emptyText.
 */
public class AssignmentGroupDTO {
    private String title;
    private List<AssignmentDTO> assignments;
    private String emptyText;

    public AssignmentGroupDTO(String title, List<AssignmentDTO> assignments) {
        this.title = title;
        this.assignments = assignments;
    }

    public AssignmentGroupDTO(String title, List<AssignmentDTO> assignments, String emptyText) {
        this.title = title;
        this.assignments = assignments;
        this.emptyText = emptyText;
    }

    public String getTitle() {
        return title;
    }

    public List<AssignmentDTO> getAssignments() {
        return assignments;
    }

    public String getEmptyText() {
        return emptyText;
    }
}
