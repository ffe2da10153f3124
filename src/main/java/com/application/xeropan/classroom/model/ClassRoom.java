package com.application.xeropan.classroom.model;

import java.io.Serializable;

/**
 * A class the student belongs to (or is invited to by code). Travels between screens as a
 * Serializable extra, so its parts are Serializable too.
 */
public class ClassRoom implements Serializable {
    private String id;
    private String name;
    private String code;
    private String chatRoomId;
    private int unresolvedAssignments;
    private int unreadMessages;
    private Teacher teacher;
    private Settings settings;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public int getUnresolvedAssignments() {
        return unresolvedAssignments;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * The class's teacher, as shown in the join popup and the class header.
     */
    public static class Teacher implements Serializable {
        private String fullName;
        private String profileImageUrl;

        public String getFullName() {
            return fullName;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }
    }

    /**
     * What the teacher lets the students of this class see.
     */
    public static class Settings implements Serializable {
        private boolean studentCanSeeLeaderboard;
        private boolean studentCanSeeEachOtherResults;

        public boolean isStudentCanSeeLeaderboard() {
            return studentCanSeeLeaderboard;
        }

        public boolean isStudentCanSeeEachOtherResults() {
            return studentCanSeeEachOtherResults;
        }
    }
}
