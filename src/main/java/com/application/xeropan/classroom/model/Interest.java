package com.application.xeropan.classroom.model;

import java.io.Serializable;

/**
 * A topic the student is interested in, with the icon of its expression category.
 */
public class Interest implements Serializable {
    private String topic;
    private String icon;

    public Interest(String topic, String icon) {
        this.topic = topic;
        this.icon = icon;
    }

    public String getTopic() {
        return topic;
    }

    public String getIcon() {
        return icon;
    }
}
