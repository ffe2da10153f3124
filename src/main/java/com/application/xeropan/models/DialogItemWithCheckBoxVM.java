package com.application.xeropan.models;

import com.application.xeropan.interfaces.ClickableStringCallback;

/**
 * A check box row of a UX dialog (e.g. a consent of the GDPR dialog). A required row starts checked
 * and must stay checked for the dialog's next button to be enabled. Part of the text
 * (clickableText) can be a link that runs clickableStringCallback; for the accept-all row the
 * callback runs when the row is checked. optionId names the setting the row's choice is saved
 * under. Built with ItemBuilder.
 */
public class DialogItemWithCheckBoxVM extends DialogItemVM {

    private final String text;
    private final boolean required;
    private boolean checked;
    private String optionId;
    private String clickableText;
    private int clickableStringColor;
    private ClickableStringCallback clickableStringCallback;
    private int bottomPadding;
    private boolean topDivider;
    private int dividerBottomMargin;
    private boolean acceptAllItem;
    private boolean highlighted;

    private DialogItemWithCheckBoxVM(DialogItemType type, String text, boolean required) {
        super(type);
        this.text = text;
        this.required = required;
        this.checked = required;
    }

    public String getText() {
        return text;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getClickableText() {
        return clickableText;
    }

    /**
     * The colour value (not a resource id) of the clickable part of the text; 0 when not set.
     */
    public int getClickableStringColor() {
        return clickableStringColor;
    }

    public ClickableStringCallback getClickableStringCallback() {
        return clickableStringCallback;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public boolean hasTopDivider() {
        return topDivider;
    }

    public int getDividerBottomMargin() {
        return dividerBottomMargin;
    }

    public boolean isAcceptAllItem() {
        return acceptAllItem;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public static class ItemBuilder {

        private final DialogItemWithCheckBoxVM item;

        /**
         * required: the row starts checked and the dialog cannot go on without it.
         */
        public ItemBuilder(DialogItemType type, String text, boolean required) {
            item = new DialogItemWithCheckBoxVM(type, text, required);
        }

        public ItemBuilder setOptionId(String optionId) {
            item.optionId = optionId;
            return this;
        }

        public ItemBuilder setClickableText(String clickableText) {
            item.clickableText = clickableText;
            return this;
        }

        /**
         * Takes a colour value, as returned by Resources.getColor.
         */
        public ItemBuilder setClickableStringColorRes(int color) {
            item.clickableStringColor = color;
            return this;
        }

        public ItemBuilder setClickableStringCallback(ClickableStringCallback callback) {
            item.clickableStringCallback = callback;
            return this;
        }

        public ItemBuilder setBottomPadding(int bottomPadding) {
            item.bottomPadding = bottomPadding;
            return this;
        }

        public ItemBuilder withTopDivider() {
            item.topDivider = true;
            return this;
        }

        public ItemBuilder setDividerBottomMargin(int dividerBottomMargin) {
            item.dividerBottomMargin = dividerBottomMargin;
            return this;
        }

        /**
         * Marks the row that checks every other row of the dialog.
         */
        public ItemBuilder acceptAllItem() {
            item.acceptAllItem = true;
            return this;
        }

        public ItemBuilder highlighted() {
            item.highlighted = true;
            return this;
        }

        public DialogItemWithCheckBoxVM build() {
            return item;
        }
    }
}
