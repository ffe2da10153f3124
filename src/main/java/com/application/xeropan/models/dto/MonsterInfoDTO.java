package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * Attached to a monster (level jump) lesson: the one-based level it unlocks.
 */
public class MonsterInfoDTO implements Serializable {
    private int level;

    public int getLevel() {
        return level;
    }
}
