/*
 * Draws one card that a list reuses for either a thematic or a classroom. The generated subclass
 * inflates the layout, binds the fields and then calls init(), which lets a header tap toggle the
 * expanded part. Each bind() resets the parts that differ between the two kinds of card. The
 * expanded state lives in expanded, expandable and thematicId. setExpanded() changes the
 * visibility on every call but reports to the ExpandedStateListener only when the state actually
 * flips.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.enums.ThematicType;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One card of the island page: a thematic (tap on the header expands it, the open button runs the
 * click listener) or a classroom (tap runs the click listener, the badge shows a count).
 */
@EViewGroup(R.layout.view_island_thematic_list_item)
public class IslandThematicListItemView extends FrameLayout {

    /**
     * Receives the new state together with the id of the thematic bound most recently.
     */
    public interface ExpandedStateListener {
        void onExpandedStateChange(boolean isExpanded, int thematicId);
    }

    @ViewById
    View innerRoot;
    @ViewById
    View itemHeader;
    @ViewById
    ImageView itemImage;
    @ViewById
    TextView itemName;
    @ViewById
    TextView itemProgress;
    @ViewById
    TextView itemBadge;
    @ViewById
    LinearLayout expandContainer;
    @ViewById
    TextView itemDescription;
    @ViewById
    TextView itemOpenButton;

    /**
     * Optional; when it is null, expansion changes are not reported.
     */
    private ExpandedStateListener expandedStateListener;
    private int thematicId;
    /**
     * True after a thematic bind and false after a classroom bind; it gates both the header toggle
     * and expandItem().
     */
    private boolean expandable;
    private boolean expanded;

    public IslandThematicListItemView(Context context) {
        super(context);
    }

    public IslandThematicListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IslandThematicListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void init() {
        // Taps are ignored on a card that cannot expand, such as a classroom card.
        itemHeader.setOnClickListener(v -> {
            if (expandable) {
                setExpanded(!expanded);
            }
        });
    }

    /**
     * A LESSON thematic shows its collected stars in percent. The MONSTER_2 thematic (the gate to
     * the next island) tells how many stars the jump needs, or that the next island is open.
     */
    public void bind(ThematicDTO thematicDTO, int starsForChangeLevel, View.OnClickListener clickListener, IslandRes islandRes, boolean nextIslandIsOpened) {
        thematicId = thematicDTO.getId();
        // expanded is not touched here, so a reused card keeps its open or closed state.
        expandable = true;
        itemName.setText(thematicDTO.getName());
        itemImage.setImageResource(UiUtils.getThematicResByIllustrationName(getContext(), thematicDTO.getIllustrationImageRes()));
        itemHeader.setBackgroundColor(getResources().getColor(islandRes.getPrimaryColorRes()));
        // The badge belongs to classroom cards, so a reused card must hide it here.
        itemBadge.setVisibility(View.GONE);
        // Calling equals on the constant also works when the type is null; such a thematic takes
        // the lesson branch.
        if (ThematicType.MONSTER_2.equals(thematicDTO.getThematicType())) {
            itemProgress.setVisibility(View.GONE);
            itemDescription.setText(nextIslandIsOpened
                    ? getResources().getString(R.string.island_thematic_next_island_open)
                    : getResources().getString(R.string.island_thematic_monster_description, starsForChangeLevel));
            itemOpenButton.setText(R.string.island_thematic_monster_button);
        } else {
            // Without a statistic the card shows 0; a collected-star percentage of 45 is formatted
            // through island_thematic_progress.
            int percentage = thematicDTO.getStatistic() != null ? thematicDTO.getStatistic().getCollectedStar().getPercentage() : 0;
            itemProgress.setVisibility(View.VISIBLE);
            itemProgress.setText(getResources().getString(R.string.island_thematic_progress, percentage));
            itemDescription.setText(R.string.island_thematic_lesson_description);
            itemOpenButton.setText(R.string.island_thematic_open_button);
        }
        // Only the open button gets the click listener; the header keeps its expand toggle from
        // init().
        itemOpenButton.setOnClickListener(clickListener);
    }

    /**
     * badgeCount is shown on the card when it is above 0.
     */
    public void bind(ClassRoom classRoom, View.OnClickListener clickListener, int badgeCount) {
        expandable = false;
        // Collapsing a card that was open notifies the listener, using the thematicId of the
        // earlier thematic bind.
        setExpanded(false);
        itemName.setText(classRoom.getName());
        itemProgress.setVisibility(View.VISIBLE);
        itemProgress.setText(classRoom.getTeacher() != null ? classRoom.getTeacher().getFullName() : "");
        itemImage.setImageResource(R.drawable.island_classroom_icon);
        itemHeader.setBackgroundColor(getResources().getColor(R.color.ux_general_blue));
        // A count of 0 or less hides the badge.
        if (badgeCount > 0) {
            itemBadge.setVisibility(View.VISIBLE);
            itemBadge.setText(String.valueOf(badgeCount));
        } else {
            itemBadge.setVisibility(View.GONE);
        }
        // This replaces the expand toggle set in init(), so on a classroom card a header tap goes
        // to clickListener.
        itemHeader.setOnClickListener(clickListener);
    }

    public void setExpandedStateListener(ExpandedStateListener expandedStateListener) {
        this.expandedStateListener = expandedStateListener;
    }

    /**
     * Only opens the card, never closes it; it does nothing on a classroom card or a card that is
     * already open.
     */
    public void expandItem() {
        if (expandable && !expanded) {
            setExpanded(true);
        }
    }

    private void setExpanded(boolean expanded) {
        // changed is taken before the assignment, so calling setExpanded(false) on a closed card
        // sends no notification.
        boolean changed = this.expanded != expanded;
        this.expanded = expanded;
        expandContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        if (changed && expandedStateListener != null) {
            expandedStateListener.onExpandedStateChange(expanded, thematicId);
        }
    }

    /**
     * The card itself, without the outer margins: the tutorial cuts its hole around this.
     */
    public View getInnerRoot() {
        return innerRoot;
    }
}
