package com.application.xeropan.ux.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.game.BaseIslandActivity;

/**
 * The hub's bottom navigation: learning (island), skills (library), profile and PRO (shop). The
 * ordinals of the first four items are the pager positions. Taps are ignored until enable() runs,
 * that is until the pager exists.
 */
public class BottomBarView extends LinearLayout {

    public enum MenuItem {
        LEARNING,
        SKILLS,
        PROFILE,
        PRO,
        LEVEL_CHOOSER
    }

    private View learningItem;
    private View skillsItem;
    private View profileItem;
    private View proItem;
    private TextView profileBadge;
    private boolean enabled;

    public BottomBarView(Context context) {
        super(context);
        init();
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_bottom_bar, this);
        learningItem = findViewById(R.id.bottomBarLearning);
        skillsItem = findViewById(R.id.bottomBarSkills);
        profileItem = findViewById(R.id.bottomBarProfile);
        proItem = findViewById(R.id.bottomBarPro);
        profileBadge = findViewById(R.id.bottomBarProfileBadge);
        learningItem.setOnClickListener(v -> onItemClick(MenuItem.LEARNING));
        skillsItem.setOnClickListener(v -> onItemClick(MenuItem.SKILLS));
        profileItem.setOnClickListener(v -> onItemClick(MenuItem.PROFILE));
        proItem.setOnClickListener(v -> onItemClick(MenuItem.PRO));
        setSelectedItem(MenuItem.LEARNING);
    }

    public void enable() {
        enabled = true;
    }

    /**
     * Same as a tap on the PRO item.
     */
    public void shopClick() {
        onItemClick(MenuItem.PRO);
    }

    private void onItemClick(MenuItem item) {
        if (!enabled || !isEnabled()) {
            return;
        }
        setSelectedItem(item);
        if (getContext() instanceof BaseIslandActivity) {
            ((BaseIslandActivity) getContext()).showFragment(item);
        }
    }

    public void setProfileBadgeVisibility(boolean isVisible) {
        profileBadge.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the item as selected without switching the page. LEVEL_CHOOSER has no item of its own.
     */
    public void setSelectedItem(MenuItem item) {
        learningItem.setSelected(item == MenuItem.LEARNING);
        skillsItem.setSelected(item == MenuItem.SKILLS);
        profileItem.setSelected(item == MenuItem.PROFILE);
        proItem.setSelected(item == MenuItem.PRO);
    }
}
