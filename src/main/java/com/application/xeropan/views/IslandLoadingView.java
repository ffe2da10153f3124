package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.UiUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen picture of an island with its name, shown while that island loads: at app start
 * over the whole hub, and during a jump between islands inside the island page.
 */
@EViewGroup(R.layout.view_island_loading)
public class IslandLoadingView extends FrameLayout {

    @ViewById
    View scalableRoot;
    @ViewById
    ImageView loadingIllustrationBg;
    @ViewById
    ImageView loadingIllustrationContent;
    @ViewById
    View loadingNotchSpace;
    @ViewById
    TextView loadingLevelName;
    @ViewById
    TextView loadingLevelTitle;
    @ViewById
    CircularProgressView loadingProgress;

    public IslandLoadingView(Context context) {
        super(context);
    }

    public IslandLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IslandLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void init() {
        // The view swallows touches, so nothing under it reacts while an island loads.
        setClickable(true);
    }

    /**
     * Classroom members see the island without its title, as their island page starts with the
     * classroom list instead.
     */
    public void bind(int islandId, int notchSize, boolean isClassroomOrNexusMember) {
        IslandRes islandRes = UiUtils.getIslandResById(islandId);
        scalableRoot.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        loadingIllustrationBg.setImageResource(islandRes.getIllustrationBackgroundRes());
        loadingIllustrationContent.setImageResource(islandRes.getIllustrationContentRes());
        loadingNotchSpace.getLayoutParams().height = notchSize;
        loadingNotchSpace.requestLayout();
        loadingLevelName.setText(getResources().getString(UiUtils.getStringResName(getContext(), "island_level_name_" + islandId)));
        loadingLevelTitle.setText(getResources().getString(UiUtils.getStringResName(getContext(), "island_level_title_" + islandId)));
        loadingLevelTitle.setVisibility(isClassroomOrNexusMember ? View.GONE : View.VISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The part the island jump scales up.
     */
    public View getScalableRoot() {
        return scalableRoot;
    }
}
