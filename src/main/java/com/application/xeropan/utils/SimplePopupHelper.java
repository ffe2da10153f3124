/*
 * Builds and shows app popups on top of one android AlertDialog held in the alertDialog field, so
 * a given helper instance has at most one open popup at a time. Every show method first calls
 * closeDialogs to dismiss the previous dialog. It then inflates its own layout, shows the dialog,
 * sets that layout as the content, sizes the window to a fraction of the screen width and wires
 * button and cancel listeners, most of which end by calling closeDialogs again. The accessors such
 * as findViewById, getPopUpCta and isShowing read from whichever dialog is current, and return
 * null or false once it is closed. showUXDialog is the configurable variant: it takes texts,
 * margins, spans, custom views and item rows from a UXDialogManager, and the two private span
 * helpers decorate its message text.
 */
package com.application.xeropan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.chat.view.DialogSpeedItemView;
import com.application.xeropan.core.SoundManager;
import com.application.xeropan.interfaces.ClickableStringCallback;
import com.application.xeropan.interfaces.LearningReminderController;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.DialogItemWithCheckBoxVM;
import com.application.xeropan.models.UxDialogItemLevel;
import com.application.xeropan.models.UxDialogItemWithIconVM;
import com.application.xeropan.models.UxDialogProVM;
import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.views.DialogSelectProfileImageItemView;
import com.application.xeropan.views.DiscountLabel;
import com.application.xeropan.views.LearningReminderView;
import com.application.xeropan.views.UxMainButtonView;
import com.balysv.materialripple.MaterialRippleLayout;

import java.util.Arrays;
import java.util.List;

public class SimplePopupHelper {

    private static final float GDPR_DIALOG_WIDTH_SCALE = 0.86f;
    /**
     * Click guard for the two buttons of showWordInfoDialogWithImage, so only one tap runs a
     * caller listener. That method and showUXDialog reset it to false before building a new
     * dialog. It is protected, so subclasses can read or reset it.
     */
    protected boolean isClicked = false;
    private boolean inputEnablesNextButton = false;
    /**
     * The dialog currently owned by this helper, or null when none is open. Listeners read this
     * field rather than a local reference, so a closeDialogs call inside a listener acts on
     * whatever dialog is current when the tap happens.
     */
    private AlertDialog alertDialog;

    /**
     * Attaches a ClickableSpan over the range from startIndex up to, but not including, endIndex.
     * The span only receives taps once the hosting TextView uses LinkMovementMethod, which
     * showUXDialog sets when it shows the message. With a null callback the text is still styled
     * as a link but does nothing when tapped.
     */
    private void adjustClickableTextInPopUp(Spannable spannable,
                                            int startIndex,
                                            int endIndex,
                                            Context context,
                                            ClickableStringCallback clickableStringCallback
    ) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (clickableStringCallback != null) {
                    clickableStringCallback.execute();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // updateDrawState runs whenever the span is drawn, so the link colour and
                // underline come from this resource and not from the TextView's own text colour.
                ds.setColor(context.getResources().getColor(R.color.gdpr_dialog_blue));
                ds.setUnderlineText(true);
            }
        };
        // EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at either edge;
        // with start 10 and end 14 it covers characters 10 to 13.
        spannable.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Puts an inline drawable from the dialog's image span delegate over the key text between
     * startIndex and endIndex, with its width and padding taken from dimension resources.
     */
    private void adjustImageSpanInPopUp(
            UXDialogManager uxDialog,
            Context context,
            Spannable spannable,
            int startIndex,
            int endIndex
    ) {
        // A size resource id of 0 means none was set, so the fallback dimension is used instead.
        // getDimension returns pixels as a float, which is rounded to the nearest int, so 23.6 px
        // becomes 24.
        int width = uxDialog.getImageSpanDelegate().getSizeResId() != 0
                ? Math.round(context.getResources().getDimension(uxDialog.getImageSpanDelegate().getSizeResId()))
                : Math.round(context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_spanIconSize));

        // Bottom padding is optional in the same way: an id of 0 gives no padding at all.
        int paddingBottom = uxDialog.getImageSpanDelegate().getDrawableBottomPaddingResId() != 0
                ? Math.round(context.getResources().getDimension(uxDialog.getImageSpanDelegate().getDrawableBottomPaddingResId()))
                : 0;

        // The span gets the drawable and the computed width here; extra line space and bottom
        // padding are applied right after it is built.
        CenteredImageSpan span = new CenteredImageSpan(
                context,
                uxDialog.getImageSpanDelegate().getDrawableResId(),
                width
        );

        span.setExtraLineSpace(Math.round(context.getResources().getDimension(R.dimen.Can_not_find_language_popUp_extraLineSpace)));
        span.setBottomPadding(paddingBottom);
        // With a null spannable the span is built but never attached; the caller shown already
        // checks for null before calling.
        if (spannable != null) {
            // INCLUSIVE_EXCLUSIVE lets text inserted at the start of the range join the span,
            // while text inserted at the end stays outside it.
            spannable.setSpan(span, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Callback pair for confirming with a dropdown value or cancelling.
     */
    public interface PopupCallback {
        void ok(String dropDownResultValue);

        void cancel();
    }

    /**
     * Receives a speed index. showChatBotSpeedPopup uses one instance for live changes while the
     * user is choosing, and another one for the value finally saved.
     */
    public interface ChatBotSpeedCallback {
        void onSpeedChanged(int speed);
    }

    /**
     * Receives the item id of the row tapped in showSelectProfileImagePopup.
     */
    public interface SelectProfileImageCallback {
        void onSelectProfileImageClick(int iconIndex);
    }

    /**
     * Receives the reminder settings read from the LearningReminderView when a button of
     * showLearningReminderOptions is pressed.
     */
    public interface AdvancedPopUpCallback {
        void getLearningReminderSettings(LearningReminderSettings settings);
    }

    /**
     * Dismisses and forgets the current dialog; if no dialog is open, or it was already closed,
     * nothing happens. Every show method calls it first, so a new popup never stacks over an older
     * one from this helper.
     */
    public void closeDialogs() {
        if (alertDialog != null) {
            alertDialog.dismiss();
            // Setting the field to null is what makes isShowing, findViewById and the getters
            // report nothing after a close.
            alertDialog = null;
        }
    }

    /**
     * Looks the id up in the current dialog window. Returns null when no dialog is open or when
     * the id is not in the layout.
     */
    public View findViewById(int rootId) {
        if (alertDialog != null) {
            return alertDialog.findViewById(rootId);
        }

        return null;
    }

    /**
     * Returns the buttonDiscountLabel view of the current dialog, cast to DiscountLabel. Returns
     * null when no dialog is open or when the layout has no view with that id.
     */
    public DiscountLabel getDiscountLabel() {
        if (alertDialog != null) {
            View rootView = alertDialog.findViewById(R.id.buttonDiscountLabel);

            return (DiscountLabel) rootView;
        }

        return null;
    }

    /**
     * Exposes the nextButton of the current dialog, such as the main button built by showUXDialog,
     * so callers can change it after the dialog is shown.
     */
    public UxMainButtonView getPopUpCta() {
        if (alertDialog != null) {
            View rootView = alertDialog.findViewById(R.id.nextButton);

            return (UxMainButtonView) rootView;
        }

        return null;
    }

    /**
     * Searches checkBoxContainer, which showUXDialog fills with item views, for a subTitle view;
     * the first match in that subtree is returned. It returns null if no such view exists or if
     * the match is not a TextView.
     */
    public TextView getRemainingTimeTextView() {
        if (alertDialog != null) {
            View rootView = alertDialog.findViewById(R.id.checkBoxContainer);
            if (rootView != null) {
                View timeView = rootView.findViewById(R.id.subTitle);
                if (timeView instanceof TextView) {
                    return (TextView) timeView;
                }
            }
        }

        return null;
    }

    /**
     * Returns false both when no dialog is held and when the held dialog was hidden without going
     * through closeDialogs.
     */
    public boolean isShowing() {
        if (alertDialog != null) {
            return alertDialog.isShowing();
        }

        return false;
    }

    /**
     * Shows four selectable speed rows and a save button. currentSpeed is the index of the row
     * checked at first, and speedChangeInPopUp is handed to every row each time the rows are
     * bound.
     */
    public void showChatBotSpeedPopup(Context context, final ChatBotSpeedCallback speedChangeInPopUp, final ChatBotSpeedCallback onFinishSpeedSetting, int currentSpeed) {
        // Width is 86% of the screen width, truncated to an int: a 1080 px screen gives 928 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86f);
        float popUpHeight = context.getResources().getDimension(R.dimen.chat_bot_speed_popup_height);

        //This line makes sure previous popup dismissed
        closeDialogs();

        LayoutInflater inflater = LayoutInflater.from(context);
        // The DialogStyle theme is applied through the builder; create builds the dialog but does
        // not show it yet.
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_chat_bot_speed, null);

        alertDialog.setCancelable(true);
        // The content is set after show because AlertDialog installs its own layout when it is
        // first created during show, and a view set earlier would be replaced by it.
        alertDialog.show();
        alertDialog.setContentView(popUpView);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

        // Keeps the window's current height and fixes only the width. This runs after show so the
        // width is not overwritten by the sizing applied while the dialog is created.
        alertDialog.getWindow().setLayout(width, params.height);
        UxMainButtonView saveButton = (UxMainButtonView) alertDialog.findViewById(R.id.nextButton);
        // A row's position in this list is the index passed to its bind call and the number
        // compared with currentSpeed, so slowRow is row 0 and veryQuickRow is row 3.
        List<DialogSpeedItemView> speedLevelRows = Arrays.asList(
                (DialogSpeedItemView) alertDialog.findViewById(R.id.slowRow),
                (DialogSpeedItemView) alertDialog.findViewById(R.id.midRow),
                (DialogSpeedItemView) alertDialog.findViewById(R.id.quickRow),
                (DialogSpeedItemView) alertDialog.findViewById(R.id.veryQuickRow)
        );

        saveButton.setTitle(context.getResources().getString(R.string.ChatBotActivity_Speed_Save));

        // A tap rebinds all four rows, so that only the row whose index equals the tapped row's
        // getSpeed is checked. If the tapped row reports speed 2, rows 0, 1 and 3 are bound
        // unchecked and row 2 is bound checked.
        View.OnClickListener speedRowClick = view -> {
            int speed = ((DialogSpeedItemView) view).getSpeed();
            for (int row = 0; row < speedLevelRows.size(); row++) {
                speedLevelRows.get(row).bind(row, speed == row, speedChangeInPopUp);
            }
        };

        // Gives each row the shared click listener and its starting state. A currentSpeed outside
        // 0 to 3 leaves every row unchecked.
        for (int i = 0; i < speedLevelRows.size(); i++) {
            speedLevelRows.get(i).setOnClickListener(speedRowClick);
            speedLevelRows.get(i).bind(i, currentSpeed == i, speedChangeInPopUp);
        }

        // Saving reports the speed of the first checked row, if there is one, and then closes.
        // When onFinishSpeedSetting is null, the dialog closes without reporting anything.
        View.OnClickListener saveButtonClickListener = view -> {
            if (onFinishSpeedSetting != null) {
                for (int row = 0; row < speedLevelRows.size(); row++) {
                    if (speedLevelRows.get(row).isChecked()) {
                        onFinishSpeedSetting.onSpeedChanged(speedLevelRows.get(row).getSpeed());
                        break;
                    }
                }
            }
            closeDialogs();
        };

        saveButton.bind(saveButtonClickListener);

        // Back press or a tap outside the dialog stops the SoundManager singleton for this context
        // before closing, so playback does not go on after the popup is gone.
        DialogInterface.OnCancelListener cancelListener = dialog -> {
            SoundManager.getInstance(context).stop();
            closeDialogs();
        };

        alertDialog.setOnCancelListener(cancelListener);
    }

    /**
     * Shows a message rendered from HTML with a single OK button. Here the views are looked up
     * through popUpView before the dialog is shown.
     */
    public void showLeagueRewardPopup(Context context, String message) {
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86f);
        closeDialogs();

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(
                R.layout.dialog_league_reward, null);

        MaterialRippleLayout okButton = popUpView.findViewById(R.id.okButton);
        TextView messageTextView = popUpView.findViewById(R.id.message);

        // The OK listener removes itself first, so a second tap during dismissal does nothing.
        View.OnClickListener okButtonClickListener = view -> {
            okButton.setOnClickListener(null);
            closeDialogs();
        };

        // Html.fromHtml turns basic tags such as b and br into styled text.
        messageTextView.setText(Html.fromHtml(message));
        okButton.setOnClickListener(okButtonClickListener);

        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

        alertDialog.getWindow().setLayout(width, params.height);
        // The transparent background removes the default dialog frame, so only the layout's own
        // background is visible. The ColorDrawable call and the resource call both set the same
        // transparent background.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        DialogInterface.OnCancelListener cancelListener = dialog -> closeDialogs();

        alertDialog.setOnCancelListener(cancelListener);
    }

    /**
     * Hosts a LearningReminderView in a dialog that cannot be cancelled by the user. Both the OK
     * button and the cancel button report the view's settings to callback: OK reads them with true
     * and cancel reads them with false.
     */
    public void showLearningReminderOptions(Context context,
                                            final View.OnClickListener okClickListener,
                                            final View.OnClickListener cancelClickListener,
                                            boolean initialWeekdaysBinding,
                                            final AdvancedPopUpCallback callback
    ) {

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86f);

        //This line makes sure previous popup dismissed
        closeDialogs();

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_learning_reminder, null);

        // Because the dialog is not cancelable, back press and outside taps do not close it; only
        // the two text buttons do. The OnCancelListener set at the end runs only if cancel is
        // called in code.
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.setContentView(popUpView);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(width, params.height);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // These views are found through the dialog after setContentView, so they come from the
        // content that is actually shown.
        final LearningReminderView learningReminderView = (LearningReminderView) alertDialog.findViewById(R.id.learningReminder);
        final TextView okTextView = (TextView) alertDialog.findViewById(R.id.okText);
        final TextView cancelTextView = (TextView) alertDialog.findViewById(R.id.cancelText);
        final CardView root = (CardView) alertDialog.findViewById(R.id.root);
        final RelativeLayout buttonContainer = (RelativeLayout) alertDialog.findViewById(R.id.buttonContainer);

        learningReminderView.scaleForPopUp(value -> {
            int scaled = value / 4;
        });
        // The view always starts from its default time with all days selected, whatever settings
        // were stored before.
        learningReminderView.bindTimePickerWithDefaultTime();
        learningReminderView.selectAllDays();

        // When the reminder is switched off, OK is disabled and drawn at half alpha, so only
        // cancel can be pressed until the reminder is turned back on.
        learningReminderView.setLearningReminderController(new LearningReminderController() {
            @Override
            public void reminderEnabled(boolean reminderEnabled) {
                okTextView.setEnabled(reminderEnabled);
                if (reminderEnabled) {
                    okTextView.setAlpha(1f);
                } else {
                    okTextView.setAlpha(0.5f);
                }
            }

            @Override
            public void reminderBindFinished() {
            }
        });

        // initialWeekdaysBinding only changes which button looks inactive. True greys the OK text
        // and highlights cancel, false does the opposite; neither value changes which button is
        // enabled.
        if (initialWeekdaysBinding) {
            okTextView.setTextColor(context.getResources().getColor(R.color.popupButtonInactive));
            cancelTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
        } else {
            okTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
            cancelTextView.setTextColor(context.getResources().getColor(R.color.popupButtonInactive));
        }

        // Both listeners are removed before anything else, so a double tap cannot report twice.
        // The callback runs only when okClickListener is non-null and is then called without a
        // null check, so callers that pass an OK listener must also pass a callback.
        View.OnClickListener okButtonClick = view -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            if (okClickListener != null) {
                okClickListener.onClick(view);
                callback.getLearningReminderSettings(learningReminderView.getLearningReminderSettings(true));
            }
            closeDialogs();
        };

        okTextView.setOnClickListener(okButtonClick);

        // The same rule applies here with cancelClickListener: a non-null cancel listener requires
        // a non-null callback, and the settings are read with false.
        View.OnClickListener cancelButtonClick = view -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            if (cancelClickListener != null) {
                cancelClickListener.onClick(view);
                callback.getLearningReminderSettings(learningReminderView.getLearningReminderSettings(false));
            }
            closeDialogs();
        };
        cancelTextView.setOnClickListener(cancelButtonClick);

        DialogInterface.OnCancelListener cancelListener = dialog -> closeDialogs();

        alertDialog.setOnCancelListener(cancelListener);
    }

    /**
     * Shows a message, an optional icon, a number in the price field, and OK and cancel buttons.
     * clickListener runs on OK without a null check, so it must be non-null; cancel only closes
     * the dialog.
     */
    public void showPricingDialog(Context context,
                                  String getMessage,
                                  String okText,
                                  int iconResId,
                                  int iconNumber,
                                  final View.OnClickListener clickListener) {

        // The dialog is 70% of the screen width: a 1080 px screen gives 756 px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);

        //This line makes sure previous popup dismissed
        closeDialogs();

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_pricing_info, null);

        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(width, params.height);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView iconImage = (ImageView) popUpView.findViewById(R.id.icon);
        final LinearLayout iconContainer = (LinearLayout) popUpView.findViewById(R.id.iconContainer);
        final TextView messageTextView = (TextView) popUpView.findViewById(R.id.message);
        final TextView okTextView = (TextView) popUpView.findViewById(R.id.okText);
        final TextView cancelTextView = (TextView) popUpView.findViewById(R.id.cancelText);
        final TextView priceTextView = (TextView) popUpView.findViewById(R.id.price);

        // A resource id of 0 means no icon, and the whole icon container is hidden rather than
        // left as an empty image.
        if (iconResId != 0) {
            iconImage.setImageResource(iconResId);
        } else {
            iconContainer.setVisibility(View.GONE);
        }

        // iconNumber is shown as decimal text, so 150 becomes "150". String.valueOf prevents
        // setText(int) from treating the number as a string resource id.
        priceTextView.setText(String.valueOf(iconNumber));
        okTextView.setText(okText);
        messageTextView.setText(getMessage);

        View.OnClickListener okButtonClick = view -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            clickListener.onClick(view);
            closeDialogs();
        };

        okTextView.setOnClickListener(okButtonClick);

        // The cancel label always comes from the shared cancel string resource; only the OK text
        // can be set by the caller.
        cancelTextView.setText(context.getResources().getText(R.string.cancel));
        View.OnClickListener cancelButtonClick = view -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            closeDialogs();
        };
        cancelTextView.setOnClickListener(cancelButtonClick);

        DialogInterface.OnCancelListener cancelListener = dialog -> closeDialogs();
        alertDialog.setOnCancelListener(cancelListener);
    }

    /**
     * Passing a null title keeps the layout's own title and makes the rows use bind rather than
     * bindForMessageFileChooserSource.
     */
    public void showSelectProfileImagePopup(Context context, final SelectProfileImageCallback callback) {
        showSelectProfileImagePopup(context, callback, null);
    }

    /**
     * Shows three source rows. A non-null title replaces the layout title and switches the rows to
     * the message file chooser binding. Tapping a row reports its item id and closes the dialog.
     */
    public void showSelectProfileImagePopup(
            Context context,
            final SelectProfileImageCallback callback,
            String title
    ) {
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86f);
        float popUpHeight = context.getResources().getDimension(R.dimen.chat_bot_speed_popup_height);

        //This line makes sure previous popup dismissed
        closeDialogs();

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_select_profile_image, null);

        if (title != null) {
            TextView titleView = popUpView.findViewById(R.id.title);
            titleView.setText(title);
        }

        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

        alertDialog.getWindow().setLayout(width, params.height);
        FrameLayout dialogCloseButton = (FrameLayout) alertDialog.findViewById(R.id.dialogCloseButton);
        // A row's position in this list is the index passed to its bind call.
        List<DialogSelectProfileImageItemView> sourceRows = Arrays.asList((DialogSelectProfileImageItemView) alertDialog.findViewById(R.id.slowRow),
                (DialogSelectProfileImageItemView) alertDialog.findViewById(R.id.midRow),
                (DialogSelectProfileImageItemView) alertDialog.findViewById(R.id.quickRow)
        );

        // Every tap closes the dialog. The item id is reported only when the tapped view is a
        // DialogSelectProfileImageItemView and callback is non-null, and the callback runs before
        // the dialog is dismissed.
        View.OnClickListener rowClick = view -> {
            if (view instanceof DialogSelectProfileImageItemView) {
                int itemId = ((DialogSelectProfileImageItemView) view).getItemId();
                if (callback != null) {
                    callback.onSelectProfileImageClick(itemId);
                }
            }
            closeDialogs();
        };
        for (int i = 0; i < sourceRows.size(); i++) {
            sourceRows.get(i).setOnClickListener(rowClick);
            if (title == null) {
                sourceRows.get(i).bind(i);
            } else {
                sourceRows.get(i).bindForMessageFileChooserSource(i);
            }
        }

        // The close button dismisses the dialog without notifying callback; back press and outside
        // taps do the same through the cancel listener.
        dialogCloseButton.setOnClickListener(view -> closeDialogs());

        alertDialog.setOnCancelListener(dialog -> closeDialogs());
    }

    /**
     * Builds the most configurable popup from a UXDialogManager. It can hold a title; a message
     * with optional image and clickable spans, or HTML; custom views above and below the content;
     * item rows in checkBoxContainer; a next button; an optional secondary button; and an optional
     * underlined cancel text. cancelable decides whether back press and outside taps dismiss it,
     * and after the first layout the height is capped at 98% of the screen.
     */
    public void showUXDialog(Context context,
                             UXDialogManager uxDialog,
                             boolean cancelable
    ) {

        closeDialogs();
        // Resets the shared click guard for the new dialog.
        isClicked = false;

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86);
        // maxHeight is 98% of the screen height: 2340 px gives 2293 px, since 2293.2 is truncated.
        // It is applied by the global layout listener near the end of this method.
        int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.98);

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(
                R.layout.dialog_with_check_box, null
        );
        FrameLayout gdpr_dialog_root = (FrameLayout) popUpView.findViewById(R.id.uxDialogRoot);

        TextView titleTextView = (TextView) (popUpView.findViewById(R.id.title));
        TextView messageTextView = (TextView) (popUpView.findViewById(R.id.message));
        TextView cancelTextView = (TextView) (popUpView.findViewById(R.id.cancelButtonTitle));
        LinearLayout checkBoxContainer = (LinearLayout) popUpView.findViewById(R.id.checkBoxContainer);
        LinearLayout content = (LinearLayout) popUpView.findViewById(R.id.contentContainer);
        ConstraintLayout titleContainer = (ConstraintLayout) popUpView.findViewById(R.id.titleContainer);
        ImageView dialogCloseButton = (ImageView) popUpView.findViewById(R.id.dialogCloseButton);
        ImageView alertIcon = (ImageView) popUpView.findViewById(R.id.alertIcon);
        ImageView imageView = (ImageView) popUpView.findViewById(R.id.upperImage);
        FrameLayout upperCustomViewContainer = (FrameLayout) popUpView.findViewById(R.id.upperCustomViewContainer);
        FrameLayout lowerCustomViewContainer = (FrameLayout) popUpView.findViewById(R.id.lowerCustomViewContainer);
        UxMainButtonView nextButton = (UxMainButtonView) popUpView.findViewById(R.id.nextButton);
        UxMainButtonView secondaryButton = (UxMainButtonView) popUpView.findViewById(R.id.secondaryButton);
        FrameLayout nextButtonInfoLabelContainer = (FrameLayout) popUpView.findViewById(R.id.nextButtonInfoLabelContainer);
        View closeButtonClickTrap = popUpView.findViewById(R.id.closeButtonClickTrap);
        TextView nextButtonInfoLabelText = (TextView) popUpView.findViewById(R.id.nextButtonInfoLabelText);

        // Stays null when the manager has no plain message. The image span step, the clickable
        // span step and the display of the message all require it to be non-null.
        SpannableString spannableString = null;

        if (uxDialog.getMessage() != null) {
            spannableString = new SpannableString(uxDialog.getMessage());
        }

        titleTextView.setText(uxDialog.getTitle());
        // The manager applies its own padding, margins, text colour and fine print to these views,
        // before any optional content is added.
        uxDialog.setTopTitlePadding(titleContainer);
        uxDialog.setTitleBottomPadding(titleTextView);
        uxDialog.setNextButtonMargin(nextButton);
        uxDialog.setNextButtonTextColor(context, nextButton);
        uxDialog.setContentMargin(content);
        uxDialog.setCancelButtonMargin(cancelTextView);
        uxDialog.setContainerMargin(checkBoxContainer);
        uxDialog.setMessagePadding(messageTextView);
        uxDialog.setFinePrintText(nextButtonInfoLabelText);

        // TextUtils.isEmpty is true for both null and empty titles, and in either case the title
        // view is hidden.
        if (TextUtils.isEmpty(uxDialog.getTitle())) {
            titleTextView.setVisibility(View.GONE);
        }

        // The close icon calls cancel rather than closeDialogs, so the OnCancelListener at the end
        // of this method runs and may notify the cancel callback.
        if (uxDialog.showCloseButton()) {
            dialogCloseButton.setVisibility(View.VISIBLE);
            dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            UiUtils.setMargin(
                    titleTextView,
                    null,
                    null,
                    Math.round(context.getResources().getDimension(R.dimen._30sdp)),
                    null);
        }

        // The manager finds the image key in its message. A null start means the key was not
        // found, and then no span is added. For a 5-character key found at index 12, the span
        // covers 12 up to 17.
        if (uxDialog.getImageSpanDelegate() != null) {
            String iconString = uxDialog.getImageSpanDelegate().getImageKey();
            Integer start = uxDialog.findTargetTextStartIndex(iconString);
            if (spannableString != null && start != null) {
                int end = start + iconString.length();
                adjustImageSpanInPopUp(uxDialog, context, spannableString, start, end);
            }
        }

        // When there is a lower custom view, the content gets bottom padding and a background
        // rounded only at the upper corners. Without one, the fully rounded dialog background is
        // used.
        if (uxDialog.getLowerCustomView() != null) {
            lowerCustomViewContainer.addView(uxDialog.getLowerCustomView());
            uxDialog.getLowerCustomView().getRootView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            content.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen._22sdp));
            lowerCustomViewContainer.requestLayout();
            content.setBackground(context.getResources().getDrawable(R.drawable.dialog_background_upper_corner_radius));
        } else {
            content.setBackground(context.getResources().getDrawable(R.drawable.dialog_background));
        }

        if (uxDialog.getUpperCustomView() != null) {
            upperCustomViewContainer.addView(uxDialog.getUpperCustomView());
            uxDialog.getUpperCustomView().getRootView().setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            upperCustomViewContainer.requestLayout();
        }

        // These manager overrides run after the default backgrounds above, so its custom
        // background, font colours and button background take precedence.
        uxDialog.setCustomBackground(context, content);
        uxDialog.setCustomFontColor(context, titleTextView, messageTextView, cancelTextView);
        uxDialog.setCustomButtonBackground(context, nextButton);

        // Uses the same lookup as the image key: a clickable span is added only when the key is
        // found and the message is non-null.
        if (uxDialog.getClickableTextDelegate() != null) {
            String textString = uxDialog.getClickableTextDelegate().getClickableTextKey();
            Integer start = uxDialog.findTargetTextStartIndex(textString);
            if (spannableString != null && start != null) {
                int end = start + textString.length();
                adjustClickableTextInPopUp(spannableString, start, end, context, uxDialog.getClickableTextDelegate().getCallback());
            }
        }

        // The whole cancel text is underlined; a 6-character label gets a span from 0 to 6, and
        // flags 0 gives the default span behaviour.
        if (uxDialog.getCancelButtonText() != null && !TextUtils.isEmpty(uxDialog.getCancelButtonText())) {
            SpannableString underlineSpannableString = new SpannableString(uxDialog.getCancelButtonText());
            underlineSpannableString.setSpan(new UnderlineSpan(), 0, uxDialog.getCancelButtonText().length(), 0);
            cancelTextView.setText(underlineSpannableString);

        }

        // Without a custom label the next button shows the GDPR next string. Its click passes the
        // manager's item list to the next callback, if one is set, but does not close the dialog.
        nextButton.bind(
                uxDialog.getNextButtonText() != null
                        ? uxDialog.getNextButtonText()
                        : context.getResources().getString(R.string.GDPR_Dialog_Next_Button),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (uxDialog.getNextButtonCallback() != null) {
                            uxDialog.getNextButtonCallback().onNext(uxDialog.getItems());
                        }
                    }
                });

        uxDialog.setSecondaryButton(context, secondaryButton);
        uxDialog.setNextButtonInfoLabelVisibility(nextButtonInfoLabelContainer);

        // The cancel text is shown and clickable only when it has content. A tap notifies the
        // cancel callback, if one is set, and then closes the dialog.
        if (uxDialog.getCancelButtonText() != null && !TextUtils.isEmpty(uxDialog.getCancelButtonText())) {
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uxDialog.getCancelCallback() != null) {
                        uxDialog.getCancelCallback().onCancel();
                    }

                    SimplePopupHelper.this.closeDialogs();
                }
            });
        } else {
            cancelTextView.setVisibility(View.GONE);
        }

        // LinkMovementMethod is what delivers taps to the ClickableSpan added above. A transparent
        // highlight colour hides the box that would otherwise flash behind a tapped link.
        if (spannableString != null) {
            messageTextView.setText(spannableString);
            messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            messageTextView.setHighlightColor(Color.TRANSPARENT);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        // An HTML message replaces any plain message text and makes the view visible, so it wins
        // when both are set.
        if (uxDialog.getHtmlMessage() != null) {
            messageTextView.setText(Html.fromHtml(uxDialog.getHtmlMessage()));
            messageTextView.setVisibility(View.VISIBLE);
        }

        alertIcon.setVisibility(uxDialog.isShowAlertIcon() ? View.VISIBLE : View.GONE);

        // Adds each item to checkBoxContainer in list order, using the manager factory for its
        // type. An item whose class does not match its declared type is skipped, and a type with
        // no case here adds nothing.
        for (DialogItemVM dialogItemVM : uxDialog.getItems()) {
            UxDialogItemWithIconVM dialogItemWithIconVM;
            UxDialogItemLevel uxDialogItemLevel;
            UxDialogProVM uxDialogProVM;
            switch (dialogItemVM.getType()) {
                case ITEM_WITH_CHECK_BOX:
                    if (dialogItemVM instanceof DialogItemWithCheckBoxVM) {
                        DialogItemWithCheckBoxVM dialogItemWithCheckBoxVM = (DialogItemWithCheckBoxVM) dialogItemVM;
                        // A required check box item disables next before its row view is built;
                        // the row factory is also given nextButton.
                        if (dialogItemWithCheckBoxVM.isRequired()) {
                            nextButton.disableButton(true);
                        }

                        checkBoxContainer.addView(uxDialog.getDialogWithCheckBoxItemView(context, dialogItemWithCheckBoxVM, nextButton));
                    }
                    break;
                case ITEM_WITH_ICON:
                    if (dialogItemVM instanceof UxDialogItemWithIconVM) {
                        dialogItemWithIconVM = (UxDialogItemWithIconVM) dialogItemVM;
                        checkBoxContainer.addView(uxDialog.getUxDialogWithIconItemView(context, dialogItemWithIconVM));
                    }
                    break;
                case ITEM_LEVEL:
                    if (dialogItemVM instanceof UxDialogItemLevel) {
                        uxDialogItemLevel = (UxDialogItemLevel) dialogItemVM;
                        checkBoxContainer.addView(uxDialog.getUxDialogLevelView(context, uxDialogItemLevel));
                    }
                    break;
                case ITEM_PRO:
                    if (dialogItemVM instanceof UxDialogProVM) {
                        uxDialogProVM = (UxDialogProVM) dialogItemVM;
                        checkBoxContainer.addView(uxDialog.getUxDialogProView(context, uxDialogProVM));
                        // A pro item puts the next button into its loading state, but only when no
                        // custom next text was given.
                        if (uxDialog.getNextButtonText() == null) {
                            nextButton.setForLoading();
                        }
                    }
                    break;
            }
        }

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();

        // The upper image resource is an Integer, and null means no image; in that case the image
        // view keeps the state the layout gives it.
        if (uxDialog.getUpperImageRes() != null) {
            imageView.setImageResource(uxDialog.getUpperImageRes());
            imageView.setVisibility(View.VISIBLE);
        }

        alertDialog.show();
        // As in the other methods, the width is set after show so that the dialog's own sizing
        // does not replace it.
        alertDialog.getWindow().setLayout(width, params.height);

        // AlertDialog sets FLAG_ALT_FOCUSABLE_IM when its own content has no text input. Clearing
        // it lets an EditText inside this content bring up the soft keyboard, which starts hidden.
        // The visible click trap view closes the dialog when tapped.
        if (uxDialog.getShowKeyboardOnEditTextClick()) {
            closeButtonClickTrap.setVisibility(View.VISIBLE);
            closeButtonClickTrap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimplePopupHelper.this.closeDialogs();
                }
            });
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            closeButtonClickTrap.setVisibility(View.GONE);
        }

        alertDialog.setContentView(popUpView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // cancelable decides whether back press and outside taps reach the OnCancelListener below.
        alertDialog.setCancelable(cancelable);
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // After the first layout pass, the decor height is compared with maxHeight. The listener
        // removes itself first so that the setLayout it may trigger does not run it again. A 2500
        // px tall dialog on a 2340 px screen is clamped to 2293 px, while shorter dialogs keep
        // their wrap height.
        alertDialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alertDialog.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (alertDialog.getWindow().getDecorView().getHeight() > maxHeight) {
                    alertDialog.getWindow().setLayout(width, maxHeight);
                }
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back press, outside taps and the close icon all end up here. The cancel callback
                // is skipped when the manager asks for it not to be invoked on dismiss.
                if (uxDialog.getCancelCallback() != null && !uxDialog.preventInvokeCancelCallbackOnDismiss()) {
                    uxDialog.getCancelCallback().onCancel();
                }
                SimplePopupHelper.this.closeDialogs();
            }
        });
    }

    /**
     * Message-only form: no title, and the button keeps the layout's label.
     */
    public void showWordInfoDialog(final Context context, final String message) {
        showWordInfoDialog(context, null, message);
    }

    /**
     * Title and message, with the layout's default button label.
     */
    public void showWordInfoDialog(Context context, String title, String message) {
        showWordInfoDialog(context, title, message, null);
    }

    /**
     * Plain acknowledgement dialog at 70% of screen width, with an optional title and button
     * label. Here the window width is set before show.
     */
    public void showWordInfoDialog(Context context, String title, String message, String buttonTitle) {

        closeDialogs();

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_simple, null);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(width, params.height);
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final TextView okTextView = (TextView) popUpView.findViewById(R.id.okButtonText);
        final TextView titleTextView = (TextView) popUpView.findViewById(R.id.title);
        final TextView messageTextView = (TextView) popUpView.findViewById(R.id.message);

        // The OK handler removes itself and closes. There is no caller callback, so the button
        // only acknowledges the message.
        View.OnClickListener okButtonClickListener = view -> {
            okTextView.setOnClickListener(null);
            closeDialogs();
        };

        messageTextView.setText(message);

        // A null title hides the title view, while an empty title leaves it visible but blank.
        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // A null buttonTitle keeps the label defined in the layout.
        if (buttonTitle != null) {
            okTextView.setText(buttonTitle);
        }

        okTextView.setOnClickListener(okButtonClickListener);

        DialogInterface.OnCancelListener cancelListener = dialog -> closeDialogs();
        alertDialog.setOnCancelListener(cancelListener);
    }

    /**
     * Delegates with isCancelable true and ellipsizeTitle false.
     */
    public void showWordInfoDialog(final Context context,
                                   String title,
                                   String message,
                                   String okText,
                                   final String cancelText,
                                   int iconResId,
                                   final View.OnClickListener clickListener,
                                   final View.OnClickListener cancelListener,
                                   boolean needGoBack) {

        showWordInfoDialog(context, title, message, okText, cancelText, iconResId, clickListener, cancelListener, needGoBack, true, false);
    }

    /**
     * Delegates with isCancelable true.
     */
    public void showWordInfoDialog(final Context context,
                                   String title,
                                   String message,
                                   String okText,
                                   final String cancelText,
                                   int iconResId,
                                   final View.OnClickListener clickListener,
                                   final View.OnClickListener cancelListener,
                                   boolean needGoBack,
                                   boolean ellipsizeTitle) {

        showWordInfoDialog(context, title, message, okText, cancelText, iconResId, clickListener, cancelListener, needGoBack, true, ellipsizeTitle);
    }

    /**
     * Full info dialog with an optional icon, title and cancel button, plus a message and an OK
     * button. clickListener and cancelListener may be null, and the dialog closes after either
     * button is pressed.
     */
    public void showWordInfoDialog(final Context context,
                                   String title,
                                   String message,
                                   String okText,
                                   final String cancelText,
                                   int iconResId,
                                   final View.OnClickListener clickListener,
                                   final View.OnClickListener cancelListener,
                                   boolean needGoBack,
                                   boolean isCancelable,
                                   boolean ellipsizeTitle) {

        // The dialog is 87% of the screen width: a 1080 px screen gives 939 px, since 939.6 is
        // truncated.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.87);

        //This line makes sure previous popup dismissed
        closeDialogs();

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_info, null);

        alertDialog.setCancelable(isCancelable);
        alertDialog.show();
        alertDialog.setContentView(popUpView);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(width, params.height);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final ImageView iconImage = (ImageView) popUpView.findViewById(R.id.icon);
        final LinearLayout iconContainer = (LinearLayout) popUpView.findViewById(R.id.iconContainer);
        final RelativeLayout buttonContainer = (RelativeLayout) popUpView.findViewById(R.id.buttonContainer);
        final TextView titleTextView = (TextView) popUpView.findViewById(R.id.title);
        final TextView messageTextView = (TextView) popUpView.findViewById(R.id.detailTextView);
        final TextView okTextView = (TextView) popUpView.findViewById(R.id.okText);
        final TextView cancelTextView = (TextView) popUpView.findViewById(R.id.cancelText);
        final MaterialRippleLayout okLayout = (MaterialRippleLayout) popUpView.findViewById(R.id.okButton);
        final MaterialRippleLayout cancelLayout = (MaterialRippleLayout) popUpView.findViewById(R.id.cancelButton);
        final LinearLayout contentContainer = (LinearLayout) popUpView.findViewById(R.id.contentContainer);

        // Only when requested are long titles cut to four lines with a trailing ellipsis.
        if (ellipsizeTitle) {
            titleTextView.setMaxLines(4);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        if (iconResId != 0) {
            iconImage.setImageResource(iconResId);
        } else {
            iconContainer.setVisibility(View.GONE);
        }

        okTextView.setText(okText);

        // A null cancelText hides the cancel text, leaving only OK.
        if (cancelText != null) {
            cancelTextView.setText(cancelText);
        } else {
            cancelTextView.setVisibility(View.GONE);
        }

        // OK turns red only when the title exactly equals the logout or delete-profile title
        // string of the current locale; any other title keeps the normal colour.
        if (title != null && (title.equals(context.getResources().getString(R.string.settings_logout_popup_title))
                || title.equals(context.getResources().getString(R.string.settings_delete_profile_popup_title)))) {
            okTextView.setTextColor(context.getResources().getColor(R.color.popupButtonRed));
        } else {
            okTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
        }

        // message is compared without a null check, so it must be non-null here. Cancel turns red
        // only for the leave-classroom description.
        if (message.equals(context.getResources().getString(R.string.leave_classroom_popup_description))) {
            cancelTextView.setTextColor(context.getResources().getColor(R.color.popupButtonRed));
        } else {
            cancelTextView.setTextColor(context.getResources().getColor(R.color.popupButton));
        }

        // A null or empty title hides the title view and sets a 10sdp margin on the content
        // container through UiUtils.setMargin.
        if (title == null || title.isEmpty()) {
            titleTextView.setVisibility(View.GONE);
            UiUtils.setMargin(contentContainer, null, null, null, Math.round(context.getResources().getDimension(R.dimen._10sdp)));
        } else {
            titleTextView.setText(title);

        }
        messageTextView.setText(message);

        // Both listeners are removed first, so OK and cancel cannot both fire. The caller's
        // listener runs before the dialog closes.
        View.OnClickListener okButtonClickListener = view -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            if (clickListener != null) {
                clickListener.onClick(view);
            }
            closeDialogs();
        };
        okTextView.setOnClickListener(okButtonClickListener);

        View.OnClickListener cancelButtonClickListener = view -> {
            okTextView.setOnClickListener(null);
            cancelTextView.setOnClickListener(null);
            if (cancelListener != null) {
                cancelListener.onClick(view);
            }
            closeDialogs();
        };
        cancelTextView.setOnClickListener(cancelButtonClickListener);

        DialogInterface.OnCancelListener cancelListenerForDismiss = dialog -> closeDialogs();
        alertDialog.setOnCancelListener(cancelListenerForDismiss);


        // After layout, the cancel text's width is capped at the container width minus OK's width
        // minus a 25sdp gap. For a 900 px container, a 300 px OK and a 60 px gap, cancel can be at
        // most 540 px wide. The listener removes itself after one pass.
        ViewTreeObserver vto = buttonContainer.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                buttonContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                cancelTextView.setMaxWidth(buttonContainer.getWidth() - okTextView.getWidth() - Math.round(context.getResources().getDimension(R.dimen._25sdp)));

            }
        });
    }

    /**
     * Variant that shows the image buttons in place of the standard row. clickListener and
     * cancelListener are called without null checks, so both must be non-null.
     */
    public void showWordInfoDialogWithImage(final Context context,
                                            String title,
                                            String message,
                                            final View.OnClickListener clickListener,
                                            final View.OnClickListener cancelListener) {

        //This line makes sure previous popup dismissed
        closeDialogs();
        // Resets the guard so that this dialog's first tap is accepted.
        isClicked = false;

        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);

        LayoutInflater inflater = LayoutInflater.from(context);
        alertDialog = new AlertDialog.Builder(context, R.style.DialogStyle).create();
        View popUpView = inflater.inflate(R.layout.dialog_simple, null);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        alertDialog.getWindow().setLayout(width, params.height);
        alertDialog.setCancelable(true);
        alertDialog.show();
        alertDialog.setContentView(popUpView);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        final RelativeLayout buttonWithImageContainer = (RelativeLayout) popUpView.findViewById(R.id.buttonWithImageContainer);
        final RelativeLayout buttons = (RelativeLayout) popUpView.findViewById(R.id.buttonContainer);
        final MaterialRippleLayout okTextViewWithImage = (MaterialRippleLayout) popUpView.findViewById(R.id.okButtonWithImage);
        final MaterialRippleLayout cancelTextViewFirst = (MaterialRippleLayout) popUpView.findViewById(R.id.cancelButton);
        final TextView titleTextView = (TextView) popUpView.findViewById(R.id.title);
        final TextView messageTextView = (TextView) popUpView.findViewById(R.id.message);
        final TextView okButtonWithImageText = (TextView) popUpView.findViewById(R.id.okButtonWithImageText);
        final TextView cancelButtonWithImageText = (TextView) popUpView.findViewById(R.id.cancelButtonWithImageText);

        // Only the image button row is shown; the standard OK and cancel row is hidden.
        buttonWithImageContainer.setVisibility(View.VISIBLE);
        buttons.setVisibility(View.GONE);
        messageTextView.setText(message);

        if (title != null) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        // Only the first click is handled, later clicks are ignored
        View.OnClickListener clickListener1 = view -> {
            Log.d("DIALOG", "clicked = " + isClicked);
            // isClicked is shared by both buttons, so after either one is tapped neither fires
            // again until a new dialog resets it. closeDialogs runs before the caller's listener,
            // so that listener can open another popup through this helper without it being closed
            // at once.
            if (!isClicked) {
                isClicked = true;
                closeDialogs();
                clickListener.onClick(view);
            }
        };
        okTextViewWithImage.setOnClickListener(clickListener1);

        View.OnClickListener cancelClick = view -> {
            Log.d("DIALOG", "clicked = " + isClicked);
            if (!isClicked) {
                isClicked = true;
                closeDialogs();
                cancelListener.onClick(view);
            }
        };
        cancelTextViewFirst.setOnClickListener(cancelClick);

        // Back press or an outside tap closes the dialog without calling either listener and
        // leaves isClicked false.
        DialogInterface.OnCancelListener cancelListenerForDismiss = dialog -> closeDialogs();
        alertDialog.setOnCancelListener(cancelListenerForDismiss);
    }
}
