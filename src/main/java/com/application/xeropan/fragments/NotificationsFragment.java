/*
 * Shows the signed-in user's in-app notifications as a paged, sectioned list inside a parent
 * profile fragment. init wires a RecyclerView to an adapter, an InAppNotificationProvider whose
 * overrides write groups into that adapter, and a shimmer placeholder loader. bind fetches a page
 * on a background thread, the callback hands valid data to initInAppNotifications on the UI
 * thread, and addNewNotificationsToList updates layout state and advances paging. Scrolling to the
 * bottom fetches further pages while noMorePages is false. When the user should see
 * authentication, a child login fragment is placed above the list or below the empty state.
 * Tapping certain notification types opens a friend's profile, the shop or a classroom page.
 */
package com.application.xeropan.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.ProfileFriendActivity;
import com.application.xeropan.ProfileFriendActivity_;
import com.application.xeropan.R;
import com.application.xeropan.adapters.InAppNotificationAdapter;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.InAppNotificationGroupDTO;
import com.application.xeropan.models.dto.InAppNotificationsDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.models.dto.NotificationsEventDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.profile.controller.InAppNotificationProvider;
import com.application.xeropan.profile.controller.ProfilePageProvider;
import com.application.xeropan.tests.view.NotificationEmptyView;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.ShimmerLoader;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ObservableScrollView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_notifications)
public class NotificationsFragment extends XFragment {
    private static final String LOGIN_FRAGMENT_TAG = "notifications_login_fragment";

    @ViewById ShimmerFrameLayout shimmerLayout;
    @ViewById NotificationEmptyView emptyView;
    @ViewById FrameLayout loginContainer;
    @ViewById ConstraintLayout notificationsRoot;
    @ViewById RecyclerView sectionRecyclerView;

    @Bean
    WebServerService service;

    @App
    public XeropanApplication app;

    /**
     * Page index sent with every request. It starts at 0, advances only after a response carrying
     * a non-empty next link, and is reset to 0 by refreshNotifications.
     */
    private int currentPage;
    /**
     * Starts true so bottom-reached events are ignored until the shimmer's onLoaded sets it false.
     * A response without a next link sets it true again.
     */
    private boolean noMorePages = true;
    /**
     * Tap guard for profile-opening types. It is cleared when a profile fetch starts and set back
     * on an invalid profile, on a shown failure, on the user's own id, or on refresh, so quick
     * repeated taps do not start parallel fetches.
     */
    private boolean friendsProfileCanBeOpened = true;
    /**
     * bindFinished marks that the first load either populated the list or reported an error.
     * refreshInProgress blocks overlapping refreshes. refreshNotifications requires bindFinished
     * to be true and refreshInProgress to be false.
     */
    private boolean bindFinished;
    private boolean refreshInProgress;

    private InAppNotificationAdapter notificationAdapter;
    private InAppNotificationProvider inAppNotificationProvider;
    private ShimmerLoader shimmerLoader;

    /**
     * Set in onAttach only when the parent fragment implements ProfilePageProvider. Otherwise it
     * stays null and bind skips the notification.
     */
    private ProfilePageProvider listener;

    /**
     * Child fragment hosted in loginContainer. It is non-null only while the user should see
     * authentication and clearLoginFragment has not removed it.
     */
    protected UxProfileLoginFragment loginFragment;

    /**
     * Returns early if the fragment is detached or init has not yet built the provider. A null or
     * invalid wrapper changes nothing at all, including paging state.
     */
    private void addNewNotificationsToList(InAppNotificationsWrapperDTO notificationsWrapperDTO) {
        if (!isAdded() || inAppNotificationProvider == null) {
            return;
        }

        if (notificationsWrapperDTO != null && notificationsWrapperDTO.isValid()) {
            // The empty state is chosen only when this response has no items and the adapter has
            // none from earlier pages. The count is read before this page is processed. For
            // example, an empty page 0 gives the full-page empty screen, while an empty page 2
            // after filled pages takes the else branch.
            if (((notificationsWrapperDTO.getNotifications() == null ||
                    notificationsWrapperDTO.getNotifications().size() == 0) &&
                    notificationAdapter.getItemCount() == 0)) {
                notificationAdapter.clear();
                // With a login fragment present, the empty state keeps the login box at the
                // bottom. Without one, the container is hidden, the empty view fills the page and
                // any old login fragment is removed.
                if (showLoginContainer()) {
                    showLoginFragmentAtBottom();
                } else {
                    loginContainer.setVisibility(View.GONE);
                    setFullPageEmptyScreen();
                    clearLoginFragment();
                }
            } else {
                if (showLoginContainer()) {
                    showLoginFragmentAtTop();
                } else {
                    loginContainer.setVisibility(View.GONE);
                    clearLoginFragment();
                }
                emptyView.setVisibility(View.GONE);
            }

            // The provider groups the notifications and calls back into the overrides from init,
            // which add sections or append items to the adapter's last section.
            if (notificationsWrapperDTO.getNotifications() != null) {
                inAppNotificationProvider.processNotifications(notificationsWrapperDTO);
            }

            // A missing or empty next link ends paging and drops the loading footer. Otherwise a
            // footer is shown and currentPage moves on, so the next bottom-reached event asks for
            // the following page. For example, page 0 with a next link sets currentPage to 1.
            if (notificationsWrapperDTO.getNext() == null || notificationsWrapperDTO.getNext().isEmpty()) {
                if (notificationAdapter.isLoadingOnScreen()) {
                    notificationAdapter.hideLoading();
                }
                noMorePages = true;
            } else {
                notificationAdapter.showLoading();
                currentPage++;
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the state has been saved. The
     * reference is cleared only if the transaction did not throw. On an exception the trace is
     * printed and loginFragment stays set.
     */
    private void clearLoginFragment() {
        if (loginFragment != null) {
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(loginFragment);
                transaction.commitAllowingStateLoss();
                loginFragment = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In ConstraintSet, sides 3 and 4 are TOP and BOTTOM. This anchors the empty view's top and
     * bottom to the root's edges, then makes it visible if it is not already.
     */
    private void setFullPageEmptyScreen() {
        if (emptyView != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(notificationsRoot);
            constraintSet.connect(R.id.emptyView, 3, ConstraintSet.PARENT_ID, 3);
            constraintSet.connect(R.id.emptyView, 4, ConstraintSet.PARENT_ID, 4);
            constraintSet.applyTo(notificationsRoot);

            if (emptyView.getVisibility() != View.VISIBLE) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the current user's flag on every call, so the layout follows the user's state when
     * each page arrives, not only its state at init.
     */
    private boolean showLoginContainer() {
        return app.getCurrentUser().shouldDisplayAuth();
    }

    /**
     * Does nothing without a login fragment. It drops the container's top constraint and pins its
     * bottom to the root's bottom. Both views are faded in only on the container's first showing.
     */
    private void showLoginFragmentAtBottom() {
        if (loginFragment != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(notificationsRoot);
            constraintSet.clear(R.id.loginContainer, 3);
            constraintSet.connect(R.id.loginContainer, 4, ConstraintSet.PARENT_ID, 4);
            constraintSet.applyTo(notificationsRoot);

            if (loginContainer.getVisibility() != View.VISIBLE) {
                AnimationHelper.alphaFadeInAnimation(loginContainer);
                AnimationHelper.alphaFadeInAnimation(emptyView);
            }

            if (emptyView.getVisibility() == View.VISIBLE) {
                // The overlap check waits for the next layout pass, when screen positions are
                // final. The listener removes itself on its first call, so the check runs once per
                // showing.
                emptyView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (emptyView != null) {
                            emptyView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int loginContainerLocation[] = new int[2];
                            loginContainer.getLocationOnScreen(loginContainerLocation);

                            // If the login container's top edge lies above the empty view's text
                            // position, the two overlap. The empty view then gets side margins and
                            // the container gets a bottom margin to make room.
                            if (loginContainerLocation[1] < emptyView.getTextLocationOnScreen()) {
                                emptyView.setSideMargin(Math.round(getResources().getDimension(R.dimen.ux_default_side_margin)));
                                UiUtils.setMargin(loginContainer, null, null, null, Math.round(getResources().getDimension(R.dimen._10sdp)));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing without a login fragment. It moves the container to the top of the root, hangs
     * the shimmer below it and pins the recyclerViewShimmerLayout bottom to the root.
     */
    private void showLoginFragmentAtTop() {
        if (loginFragment != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(notificationsRoot);
            constraintSet.clear(R.id.loginContainer, 4);
            constraintSet.connect(R.id.loginContainer, 3, ConstraintSet.PARENT_ID, 3);
            constraintSet.connect(R.id.recyclerViewShimmerLayout, 4, ConstraintSet.PARENT_ID, 4);
            constraintSet.connect(R.id.shimmerLayout, 3, R.id.loginContainer, 4);
            constraintSet.applyTo(notificationsRoot);

            // The bottom padding is added only while the container is not yet visible, so repeated
            // page loads do not stack it.
            if (loginContainer.getVisibility() != View.VISIBLE) {
                loginContainer.setPadding(loginContainer.getPaddingLeft(), loginContainer.getPaddingTop(),
                        loginContainer.getPaddingRight(), Math.round(getResources().getDimension(R.dimen.ux_default_side_margin)));
                AnimationHelper.alphaFadeInAnimation(loginContainer);
            }
        }
    }

    /**
     * Starts the fetch and notifies the parent right away, without waiting for the response.
     */
    public void bind() {
        getInAppNotifications(false);

        if (listener != null) {
            listener.viewBindingFinished(ProfileFragment.NOTIFICATION_FRAGMENT_POSITION);
        }
    }

    /**
     * Runs on a background thread. A valid response is handed to initInAppNotifications on the UI
     * thread. An invalid response or a network failure shows an error dialog whose retry refetches
     * the page at the current currentPage.
     */
    @Background
    public void getInAppNotifications(boolean forRefresh) {
        service.getInAppNotifications(currentPage, new Callback<InAppNotificationsWrapperDTO>() {
            @Override
            public void success(InAppNotificationsWrapperDTO inAppNotificationsWrapperDTO, Response response) {
                if (inAppNotificationsWrapperDTO != null && inAppNotificationsWrapperDTO.isValid()) {
                    initInAppNotifications(inAppNotificationsWrapperDTO, forRefresh);
                } else {
                    if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
                        // The dialog text falls back to an empty string when the wrapper or its
                        // message is null.
                        String error = inAppNotificationsWrapperDTO != null && inAppNotificationsWrapperDTO.getErrorMessage() != null ? inAppNotificationsWrapperDTO.getErrorMessage() : "";
                        getXActivity().handleError(new DialogMessage(error, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            public void onRetry() {
                                if (isAdded()) {
                                    getInAppNotifications(false);
                                }
                            }
                        }));
                        // The flags are reset only when the dialog could be shown, so a later
                        // refresh is allowed. If the fragment was already detached, they keep
                        // their values.
                        refreshInProgress = false;
                        bindFinished = true;
                    }
                }
            }

            public void failure(RetrofitError error) {
                if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
                    String errorString = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(errorString, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        public void onRetry() {
                            if (NotificationsFragment.this.isAdded()) {
                                getInAppNotifications(false);
                            }
                        }
                    }));
                    refreshInProgress = false;
                    bindFinished = true;
                }
            }
        });
    }

    public UxProfileLoginFragment getLoginFragment() {
        return loginFragment;
    }

    /**
     * The order matters. The adapter must exist before the provider and shimmer overrides write
     * into it, and the login fragment is created before startLoading so a response finds it when
     * placing the container.
     */
    @AfterViews
    void init() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        sectionRecyclerView.setLayoutManager(linearLayoutManager);

        notificationAdapter = new InAppNotificationAdapter(getContext(), new ArrayList<>(), null, false);
        sectionRecyclerView.setAdapter(notificationAdapter);

        // Loads the next page only while paging is enabled. onLoaded turns paging on, and a last
        // page or a refresh turns it off.
        notificationAdapter.setOnBottomReachedListener(new ObservableScrollView.OnBottomReachedListener() {
            @Override
            public void onBottomReached() {
                if (!noMorePages) {
                    loadMoreNotifications();
                }
            }
        });

        inAppNotificationProvider = new InAppNotificationProvider(getContext()) {
            @Override
            public void insertNewNotificationSection(InAppNotificationGroupDTO group) {
                notificationAdapter.addNewSection(group);
            }

            @Override
            public void insertNotificationsToLastSection(List<InAppNotificationsDTO> item) {
                notificationAdapter.addNewItemsToLastSection(item);
            }
        };

        // startLoading triggers onLoading, which fills placeholder rows through the provider.
        // stopLoading in initInAppNotifications triggers onLoaded, which empties the adapter
        // before real data is added and enables paging.
        shimmerLoader = new ShimmerLoader(shimmerLayout) {
            @Override
            protected void onLoading() {
                inAppNotificationProvider.createMockInAppNotificationsForLoading("");
            }

            @Override
            protected void onLoaded() {
                notificationAdapter.refreshData(new ArrayList<>());
                noMorePages = false;
            }
        };

        sectionRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Position -1 is RecyclerView.NO_POSITION, returned when a touch lands on no item.
                // A null item is also skipped before the cast.
                if (position != -1 && notificationAdapter.getItem(position) != null) {
                    InAppNotificationsDTO notificationsDTO = (InAppNotificationsDTO) notificationAdapter.getItem(position);

                    switch (notificationsDTO.getNotificationType()) {
                        // Types that open the profile of the user named in the events
                        case 13:
                        case 14:
                        case 15:
                            // Opens only the first user-name event's profile. The guard is cleared
                            // before the call so further taps are ignored until openFriendProfile
                            // resets it.
                            if (friendsProfileCanBeOpened) {
                                for (NotificationsEventDTO event : notificationsDTO.getEvents()) {
                                    if (event.getType() != null && event.getType().equals(NotificationsEventDTO.EvenType.USER_NAME)) {
                                        friendsProfileCanBeOpened = false;
                                        openFriendProfile(event.getValue());
                                        break;
                                    }
                                }
                            }
                            break;
                        case 16:
                            // Opens the shop only when the activity has shop data loaded.
                            if (getXActivity() != null && getXActivity().getShop() != null) {
                                getXActivity().showShop();
                            }
                            break;
                        case 17:
                            // Requires a classroom id and an attached fragment.
                            // navigateToClassroomPage then checks the cached classroom list.
                            if (notificationsDTO.getClassroomId() != null && isAdded()) {
                                navigateToClassroomPage(notificationsDTO.getClassroomId());
                            }
                            break;
                    }
                }
            }

            @Override
            public void onItemReleased(View view, int position) {

            }

            @Override
            public void onItemTapped(View view, int position) {

            }
        }));

        // A login fragment is created only if none is held, so an existing one is kept. Users who
        // need no authentication get the container hidden.
        if (app.getCurrentUser().shouldDisplayAuth()) {
            if (loginFragment == null) {
                loginFragment = UxProfileLoginFragment_.builder().closeByLoginAttempt(false).hideText(true).build();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(loginContainer.getId(), loginFragment, LOGIN_FRAGMENT_TAG);
                transaction.commit();
            }
        } else {
            loginFragment = null;
            loginContainer.setVisibility(View.GONE);
        }

        shimmerLoader.startLoading();
    }

    /**
     * Runs on the UI thread. If shimmerLoader is null because init has not run, the response is
     * dropped and the flags are left unchanged.
     */
    @UiThread
    protected void initInAppNotifications(InAppNotificationsWrapperDTO inAppNotificationsWrapperDTO, boolean forRefresh) {
        if (shimmerLoader != null) {
            shimmerLoader.stopLoading();
            addNewNotificationsToList(inAppNotificationsWrapperDTO);
            bindFinished = true;
            refreshInProgress = false;
        }
    }

    /**
     * Requests the current page on a background thread. The success path relies on
     * addNewNotificationsToList to reject null or invalid wrappers. On failure the dialog's retry
     * calls getInAppNotifications with currentPage as it stands.
     */
    @Background
    public void loadMoreNotifications() {
        service.getInAppNotifications(currentPage, new Callback<InAppNotificationsWrapperDTO>() {
            @Override
            public void success(InAppNotificationsWrapperDTO inAppNotificationsWrapperDTO, Response response) {
                addNewNotificationsToList(inAppNotificationsWrapperDTO);
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
                    String errorString = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(errorString, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        public void onRetry() {
                            if (NotificationsFragment.this.isAdded()) {
                                getInAppNotifications(false);
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Starts the classroom pager only if the cached classroom list is non-empty and contains the
     * id. Otherwise the tap does nothing.
     */
    @UiThread
    void navigateToClassroomPage(String classRoomId) {
        if (ClassRoomDataHolder.getClassRooms() != null && !ClassRoomDataHolder.getClassRooms().isEmpty()) {
            if (ClassRoomDataHolder.getClassRoomById(classRoomId) != null) {
                ClassRoomPagerActivity_.intent(getXActivity()).classRoom(ClassRoomDataHolder.getClassRoomById(classRoomId)).startingPage(0).openedFromIsland(true).start();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a parent fragment implementing ProfilePageProvider is kept, so the fragment also
        // works under other parents.
        if (getParentFragment() instanceof ProfilePageProvider) {
            listener = (ProfilePageProvider) getParentFragment();
        }
    }

    /**
     * Tapping one's own name does no fetch and just re-enables taps. The guard stays cleared after
     * a successful launch, until a refresh resets it.
     */
    @Background
    public void openFriendProfile(final int userId) {
        if (userId != app.getCurrentUser().getId()) {
            webServerService.getFriendProfile(userId, new Callback<ProfileDTO>() {
                @Override
                public void success(ProfileDTO profileDTO, Response response) {
                    if (isAdded() && profileDTO != null && profileDTO.getUser() != null && profileDTO.getUser().isValid()) {
                        // Copies the response's followed flag onto the user object before handing
                        // it to the friend profile screen.
                        profileDTO.getUser().setFollowed(profileDTO.isFollowed());
                        ProfileFriendActivity_.intent(getContext()).userDTO(profileDTO.getUser()).openFrom(ProfileFriendActivity.OpenFrom.NOTIFICATIONS).position(0).start();
                    } else {
                        friendsProfileCanBeOpened = true;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
                        String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
                        getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                if (NotificationsFragment.this.isAdded()) {
                                    openFriendProfile(userId);
                                }
                            }
                        }));
                        // Taps are re-enabled only when the error dialog could be shown.
                        friendsProfileCanBeOpened = true;
                    }
                }
            });
        } else {
            friendsProfileCanBeOpened = true;
        }
    }

    public void refreshNotifications() {
        // Ignores refresh requests until the first load has finished, while one is already
        // running, or before the views and adapter exist.
        if (isAdded() && notificationAdapter != null && shimmerLayout != null && bindFinished && !refreshInProgress) {
            refreshInProgress = true;
            friendsProfileCanBeOpened = true;
            // Paging restarts from page 0. noMorePages is set true so bottom-reached events during
            // the refresh do not fire extra loads.
            currentPage = 0;
            noMorePages = true;
            inAppNotificationProvider.clear();
            getInAppNotifications(true);
        }
    }
}
