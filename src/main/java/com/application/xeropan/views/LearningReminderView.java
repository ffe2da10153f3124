/*
 * Builds its children in init() from every constructor. The switch starts on, and flipping it
 * enables or disables the time picker and the day toggles, then tells the controller.
 * bindTimePickerWithDefaultTime() sets the time to 18:00 and reports to the controller, and
 * getLearningReminderSettings() reads the edited state back. The controller has to be set before
 * the switch changes or the default is bound; otherwise those events are not reported.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.LearningReminderController;
import com.application.xeropan.models.dto.LearningReminderSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The learning reminder editor: a switch, the time of day and the weekdays (Monday = 1 ..
 * Sunday = 7) on which the reminder comes. The controller hears when the switch changes.
 */
public class LearningReminderView extends LinearLayout {

    public interface ScaleCallback {
        void onScaled(int value);
    }

    private static final int DEFAULT_HOUR = 18;
    private static final int DEFAULT_MINUTE = 0;
    /**
     * The order of this array gives the weekday numbers: index 0 is Monday (1) and index 6 is
     * Sunday (7).
     */
    private static final int[] DAY_IDS = {R.id.reminderDay1, R.id.reminderDay2, R.id.reminderDay3, R.id.reminderDay4,
            R.id.reminderDay5, R.id.reminderDay6, R.id.reminderDay7};
    private static final float POPUP_SCALE = 0.8f;

    private CompoundButton reminderSwitch;
    private TimePicker reminderTimePicker;
    private final List<ToggleButton> dayToggles = new ArrayList<>();
    private LearningReminderController learningReminderController;

    public LearningReminderView(Context context) {
        super(context);
        init();
    }

    public LearningReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_learning_reminder, this, true);
        reminderSwitch = findViewById(R.id.reminderSwitch);
        reminderTimePicker = findViewById(R.id.reminderTimePicker);
        reminderTimePicker.setIs24HourView(true);
        // The cast expects every id in DAY_IDS to be a ToggleButton in the layout.
        for (int id : DAY_IDS) {
            dayToggles.add((ToggleButton) findViewById(id));
        }
        // This runs before the listener is attached, so it enables nothing and the controller is
        // not told.
        reminderSwitch.setChecked(true);
        reminderSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Disabling only greys the inputs out; their values stay, and
            // getLearningReminderSettings() still reads them.
            reminderTimePicker.setEnabled(checked);
            for (ToggleButton day : dayToggles) {
                day.setEnabled(checked);
            }
            if (learningReminderController != null) {
                learningReminderController.reminderEnabled(checked);
            }
        });
    }

    public void setLearningReminderController(LearningReminderController learningReminderController) {
        this.learningReminderController = learningReminderController;
    }

    /**
     * Shrinks the time picker to fit a popup; the callback gets the picker's scaled height in
     * pixels (0 before layout).
     */
    public void scaleForPopUp(ScaleCallback callback) {
        // The scale is visual only: the picker's layout height stays the same.
        reminderTimePicker.setScaleX(POPUP_SCALE);
        reminderTimePicker.setScaleY(POPUP_SCALE);
        if (callback != null) {
            // A laid-out height of 300 px is reported as 240 px.
            callback.onScaled(Math.round(reminderTimePicker.getHeight() * POPUP_SCALE));
        }
    }

    public void bindTimePickerWithDefaultTime() {
        reminderTimePicker.setHour(DEFAULT_HOUR);
        reminderTimePicker.setMinute(DEFAULT_MINUTE);
        if (learningReminderController != null) {
            // The controller hears about the bind only after both values are set.
            learningReminderController.reminderBindFinished();
        }
    }

    public void selectAllDays() {
        for (ToggleButton day : dayToggles) {
            day.setChecked(true);
        }
    }

    /**
     * The settings as edited; enabled says whether the reminder is to be on (the popup's OK) or
     * off (its cancel).
     */
    public LearningReminderSettings getLearningReminderSettings(boolean enabled) {
        List<Integer> days = new ArrayList<>();
        // With Monday and Wednesday checked, days is [1, 3]; with no day checked, it is empty.
        for (int i = 0; i < dayToggles.size(); i++) {
            if (dayToggles.get(i).isChecked()) {
                days.add(i + 1);
            }
        }
        // The reminder counts as enabled only when the argument and the switch are both true.
        return new LearningReminderSettings(enabled && reminderSwitch.isChecked(),
                reminderTimePicker.getHour(), reminderTimePicker.getMinute(), days);
    }
}
