package com.application.xeropan.ux.dropdown;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.application.xeropan.R;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.application.xeropan.ux.dropdown.view.DropDownListItemView;
import com.application.xeropan.ux.dropdown.view.DropDownListItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Shows a drop-down menu (one row per DropDownModel) under an anchor view. Only one menu is open
 * at a time: opening a new one closes the previous one.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DropDownHelper {

    /**
     * Told which row was tapped (or whose switch was flipped).
     */
    public interface OnItemClicked {
        void onItemClicked(DropDownModel model);
    }

    private PopupWindow popupWindow;

    /**
     * A tap on a row closes the menu after the callback has run; the dismiss listener runs
     * whenever the menu closes (row tap, outside tap or closePopup).
     */
    public void showPopup(Activity activity, View anchor, List<DropDownModel> items, final OnItemClicked callback,
                          PopupWindow.OnDismissListener dismissListener) {
        closePopup();
        if (activity == null || activity.isFinishing() || anchor == null || items == null) {
            return;
        }
        LinearLayout list = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.view_drop_down_list, null);
        OnItemClicked rowCallback = new OnItemClicked() {
            @Override
            public void onItemClicked(DropDownModel model) {
                if (callback != null) {
                    callback.onItemClicked(model);
                }
                closePopup();
            }
        };
        for (int i = 0; i < items.size(); i++) {
            final DropDownListItemView row = DropDownListItemView_.build(activity);
            row.bind(items.get(i), rowCallback, i == items.size() - 1);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rowCallback.onItemClicked(row.getModel());
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(list, Math.round(activity.getResources().getDimension(R.dimen.drop_down_width)),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAsDropDown(anchor);
    }

    public void closePopup() {
        if (popupWindow != null) {
            PopupWindow shown = popupWindow;
            popupWindow = null;
            if (shown.isShowing()) {
                try {
                    shown.dismiss();
                } catch (Exception e) {
                    // The anchor's window may already be gone.
                    e.printStackTrace();
                }
            }
        }
    }
}
