/*
 * Draws a weekly league in three areas: the own row and place, the ranked top users, and the
 * previous champions, with one row view built per user. A league can arrive through bind before or
 * after the views exist. It is kept in the league field and drawn either at once or from init once
 * the views are bound. A tap on another user fetches that user's profile in the background and
 * opens it, and a flag ignores further taps until the request ends. The fragment stays on the
 * service bus from create to destroy, so follow changes made on an opened profile are copied into
 * the kept league.
 */
package com.application.xeropan.profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.ProfileFriendActivity;
import com.application.xeropan.ProfileFriendActivity_;
import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.FriendFollowEventFromProfile;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.models.dto.LeagueDTO;
import com.application.xeropan.models.dto.LevelDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.profile.controller.ProfilePageProvider;
import com.application.xeropan.profile.view.ProfileUserRowView;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The weekly contest: the user's own entry and place, the leading users and the previous
 * champions. A tap on another user opens that user's profile. Used on the profile screen and as a
 * classroom's leaderboard page.
 */
@EFragment(R.layout.fragment_league)
public class LeagueFragment extends XFragment {

    @ViewById
    protected FrameLayout ownUserContainer;
    @ViewById
    protected TextView ownRankText, previousChampionsTitle, emptyText;
    @ViewById
    protected LinearLayout topUsersList, previousChampionsList;

    protected LeagueDTO league;
    /**
     * The parent fragment when it implements ProfilePageProvider, otherwise null, in which case
     * bind reports nothing.
     */
    private ProfilePageProvider listener;
    /**
     * Keeps repeated taps from opening several profiles; set again when the request has ended.
     */
    private boolean profileCanBeOpened = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ProfilePageProvider) {
            listener = (ProfilePageProvider) getParentFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole create-to-destroy span, not just while views exist;
        // onFollowEvent touches only the league data, so events that arrive while the view is gone
        // do no harm to views.
        ServiceBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceBus.unregister(this);
    }

    @AfterViews
    void init() {
        // Draws a league that bind stored before the views were bound.
        if (league != null) {
            showLeague();
        }
    }

    /**
     * Shows the league and tells the profile screen the page is ready.
     */
    @UiThread
    public void bind(LeagueDTO league) {
        this.league = league;
        // The view fields are null before view binding and after onDestroyView; then the league is
        // only kept, and init draws it later.
        if (isAdded() && topUsersList != null) {
            showLeague();
        }
        // The page is reported ready even when nothing could be drawn yet.
        if (listener != null) {
            listener.viewBindingFinished(ProfileFragment.LEAGUE_FRAGMENT_POSITION);
        }
    }

    /**
     * Drops what is shown and shows the new league.
     */
    @UiThread
    public void clearAndRebindUi(LeagueDTO league) {
        // Guarded like bind, since the view fields are null while no view exists.
        if (topUsersList != null) {
            ownUserContainer.removeAllViews();
            topUsersList.removeAllViews();
            previousChampionsList.removeAllViews();
        }
        bind(league);
    }

    private void showLeague() {
        ownUserContainer.removeAllViews();
        topUsersList.removeAllViews();
        previousChampionsList.removeAllViews();
        // With no league only the empty text shows; the rows were already cleared just above.
        if (league == null) {
            emptyText.setVisibility(View.VISIBLE);
            ownRankText.setVisibility(View.GONE);
            previousChampionsTitle.setVisibility(View.GONE);
            return;
        }
        UserDTO me = league.getUser();
        List<UserDTO> topUsers = league.getTopUsers();
        emptyText.setVisibility(topUsers == null || topUsers.isEmpty() ? View.VISIBLE : View.GONE);

        // myPlace is the 1-based index of the own id among the top users, or 0 when it is absent;
        // e.g. the own id found at index 2 gives place 3. The loop does not stop at a match, so
        // with a repeated id the last match counts.
        int myPlace = 0;
        if (me != null && topUsers != null) {
            for (int i = 0; i < topUsers.size(); i++) {
                if (topUsers.get(i).getId() == me.getId()) {
                    myPlace = i + 1;
                }
            }
        }
        ownRankText.setVisibility(me != null ? View.VISIBLE : View.GONE);
        // The text is set even when the view is hidden; place 0 chooses the not-placed string.
        ownRankText.setText(myPlace > 0 ? getString(R.string.league_own_place, myPlace) : getString(R.string.league_not_placed));
        if (me != null) {
            ProfileUserRowView ownRow = new ProfileUserRowView(getContext());
            // The own row carries the same place, 0 when not placed.
            ownRow.bind(me, myPlace, levelText(me));
            ownUserContainer.addView(ownRow);
        }
        // Top users get ranks 1, 2, 3 and so on by list order; champions get rank 0.
        addRows(topUsersList, topUsers, true);
        List<UserDTO> champions = league.getPreviousChampions();
        previousChampionsTitle.setVisibility(champions != null && !champions.isEmpty() ? View.VISIBLE : View.GONE);
        addRows(previousChampionsList, champions, false);
    }

    /**
     * Appends one full-width row per user; a null list adds nothing.
     */
    private void addRows(LinearLayout list, List<UserDTO> users, boolean ranked) {
        if (users == null) {
            return;
        }
        for (int i = 0; i < users.size(); i++) {
            final UserDTO user = users.get(i);
            final int position = i;
            ProfileUserRowView row = new ProfileUserRowView(getContext());
            row.bind(user, ranked ? i + 1 : 0, levelText(user));
            // The own user's row gets no click listener, so the own profile is never opened from
            // here; with no own user every row is clickable.
            if (league.getUser() == null || user.getId() != league.getUser().getId()) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is cleared before the request and set again by both callbacks,
                        // so taps in between are ignored; position is the index within this row's
                        // own list.
                        if (profileCanBeOpened) {
                            profileCanBeOpened = false;
                            openProfile(user.getId(), position);
                        }
                    }
                });
            }
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private String levelText(UserDTO user) {
        LevelDTO level = user.getLevel();
        // Null when the user has no level.
        return level != null ? getString(R.string.profile_level_and_xp, level.getLevel(), level.getPoints()) : null;
    }

    /**
     * Opens the user's profile (from the league, at this row).
     */
    @Background
    void openProfile(final int userId, final int position) {
        // Both callbacks reset profileCanBeOpened first, whatever else they then do.
        webServerService.getFriendProfile(userId, new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                profileCanBeOpened = true;
                // An invalid or missing user, or a fragment with no context, opens nothing;
                // otherwise the followed state from the response is copied onto its user before it
                // is passed on.
                if (profileDTO != null && profileDTO.getUser() != null && profileDTO.getUser().isValid() && getContext() != null) {
                    profileDTO.getUser().setFollowed(profileDTO.isFollowed());
                    ProfileFriendActivity_.intent(getContext()).userDTO(profileDTO.getUser()).position(position)
                            .openFrom(ProfileFriendActivity.OpenFrom.LEAGUE).start();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                profileCanBeOpened = true;
                // The error dialog appears only while the fragment is added and its activity is
                // not finishing; the message is the cause's text, or empty when there is no cause.
                if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
                    String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                // The retry calls openProfile directly, without the tap flag; on
                                // the generated subclass this call again runs in the background.
                                openProfile(userId, position);
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * A follow or unfollow on a profile opened from the league is kept in the league's users.
     */
    @Subscribe
    public void onFollowEvent(FriendFollowEventFromProfile event) {
        // Only events from profiles opened from the league apply; the own user entry of the league
        // is not changed.
        if (league == null || !ProfileFriendActivity.OpenFrom.LEAGUE.equals(event.getOpenFrom())) {
            return;
        }
        setFollowed(league.getTopUsers(), event);
        setFollowed(league.getPreviousChampions(), event);
    }

    /**
     * Every user with the event's id is updated, in each list where it appears.
     */
    private void setFollowed(List<UserDTO> users, FriendFollowEventFromProfile event) {
        if (users == null) {
            return;
        }
        for (UserDTO user : users) {
            if (user.getId() == event.getUserId()) {
                user.setFollowed(event.isFollow());
            }
        }
    }
}
