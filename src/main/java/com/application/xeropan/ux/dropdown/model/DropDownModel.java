/*
 * Holds the data for one drop-down entry: its text, given either as a literal label or as a string
 * resource id, an optional Selection for checkbox or radio state, a hasNext flag, and an optional
 * list of child entries so that entries can nest into sub-menus. Every field is mutable through
 * setters, and none of the values is validated.
 */
package com.application.xeropan.ux.dropdown.model;

import java.util.List;

public class DropDownModel{
    /**
     * When selection is null, this flag makes the list item view show its next icon.
     */
    protected boolean hasNext;
    /**
     * id is set only through setId and stays 0 otherwise, and stringResId is the text used when
     * label is null or empty.
     */
    protected int id, stringResId;
    protected Selection selection;
    protected List<DropDownModel> subMenuItems;
    protected String label;

    /**
     * Leaves hasNext false and both selection and subMenuItems null, so the entry renders as plain
     * text.
     */
    public DropDownModel(int title, String label){
        this.stringResId = title;
        this.label = label;
    }

    public DropDownModel(int title, String label, boolean hasNext, Selection selection){
        this.stringResId = title;
        this.label = label;
        this.hasNext = hasNext;
        this.selection = selection;
    }

    /**
     * Sets no label, so the entry is always shown through its string resource id.
     */
    public DropDownModel(int title,boolean hasNext, Selection selection, List<DropDownModel> subMenuItems){
        this.stringResId = title;
        this.subMenuItems = subMenuItems;
        this.hasNext = hasNext;
        this.selection = selection;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Selection getSelection() {
        return selection;
    }

    public int getStringResId() {
        return stringResId;
    }

    public List<DropDownModel> getSubMenuItems() {
        return subMenuItems;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setSelection(Selection selection) {
        this.selection = selection;
    }

    public void setStringResId(int stringResId) {
        this.stringResId = stringResId;
    }

    public void setSubMenuItems(List<DropDownModel> subMenuItems) {
        this.subMenuItems = subMenuItems;
    }

    /**
     * Holds three independent flags, and nothing stops isRadioButton and isCheckbox from both
     * being true. If both are true and isChecked is set, the list item view treats the entry as a
     * checkbox.
     */
    public static class Selection{
        protected boolean isRadioButton, isCheckbox, isChecked;

        public Selection(boolean isRadioButton, boolean isCheckbox, boolean isChecked){
            this.isRadioButton = isRadioButton;
            this.isCheckbox = isCheckbox;
            this.isChecked = isChecked;
        }

        public boolean isCheckbox() {
            return isCheckbox;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public boolean isRadioButton() {
            return isRadioButton;
        }

        public void setCheckbox(boolean checkbox) {
            isCheckbox = checkbox;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setRadioButton(boolean radioButton) {
            isRadioButton = radioButton;
        }
    }
}
