/*
 * Drives one RecyclerView whose optional header holds the friend rows and whose sections hold a
 * feed fetched page by page. bindFragment and refresh start the loads as background calls:
 * fetchFriends (only with a header) leads to refreshFriends, and loadFeedPage leads to
 * showFeedPage, which hands each page to an InAppNotificationProvider whose overrides add sections
 * and items to the adapter. Reaching the bottom of the list asks for the next page only while
 * noMorePages and feedInProgress are both false. The first feed page or error after binding is
 * reported to the parent fragment when that parent is a ProfilePageProvider; nothing loads before
 * init has built the adapter and provider.
 */
package com.application.xeropan.profile.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.FriendActivitiesActivity_;
import com.application.xeropan.ProfileFriendActivity;
import com.application.xeropan.R;
import com.application.xeropan.adapters.InAppNotificationAdapter;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.core.event.ProfileFriendEvent;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.UxProfileLoginFragment;
import com.application.xeropan.fragments.UxProfileLoginFragment_;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.InAppNotificationGroupDTO;
import com.application.xeropan.models.dto.InAppNotificationsDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.models.dto.LevelDTO;
import com.application.xeropan.profile.controller.InAppNotificationProvider;
import com.application.xeropan.profile.controller.ProfilePageProvider;
import com.application.xeropan.profile.view.ProfileUserRowView;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.views.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The friends page: with a header, the user's friends (a tap on one posts ProfileFriendEvent, and
 * the profile screen offers to show or remove the friend); below it the friends' activities, a
 * paged feed, whose title opens the friends' activities screen. Without a header (that screen)
 * only the feed is shown. Users who have not logged in also get the login panel.
 */
@EFragment(R.layout.fragment_ux_friends)
public class UxFriendsFragment extends XFragment {

    /**
     * Tag of the login child fragment placed in loginContainer.
     */
    private static final String LOGIN_FRAGMENT_TAG = "friends_login_fragment";

    @FragmentArg
    protected boolean hasHeader = true;
    @FragmentArg
    protected boolean fromFriendsActivitiesActivity;

    @ViewById
    protected RecyclerView friendsRecyclerView;
    @ViewById
    protected ProgressBar loadingView;
    @ViewById
    protected TextView emptyText;
    @ViewById
    protected FrameLayout loginContainer;

    /**
     * Child fragment shown in loginContainer; created once and kept while the current user needs
     * login, null otherwise.
     */
    protected UxProfileLoginFragment loginFragment;

    /**
     * Built in init and null until then, which bindFragment, refreshNotifications and showFeedPage
     * all check.
     */
    private InAppNotificationAdapter adapter;
    private InAppNotificationProvider provider;
    /**
     * Header views; they stay null without a header, and refreshFriends then returns early.
     */
    private LinearLayout friendsList;
    private TextView friendsTitle;
    private TextView friendsEmptyText;
    /**
     * The parent fragment when it implements ProfilePageProvider, else null; it is used only for
     * the binding report.
     */
    private ProfilePageProvider listener;

    /**
     * True once bindFragment has run; before that refreshes do nothing.
     */
    private boolean bound;
    /**
     * Never reset here, so only the first report of this instance reaches the listener.
     */
    private boolean bindingReported;
    /**
     * Page number sent to the server; restartFeed sets it to 0, and each page that has a next
     * raises it by one.
     */
    private int currentPage;
    /**
     * Starts true, so the bottom listener loads nothing until the first page says whether more
     * exist.
     */
    private boolean noMorePages = true;
    /**
     * True while a feed request is out; it blocks bottom-reached loads so the same page is not
     * requested twice.
     */
    private boolean feedInProgress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a parent of this type receives reports; with any other parent, or none, listener
        // stays null.
        if (getParentFragment() instanceof ProfilePageProvider) {
            listener = (ProfilePageProvider) getParentFragment();
        }
    }

    @AfterViews
    void init() {
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        View header = null;
        if (hasHeader) {
            // attachToRoot is false: the header is handed to the adapter rather than added to the
            // RecyclerView directly.
            header = LayoutInflater.from(getContext()).inflate(R.layout.view_ux_friends_header, friendsRecyclerView, false);
            friendsList = header.findViewById(R.id.friendsList);
            friendsTitle = header.findViewById(R.id.friendsTitle);
            friendsEmptyText = header.findViewById(R.id.friendsEmptyText);
            header.findViewById(R.id.friendsActivitiesTitle).setOnClickListener(v -> FriendActivitiesActivity_.intent(getContext()).start());
        }
        // Without a header, null is passed, and showFeedPage then treats zero items as empty
        // instead of one.
        adapter = new InAppNotificationAdapter(getContext(), new ArrayList<InAppNotificationGroupDTO>(), header, false);
        friendsRecyclerView.setAdapter(adapter);
        adapter.setOnBottomReachedListener(new ObservableScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                // Skips when the last page is known or a request is already out.
                if (!noMorePages && !feedInProgress) {
                    loadFeedPage();
                }
            }
        });
        // Anonymous subclass whose two overrides pass what the provider produces straight to the
        // adapter.
        provider = new InAppNotificationProvider(getContext()) {
            @Override
            public void insertNewNotificationSection(InAppNotificationGroupDTO group) {
                adapter.addNewSection(group);
            }

            @Override
            public void insertNotificationsToLastSection(List<InAppNotificationsDTO> item) {
                adapter.addNewItemsToLastSection(item);
            }
        };

        // A null current user takes the else branch, so no login panel is shown.
        if (app.getCurrentUser() != null && app.getCurrentUser().shouldDisplayAuth()) {
            // Reused across view recreation, so the transaction is committed only once per
            // instance.
            if (loginFragment == null) {
                loginFragment = UxProfileLoginFragment_.builder().closeByLoginAttempt(false).hideText(true).build();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(loginContainer.getId(), loginFragment, LOGIN_FRAGMENT_TAG);
                transaction.commit();
            }
            loginContainer.setVisibility(View.VISIBLE);
        } else {
            // Dropped so that a later need for login builds a fresh panel.
            loginFragment = null;
            loginContainer.setVisibility(View.GONE);
        }

        // The friends' activities screen has no profile screen to start the binding.
        if (fromFriendsActivitiesActivity) {
            bindFragment();
        }
    }

    /**
     * The first load: the friends (with a header) and the feed's first page.
     */
    public void bindFragment() {
        // Before init there is no adapter; the call then does nothing and bound stays false, so a
        // later refresh binds instead.
        if (adapter == null) {
            return;
        }
        bound = true;
        // bound is already true here, so the spinner actually shows.
        setLoading(true);
        if (hasHeader) {
            fetchFriends();
        }
        // The friends load runs alongside the feed; only a feed page or an error hides the
        // spinner.
        restartFeed();
    }

    /**
     * Loads everything again; before the first binding it binds.
     */
    public void refresh() {
        if (!bound) {
            bindFragment();
            return;
        }
        // Unlike bindFragment, a refresh does not show the spinner again.
        if (hasHeader) {
            fetchFriends();
        }
        restartFeed();
    }

    /**
     * The feed from its first page again.
     */
    public void refreshNotifications() {
        if (bound && adapter != null) {
            restartFeed();
        }
    }

    private void restartFeed() {
        // Back to page 0, with bottom-reached loads blocked until the first page shows whether
        // more exist.
        currentPage = 0;
        noMorePages = true;
        // Both provider and adapter are cleared so old sections do not mix with the new first
        // page.
        provider.clear();
        adapter.clear();
        loadFeedPage();
    }

    /**
     * Shows the spinner for a load to come; it goes when the feed's next page has arrived. Before
     * the first binding nothing loads, so nothing shows.
     */
    public void setLoading(boolean loading) {
        if (loadingView != null) {
            // Called with true before bound is set, this still hides the spinner.
            loadingView.setVisibility(loading && bound ? View.VISIBLE : View.GONE);
        }
    }

    public UxProfileLoginFragment getLoginFragment() {
        return loginFragment;
    }

    /**
     * One row per friend; the list replaces the one shown.
     */
    @UiThread
    public void refreshFriends(List<FriendDTO> friends) {
        // An answer arriving after the fragment left, or without a header, is dropped.
        if (!isAdded() || friendsList == null) {
            return;
        }
        friendsList.removeAllViews();
        // A null list counts as zero friends: the title shows 0 and the empty text is visible.
        int count = friends != null ? friends.size() : 0;
        friendsTitle.setText(getString(R.string.profile_friends_title, count));
        friendsEmptyText.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; i++) {
            final FriendDTO friend = friends.get(i);
            // Copied into finals for the click listener; position is the friend's index in this
            // list.
            final int position = i;
            ProfileUserRowView row = new ProfileUserRowView(getContext());
            LevelDTO level = friend.getLevel();
            // A friend without a level gets no second line; otherwise level and points fill
            // profile_level_and_xp.
            row.bind(friend, 0, level != null ? getString(R.string.profile_level_and_xp, level.getLevel(), level.getPoints()) : null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ServiceBus.triggerEvent(new ProfileFriendEvent(friend, position, ProfileFriendActivity.OpenFrom.NOT_LEAGUE));
                }
            });
            friendsList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Background
    void fetchFriends() {
        // The answer arrives in the callback, and refreshFriends, being @UiThread, runs on the
        // main thread.
        webServerService.getAllFriends(new Callback<List<FriendDTO>>() {
            @Override
            public void success(List<FriendDTO> friends, Response response) {
                refreshFriends(friends);
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // The retry runs only while the fragment is still attached.
                        if (isAdded()) {
                            fetchFriends();
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the page in currentPage.
     */
    @Background
    void loadFeedPage() {
        // Cleared in showFeedPage or on failure; a retry from the error dialog sets it again.
        feedInProgress = true;
        // currentPage is read when the request starts; only showFeedPage advances it.
        webServerService.getFriendsInAppNotifications(currentPage, new Callback<InAppNotificationsWrapperDTO>() {
            @Override
            public void success(InAppNotificationsWrapperDTO wrapper, Response response) {
                showFeedPage(wrapper);
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared at once so a later bottom reach may try the same page again, since
                // currentPage is unchanged.
                feedInProgress = false;
                showError(error, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        if (isAdded()) {
                            loadFeedPage();
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the page; a non-empty next keeps the loading row and moves to the following page. The
     * first page that arrives after binding tells the profile screen the page is ready.
     */
    @UiThread
    void showFeedPage(InAppNotificationsWrapperDTO wrapper) {
        // Cleared before the attach check, so a late answer that is dropped still frees the next
        // load.
        feedInProgress = false;
        if (!isAdded() || adapter == null) {
            return;
        }
        setLoading(false);
        // A null or invalid page changes no paging state but still updates the empty text and
        // reports.
        if (wrapper != null && wrapper.isValid()) {
            provider.processNotifications(wrapper);
            // Example: page 0 with a non-empty next makes currentPage 1 and lets the bottom
            // listener fetch page 1; a null or empty next ends paging and removes the loading row.
            if (wrapper.getNext() == null || wrapper.getNext().isEmpty()) {
                adapter.hideLoading();
                noMorePages = true;
            } else {
                currentPage++;
                noMorePages = false;
                adapter.showLoading();
            }
        }
        // The comparison treats the header as one item, so with a header 1 means no feed entries;
        // the empty text shows only without a header, which has its own friends text.
        boolean empty = adapter.getItemCount() == (hasHeader ? 1 : 0);
        emptyText.setVisibility(empty && !hasHeader ? View.VISIBLE : View.GONE);
        reportBindingFinished();
    }

    /**
     * Once per binding, whether the first load worked or not, so the profile screen lifts its
     * click trap.
     */
    private void reportBindingFinished() {
        if (!bindingReported && listener != null) {
            bindingReported = true;
            listener.viewBindingFinished(ProfileFragment.STUDENT_GROUP_FRAGMENT_POSITION);
        }
    }

    private void showError(RetrofitError error, DialogErrorMessageAdapter retry) {
        // Nothing happens when the fragment is detached or its activity is missing or finishing:
        // no spinner change, no report and no dialog.
        if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
            setLoading(false);
            reportBindingFinished();
            // The dialog shows the cause's toString, or an empty message when there is no error or
            // no cause.
            String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
            // The retry adapter decides what the dialog's retry runs: the failed friends request
            // or the failed feed page.
            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, retry));
        }
    }
}
