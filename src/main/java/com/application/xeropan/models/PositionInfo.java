package com.application.xeropan.models;

/**
 * Where an item sits in a list of chips or rows, so that its view can round the right corners and
 * set the right margins.
 */
public class PositionInfo {

    private final int position;
    private final boolean first;
    private final boolean last;
    private final boolean firstInRow;
    private final boolean lastInRow;

    public PositionInfo(int position, boolean first, boolean last, boolean firstInRow, boolean lastInRow) {
        this.position = position;
        this.first = first;
        this.last = last;
        this.firstInRow = firstInRow;
        this.lastInRow = lastInRow;
    }

    public int getPosition() {
        return position;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    public boolean isFirstInRow() {
        return firstInRow;
    }

    public boolean isLastInRow() {
        return lastInRow;
    }
}
