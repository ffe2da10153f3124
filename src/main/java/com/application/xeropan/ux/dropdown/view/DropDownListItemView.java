/*
 * Renders one DropDownModel as a row. bind picks the text, shrinks it to fit, shows at most one
 * trailing control (a check icon, a switch or a next arrow) and anchors the title before that
 * control. AndroidAnnotations injects the layout and child views through @EViewGroup and
 * @ViewById, so bind must run only after those views are bound. The bound model is kept so that
 * getModel can return it later.
 */
package com.application.xeropan.ux.dropdown.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.application.xeropan.R;
import com.application.xeropan.ux.dropdown.DropDownHelper;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.application.xeropan.views.AutoResizeTextView;
import com.kyleduo.switchbutton.SwitchButton;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_drop_down_list_item)
public class DropDownListItemView extends RelativeLayout {
    @ViewById
    ImageView checkIcon, nextIcon;
    @ViewById
    View separator;
    @ViewById
    SwitchButton switchButton;
    @ViewById
    AutoResizeTextView title;
    private DropDownModel model;

    public DropDownListItemView(Context context) {
        super(context);
    }

    public DropDownListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropDownListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The callback is used only by the switch, and hideSeparator controls whether the divider
     * below the row is shown.
     */
    public void bind(final DropDownModel model, final DropDownHelper.OnItemClicked callback, boolean hideSeparator) {
        this.model = model;
        // A non-empty label wins over the resource id, while a null or empty label falls back to
        // stringResId.
        if(model.getLabel() != null && !model.getLabel().isEmpty()) {
            title.setText(model.getLabel());
        }else {
            title.setText(model.getStringResId());
        }
        // These bounds let the text shrink from the 14sdp size down to the 7sdp size so that it
        // fits the row.
        title.setMinTextSize(getResources().getDimension(R.dimen._7sdp));
        title.setMaxTextSize(getResources().getDimension(R.dimen._14sdp));
        title.resizeText();
        if(model.getSelection() != null) {
            // The check icon appears only when the checkbox is checked, so an unchecked checkbox
            // shows nothing. A selection with both flags true that is checked takes this branch
            // and not the switch branch.
            if(model.getSelection().isCheckbox() && model.getSelection().isChecked()) {
                // Placing the title START_OF the visible control stops the text from running under
                // it.
                checkIcon.setVisibility(VISIBLE);
                ((LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.START_OF, R.id.checkIcon);
            }else if(model.getSelection().isRadioButton()) {
                ((LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.START_OF, R.id.switchButton);
                switchButton.setVisibility(VISIBLE);
                // The checked state is applied before the listener is attached, so this initial
                // value does not fire the new callback.
                switchButton.setChecked(model.getSelection().isChecked());
                switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The callback receives only the model and not the new checked value b.
                        callback.onItemClicked(model);
                    }
                });
            }
        }else if(model.isHasNext()) {
            // The arrow appears only when there is no selection, so an entry with a selection
            // ignores hasNext here.
            nextIcon.setVisibility(VISIBLE);
            ((LayoutParams) title.getLayoutParams()).addRule(RelativeLayout.START_OF, R.id.nextIcon);
        }
        // The separator is set in both branches, so the result never depends on its previous
        // visibility.
        if(hideSeparator) {
            separator.setVisibility(GONE);
        }else {
            separator.setVisibility(VISIBLE);
        }
    }

    public DropDownModel getModel() {
        return model;
    }
}
