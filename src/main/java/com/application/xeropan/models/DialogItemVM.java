package com.application.xeropan.models;

/**
 * An item listed in a UX dialog under its message. The type tells the dialog which view to build;
 * the matching subclass carries the item's data.
 */
public class DialogItemVM {

    public enum DialogItemType {
        ITEM_WITH_CHECK_BOX,
        ITEM_WITH_ICON,
        ITEM_LEVEL,
        ITEM_PRO
    }

    private final DialogItemType type;

    public DialogItemVM(DialogItemType type) {
        this.type = type;
    }

    public DialogItemType getType() {
        return type;
    }
}
