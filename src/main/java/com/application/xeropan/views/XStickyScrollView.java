package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A scroll view with one sticky header: once the content is scrolled past the header's place
 * (its offset from the top of the scrolled content), the header stays pinned at the top.
 */
public class XStickyScrollView extends ScrollView {

    private View header;
    private int headerOffset;

    public XStickyScrollView(Context context) {
        this(context, null);
    }

    public XStickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initHeaderView(View header, int offsetFromContainerTop) {
        this.header = header;
        this.headerOffset = offsetFromContainerTop;
        pinHeader(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        pinHeader(t);
    }

    private void pinHeader(int scrollY) {
        if (header != null) {
            header.setTranslationY(Math.max(0, scrollY - headerOffset));
            header.bringToFront();
        }
    }
}
