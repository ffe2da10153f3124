package com.application.xeropan.models.content;

import java.io.Serializable;

/**
 * A text block of a lesson's content page (HTML). position orders it among the page's texts and
 * media.
 */
public class ContentTextModel implements Serializable {
    private String title;
    private String text;
    private String shortDescription;
    private int position;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public int getPosition() {
        return position;
    }
}
