package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.application.xeropan.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A shop section title in two looks: a simple one-line title, and a large title that shrinks its
 * text to fit. The shop shows one of them depending on its state.
 */
@EViewGroup(R.layout.view_shop_section_title)
public class ShopSectionTitleView extends FrameLayout {

    @ViewById
    protected TextView simpleTitle;
    @ViewById
    protected TextView resizableTitle;

    public ShopSectionTitleView(Context context) {
        super(context);
    }

    public ShopSectionTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopSectionTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both looks show the same text.
     */
    public void setTitle(String title) {
        if (simpleTitle != null) {
            simpleTitle.setText(title);
        }
        if (resizableTitle != null) {
            resizableTitle.setText(title);
        }
    }

    public void setSimpleTitleVisibility(boolean visible) {
        if (simpleTitle != null) {
            simpleTitle.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setResizableTitleVisibility(boolean visible) {
        if (resizableTitle != null) {
            resizableTitle.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
