/*
 * Hosts a classroom's tabbed screen, with assignments, chat and, when the classroom settings allow
 * it, a leaderboard, in a swipeable pager with a tab strip. onCreate configures the chat SDK
 * singleton from the current user and the classroom extra. The after-views init sets up the title
 * bar, its menu and the chat callbacks, then builds the pages through reloadPages. Each later
 * resume refetches the classroom in the background and rebuilds the pages only when leaderboard
 * visibility changed; otherwise it refreshes the league if that tab is selected. Activity results
 * and permission results for the chat are routed to the ChatFragment held at page 1. Event-bus
 * subscriptions show an info bar, refresh the assignment list or close the screen when the student
 * is not found.
 */
package com.application.xeropan.classroom.activity;

import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.adapter.ClassRoomPagerAdapter;
import com.application.xeropan.classroom.fragment.AssignmentListFragment;
import com.application.xeropan.classroom.fragment.AssignmentListFragment_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.InterestsSavedEvent;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.model.TogglIsDropdownNotificationDelayed;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ProSubscriptionEvent;
import com.application.xeropan.core.event.StudentNotFoundInClassEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.LeagueDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.enums.NotificationType;
import com.application.xeropan.profile.fragment.LeagueFragment;
import com.application.xeropan.profile.fragment.LeagueFragment_;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.KeyboardManager;
import com.application.xeropan.utils.ScrollStateSwitcherViewPager;
import com.application.xeropan.ux.dropdown.model.DropDownModel;
import com.valvolor.chat.demo.chat.fragment.view.ChatFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.config.AppConfig;
import chat.sdk.config.callback.FileNotValidHandler;
import chat.sdk.config.callback.MessageInputClickHandler;
import chat.sdk.config.media.camera.ImageCaptureHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * AndroidAnnotations generates a subclass with a trailing underscore that inflates this layout and
 * injects the views, fragments, extras and saved state marked below; other screens are started
 * through such generated classes, as with ClassRoomSettingsActivity_.
 */
@EActivity(R.layout.activity_classroom_pager)
public class ClassRoomPagerActivity extends XActivity {

    /**
     * Position 2 exists only when the leaderboard is visible; otherwise the pager holds just
     * positions 0 and 1.
     */
    public static final int ASSIGNMENTS_FRAGMENT_POSITION = 0;
    public static final int CHAT_FRAGMENT_POSITION = 1;
    public static final int LEAGUE_FRAGMENT_POSITION = 2;

    /**
     * Delay in milliseconds between hiding the keyboard and leaving the screen from the chat page.
     */
    private static final int KEYBOARD_HIDE_TIMEOUT = 500;

    @ViewById
    ConstraintLayout assignmentParentRoot;

    @FragmentById
    protected TitleBar titleBar;

    @ViewById
    protected SmartTabLayout smartTabLayout;

    @ViewById
    protected ScrollStateSwitcherViewPager viewPager;

    /**
     * Passed in the intent and kept across recreation; getClassRoom replaces it with the fresh
     * copy from the server.
     */
    @Extra
    @InstanceState
    ClassRoom classRoom;

    /**
     * Both the adapter and the page list are rebuilt from scratch on every reloadPages call.
     */
    private ClassRoomPagerAdapter adapter;
    private FragmentPagerItems pages;

    /**
     * isLeagueSelected marks a league fetch in flight, so repeated tab selections don't start a
     * second one; isLeagueFirstBinded stays true after the first successful bind, so later
     * selections don't refetch.
     */
    boolean isLeagueSelected = false;
    boolean isLeagueFirstBinded = false;
    /**
     * Set by the interests-saved event and consumed once by the next onResume.
     */
    boolean showInterestSavedInfoBar = false;

    /**
     * False until the first onResume finishes; it makes later resumes refetch the classroom and
     * stops init from running twice.
     */
    private boolean initialized = false;
    /**
     * Leaderboard visibility the current pages were built with; getClassRoom compares the fresh
     * setting against it.
     */
    private boolean isLeaderboardShownPreviously = false;
    /**
     * Set when a student-not-found event arrives while the screen is paused; the next onResume
     * then finishes.
     */
    private boolean hasToFinishOnNextResume = false;
    /**
     * Keeps a second file-not-supported dialog from opening on top of one already shown.
     */
    private boolean isFileValidationDialogVisible = false;
    /**
     * True only between onResume and onPause; doOnStudentNotFound uses it to choose between a
     * dialog and a deferred finish.
     */
    private boolean resumed = false;

    @Extra
    protected boolean openedFromIsland;

    @Extra
    int startingPage;

    /**
     * Copied from startingPage in init, updated 400 ms after each page selection, and restored by
     * reloadPages when that page still exists.
     */
    int selectedPage;

    @ViewById
    protected RelativeLayout shopContainer;

    protected List<DropDownModel> menuItems;

    /**
     * Both handlers are created in init before reloadPages hands them to the chat fragment, and
     * are released in onDestroy.
     */
    private MessageInputClickHandler messageInputClickHandler;

    private FileNotValidHandler fileNotValidHandler;

    /**
     * Always sets the app name and file provider authority; endpoints, empty-state styles, token
     * and chat room are set only for classroom or nexus members. It runs from onCreate, before
     * reloadPages adds the chat fragment.
     */
    private void initChatSDK() {

        AppConfig.INSTANCE.initialize(getApplication(), getResources().getString(R.string.app_name));
        AppConfig.INSTANCE.setFileProviderAuthority("com.application.xeropan.fileprovider");

        if (app.getCurrentUser() != null && app.getCurrentUser().isClassroomOrNexusMember()) {

            // Nexus members use their own chat endpoints; other classroom members use the
            // application's classroom chat addresses.
            if (app.getCurrentUser().isNexusMember()) {
                AppConfig.INSTANCE.setHttpUrl("https://chat-api.partner.example");
                AppConfig.INSTANCE.setSocketUrl("https://chat-socket.partner.example");
            } else {
                AppConfig.INSTANCE.setHttpUrl(XeropanApplication.CLASSROOM_CHAT_API_ADDRESS);
                AppConfig.INSTANCE.setSocketUrl(XeropanApplication.CLASSROOM_CHAT_SOCKET_ADDRESS);
            }
            AppConfig.INSTANCE.setEmptyHeaderStyle(R.style.AssignmentListEmptyText);
            AppConfig.INSTANCE.setEmptyDescriptionStyle(R.style.AssignmentSectionEmptyText);

            AppConfig.INSTANCE.setToken(app.getAccessToken());
            // Relies on the classRoom extra already being injected at this point.
            AppConfig.INSTANCE.setChatId(classRoom.getChatRoomId());
        }
    }
    private void initFileValidationErrorHandler() {
        // The chat fragment calls this when a chosen file fails its validation.
        fileNotValidHandler = this::showFileNotSupportedDialog;
    }

    /**
     * On the chat page the keyboard is hidden first, and leaving (which may also close the shop)
     * waits KEYBOARD_HIDE_TIMEOUT ms; other pages leave at once without a shop check.
     */
    @Override
    public void onBackPressed() {
        if(selectedPage == 1) {
            KeyboardManager.hideKeyboardFromActivity(this);

            new Handler(Looper.getMainLooper()).postDelayed(
                    this::closeShopAndNavigateBack,KEYBOARD_HIDE_TIMEOUT);
        }else {
            navigateBack();
        }
    }

    private void initializeMessageInputClickHandler() {
        // A click on the chat's message input opens the file source chooser.
        messageInputClickHandler = this::showProfileImageSourcePopup;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initChatSDK();
        // The header comes from the TitleBar fragment; the system action bar is requested and then
        // hidden whenever present.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        if(getSupportActionBar()!=null)
            getSupportActionBar().hide();
    }

    @Override
    protected void onDestroy() {
        // Drops references to the title bar, pages, adapter and handlers once the activity is
        // destroyed.
        super.onDestroy();
        titleBar = null;
        if(pages != null){
            pages.clear();
            pages = null;
        }

        if(adapter != null){
            adapter = null;
        }

        messageInputClickHandler = null;
        fileNotValidHandler = null;
    }

    // 123: classroom settings, 124: interest list, 172: camera capture,
    // 301: picked files, 300: files handed to the chat fragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen returning OK closes this screen as well, as does cancelling the
        // interest list.
        if(requestCode == ClassRoomSettingsActivity.CLASSROOM_SETTINGS_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK){
            finish();
        }

        if(requestCode == InterestListActivity.CLASSROOM_INTEREST_LIST_ACIVITY_REQUEST_CODE && resultCode == RESULT_CANCELED){
            finish();
        }

        // The captured image's URI is read from the capture helper rather than from the result
        // intent.
        if (requestCode == ImageCaptureHelper.REQUEST_CODE && resultCode == RESULT_OK) {
            doOnImageCaptured(resultCode, data);
        }

        // A multi-select returns ClipData, a single pick returns the data URI, and both may be
        // present; all are collected in that order, so two clip items plus a data URI give three
        // files.
        if(requestCode==ChatFragment.FILES_REQUEST_CODE && resultCode == RESULT_OK){
            ClipData clipData = data.getClipData();
            Uri uri = data.getData();
            List<Uri> uris = new ArrayList<>();
            if (clipData != null) {
                for(int i = 0; i < clipData.getItemCount(); i++){
                    clipData.getItemAt(i).getUri();
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }
            if(uri!=null)
                uris.add(uri);
            doOnFilePicked(uris);
        }

        // Unlike the other chat results, gallery picks skip null clip items and go to every
        // ChatFragment in the fragment manager, not only page 1; an empty list shares nothing.
        if(requestCode==ChatFragment.GALLERY_REQUEST_CODE && resultCode == RESULT_OK){
            ClipData clipData = data.getClipData();
            Uri uri = data.getData();
            List<Uri> uris = new ArrayList<>();
            if (clipData != null) {
                for(int i = 0; i < clipData.getItemCount(); i++){
                    if(clipData.getItemAt(i).getUri() != null)
                        uris.add(clipData.getItemAt(i).getUri());
                }
            }
            if(uri!=null)
                uris.add(uri);
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for(Fragment fragment : fragments){
                if(fragment instanceof ChatFragment){
                    if(!uris.isEmpty())
                        ((ChatFragment) fragment).shareFiles(uris);
                }
            }
        }

        // Calling super last still lets fragments receive results for requests they started
        // themselves.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isFinishing()) {
            return;
        }
        // A student-not-found event that arrived while paused ends the screen here.
        if(hasToFinishOnNextResume) {
            finish();
        }

        resumed = true;
        // Posts the toggle event with true while this screen is in the foreground.
        ServiceBus.triggerEvent(new TogglIsDropdownNotificationDelayed(true));

        // Skipped on the first resume, since init has just built the pages from the extra; later
        // resumes refetch the classroom.
        if(initialized){
            getClassRoom();
        }

        // Existing notifications are cleared and the info bar is posted 400 ms later; resetting
        // the flag means each saved-interests event shows it only once.
        if(showInterestSavedInfoBar){
            if (notificationHelper != null) {
                notificationHelper.clear();
                try{
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        notificationHelper.showInfoBar(ClassRoomPagerActivity.this,
                                new NotificationDTO(NotificationType.CLASSROOM_INTERESTS_SAVED,"ic_notification_pipe_blue_bg",
                                        getHtmlText(getResources().getString(R.string.popup_topic_saved_title)).toString(),
                                        getResources().getString(R.string.popup_topic_saved_description)));
                    }, 400);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            showInterestSavedInfoBar = false;
        }

        initialized = true;

    }



    @Override
    protected void onPause() {
        // Hides the keyboard before pausing so it does not linger over the next screen.
        KeyboardManager.hideKeyboardFromActivity(this);
        super.onPause();
        resumed = false;
    }

    /**
     * Runs on the UI thread because the background getClassRoom callback calls it. It records the
     * leaderboard setting, builds two or three pages, creates a new adapter, and keeps up to three
     * pages alive offscreen. It then reattaches the chat callbacks, binds the tabs and restores
     * selectedPage if it still exists. For example, with selectedPage 2 and the leaderboard turned
     * off, the size is 2, so the page is not restored.
     */
    @UiThread
    void reloadPages() {
        if(isFinishing()) {
            return;
        }
        if(pages != null && !pages.isEmpty())
            pages.clear();
        // Saved so getClassRoom can tell whether the page set has to change.
        isLeaderboardShownPreviously = classRoom.getSettings().isStudentCanSeeLeaderboard();
        if (classRoom.getSettings().isStudentCanSeeLeaderboard()) {
            pages = FragmentPagerItems.with(this)
                    .add(getResources().getString(R.string.assignment_list_fragment_title), AssignmentListFragment_.class)
                    .add(getResources().getString(R.string.messages_fragment_title), ChatFragment.class)
                    .add(getResources().getString(R.string.leaderboard_fragment_title), LeagueFragment_.class)
                    .create();
        } else {
            pages = FragmentPagerItems.with(this)
                    .add(getResources().getString(R.string.assignment_list_fragment_title), AssignmentListFragment_.class)
                    .add(getResources().getString(R.string.messages_fragment_title), ChatFragment.class)
                    .create();
        }
        populateViewPager();
        viewPager.setOffscreenPageLimit(3);
        viewPager.setSwipeAble(true);
        viewPager.setAdapter(adapter);
        // The chat fragment needs both callbacks again, because every rebuild makes a new adapter.
        if(pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment){
                ((ChatFragment) adapter.getPage(1)).setCallbacks(messageInputClickHandler, fileNotValidHandler);
        }

        smartTabLayout.setViewPager(viewPager);

        setOnPageChangedListenerForSmartTabLayout();

        if (selectedPage < pages.size()) {
            viewPager.setCurrentItem(selectedPage);
        }
    }

    /**
     * Runs once the views are injected; the initialized and finishing guard stops it from
     * rebuilding. The handlers are created before reloadPages because it passes them to the chat
     * fragment.
     */
    @AfterViews
    void init() {
        if (initialized || isFinishing()) {
            return;
        }

        selectedPage = startingPage;
        setStatusBarColor(R.color.ux_general_blue);
        titleBar.hideShadow();
        titleBar.addLeftGravityToTitle();

        titleBar.customizeToolbar(R.color.ux_general_blue, R.color.white);

        initializeMessageInputClickHandler();
        initFileValidationErrorHandler();

        if (titleBar != null) {
            // Menu items carry their string resource id, which onMenuItemClicked matches against.
            menuItems = new ArrayList<>();
            menuItems.add(new DropDownModel(R.string.classroom_menu_settings_item_notifications,
                    getResources().getString(R.string.classroom_menu_settings_item_notifications)));
            menuItems.add(new DropDownModel(R.string.classroom_menu_settings_item_edit_topics,
                    getResources().getString(R.string.classroom_menu_settings_item_edit_topics)));
            titleBar.init(this, classRoom.getName(), menuItems, this::onMenuItemClicked);
            titleBar.setSettingsIconResource(R.drawable.ic_three_dots_white);
        }


        reloadPages();
        // Set last, so the shop methods recolor the status bar only after setup.
        statusBarColorCallback = this::setStatusBarColor;
    }

    public String getClassroomCode() {
        return classRoom.getCode();
    }

    public RelativeLayout getShopContainer() {
        return shopContainer;
    }

    /**
     * Gives false when no classroom is set.
     */
    public Boolean isShowClassMatesResults() {
        if (classRoom!=null){
            return classRoom.getSettings().isStudentCanSeeEachOtherResults();
        }
        return false;
    }

    /**
     * Both screens are started for a result; onActivityResult closes this screen on settings OK or
     * on a cancelled interest list.
     */
    public void onMenuItemClicked(DropDownModel item) {
        if (item.getStringResId() == R.string.classroom_menu_settings_item_notifications) {
            ClassRoomSettingsActivity_.intent(ClassRoomPagerActivity.this).classId(classRoom.getId()).classRoomName(classRoom.getName()).openedFromIsland(openedFromIsland).startForResult(ClassRoomSettingsActivity.CLASSROOM_SETTINGS_ACTIVITY_REQUEST_CODE);
        } else if (item.getStringResId() == R.string.classroom_menu_settings_item_edit_topics) {
            InterestListActivity_.intent(this).startForResult(InterestListActivity.CLASSROOM_INTEREST_LIST_ACIVITY_REQUEST_CODE);
        }
    }

    /**
     * Clearing the flag lets the next invalid file open a new dialog.
     */
    public void onFileValidationDismissed(View view) {
        simplePopupHelper.closeDialogs();
        isFileValidationDialogVisible = false;
    }

    /**
     * Fetches the classroom's league in the background. On success it marks the league bound,
     * clears the in-flight flag and rebinds the fragment at page 2 of the current adapter. On
     * failure it clears the flag and shows an error dialog whose retry calls this method again.
     * The message is the cause's text, or empty when there is no cause.
     */
    @Background
    public void fetchLeague() {
        webServerService.getLeagueForClassroom(classRoom.getCode(), new Callback<LeagueDTO>() {
            @Override
            public void success(LeagueDTO league, Response response) {
                isLeagueFirstBinded = true;
                isLeagueSelected = false;
                FragmentPagerItemAdapter pagerAdapter = (FragmentPagerItemAdapter) viewPager.getAdapter();
                LeagueFragment leagueFragment = (LeagueFragment) pagerAdapter.getPage(2);
                leagueFragment.clearAndRebindUi(league);
            }

            @Override
            public void failure(RetrofitError error) {
                isLeagueSelected = false;
                String message = "";
                if (error != null && error.getCause() != null) {
                    message = error.getCause().toString();
                }
                handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        fetchLeague();
                    }
                }));
            }
        });
    }

    /**
     * Restores the blue status bar and disables back presses until shopClosed runs as the hide
     * callback.
     */
    @Override
    protected void closeShopScreen() {
        if(statusBarColorCallback!= null)
            statusBarColorCallback.changeColor(R.color.ux_general_blue);
        backPressEnabled = false;
        getShop().hideShopScreen(shopContainer, this::shopClosed);
    }

    public static void notifyShopClosed(ClassRoomPagerActivity classRoomPagerActivity) {
        classRoomPagerActivity.shopClosed();
    }

    /**
     * Shows the saved-topics bar at once, without the delay used in onResume.
     */
    public void showTopicsSavedInfoBar() {
        notificationHelper.showInfoBar(this, new NotificationDTO(NotificationType.CLASSROOM_INTERESTS_SAVED,"ic_notification_pipe_blue_bg",
                getHtmlText(getResources().getString(R.string.popup_topic_saved_title)).toString(),
                getResources().getString(R.string.popup_topic_saved_description)));
    }

    /**
     * Only sets the flag; the info bar itself appears on the next onResume.
     */
    @Subscribe
    public void onInterestsSavedEvent(InterestsSavedEvent event) {
        showInterestSavedInfoBar = true;
    }

    public String getTeacherImageUrl() {
        return classRoom.getTeacher().getProfileImageUrl();
    }

//START  onActivityResult for Chat (Separate from onActivityResult for Classroom)
    private void doOnImageCaptured(final int resultCode, final Intent data) {
        // Sends the captured image only when page 1 holds the chat fragment.
        if (resultCode == RESULT_OK) {
            if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
                final Uri capturedImageUri = ImageCaptureHelper.Companion.getCapturedImageUri();
                ((ChatFragment) adapter.getPage(1)).sendImage(capturedImageUri);
            }
        }
    }

    /**
     * These forwarders, like dispatchPermissionAccepted, do nothing unless pages exist and page 1
     * is a ChatFragment.
     */
    private void doOnFilePicked(final List<Uri> files) {
        if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(1)).sendFiles(files);
        }
    }

    private void doOnGalleryPermissionAccepted() {
        if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(1)).onGalleryPermissionAccepted();
        }
    }

    private void doOnCameraPermissionAccepted() {
        if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(1)).onCameraPermissionAccepted();
        }
    }

    private void doOnFilesPermissionAccepted() {
        if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
            ((ChatFragment) adapter.getPage(1)).onFilesPermissionAccepted();
        }
    }

//Start separate onRequestPermissionResult
    // 172: camera, 171: gallery, 173: files
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 172 && areAllPermissionsAccepted(grantResults)) {
            doOnCameraPermissionAccepted();
        }
        if (requestCode == 171 && areAllPermissionsAccepted(grantResults)) {
            doOnGalleryPermissionAccepted();
        }
        if (requestCode == 173 && areAllPermissionsAccepted(grantResults)) {
            doOnFilesPermissionAccepted();
        }
    }

    /**
     * An empty result, such as an interrupted request, counts as denied; for example [GRANTED,
     * DENIED] gives false.
     */
    private boolean areAllPermissionsAccepted(final int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

//START separate methods for ClassRoom Chat
    public void showProfileImageSourcePopup() {
        // The popup passes the chosen source code to dispatchPermissionAccepted.
        simplePopupHelper.showSelectProfileImagePopup(this, this::dispatchPermissionAccepted, getResources().getString(R.string.chat_select_file_source_popup_title));
    }

    public void showFileNotSupportedDialog() {
        // Shown only while the activity is started and no such dialog is already open.
        if (started && !isFileValidationDialogVisible) {
            isFileValidationDialogVisible = true;
            simplePopupHelper.showWordInfoDialog(
                    this,
                    getResources().getString(R.string.popup_file_not_supported_title),
                    getResources().getString(R.string.popup_file_not_supported_description),
                    getResources().getString(R.string.popup_file_not_supported_button_label),
                    null,
                    0,
                    this::onFileValidationDismissed,
                    null,
                    false
            );
        }
    }

    /**
     * Also used as the button action of the student-not-found dialog, so the dialog both closes
     * and finishes the screen.
     */
    public void onFileNotSupportedExit(View view) {
        simplePopupHelper.closeDialogs();
        finish();
    }

    // 0: camera, 1: gallery, 2: files
    public void dispatchPermissionAccepted(int permissionCode) {
        switch (permissionCode) {
            case 2:
                if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
                    ((ChatFragment) adapter.getPage(1)).onFilesPermissionAccepted();
                }
                break;
            case 1:
                if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
                    ((ChatFragment) adapter.getPage(1)).onGalleryPermissionAccepted();
                }
                break;
            case 0:
                if (pages != null && pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
                    ((ChatFragment) adapter.getPage(1)).onCameraPermissionAccepted();
                }
                break;
        }
    }




    /**
     * shopScreenActive keeps the shop from being shown twice; the status bar takes the shop color
     * while it is open.
     */
    @Override
    public void showShop() {
        if(getShop()!= null && !shopScreenActive) {
            shopScreenActive = true;
            getShop().showShopScreen(shopContainer);
            if(statusBarColorCallback!= null)
                statusBarColorCallback.changeColor(R.color.shop_bg_start_color);
        }
    }

    private void populateViewPager() {
        // A new adapter over the current pages replaces the previous one.
        adapter = new ClassRoomPagerAdapter(getSupportFragmentManager(), pages);
    }

    /**
     * Leaving the chat page hides the keyboard and tells the chat it was left; selecting position
     * 0 also refreshes the assignments. Entering the chat notifies it instead. After 400 ms the
     * selection is recorded and the league may be fetched.
     */
    private void setOnPageChangedListenerForSmartTabLayout() {
        smartTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(final int i) {
                Log.d("TAG", "onPageScrollStateChanged: ");
            }

            @Override
            public void onPageScrolled(final int i, final float v, final int i1) {

                Log.d("TAG", "onPageScrolled: ");

            }

            @Override
            public void onPageSelected(final int position) {
                if(position!=1) {
                    KeyboardManager.hideKeyboardFromActivity(ClassRoomPagerActivity.this);
                    if (pages.size() > 1 && adapter.getPage(1) instanceof ChatFragment) {
                        ((ChatFragment) adapter.getPage(1)).onLeaveChatPage();
                    }
                    // CHAT_FRAGMENT_POSITION-1 is 0, the assignments page.
                    if (position == CHAT_FRAGMENT_POSITION-1 && pages.size() > 1 && adapter.getPage(0) instanceof AssignmentListFragment) {
                        ((AssignmentListFragment) adapter.getPage(0)).refreshUi();
                    }
                }else {
                    if (pages.size() > 1  && adapter.getPage(1) instanceof ChatFragment) {
                        ((ChatFragment) adapter.getPage(1)).onEnterChatPage();
                    }
                }
                new Handler().postDelayed(
                        () -> handleLeagueTabSelection(position),400);
            }



            // Returns early if the pager or its adapter is gone after the delay. The league is
            // fetched only on the first selection of position 2 with no fetch in flight. For
            // example, a quick second tap while isLeagueSelected is true does nothing, and after a
            // successful bind isLeagueFirstBinded blocks refetches.
            public void handleLeagueTabSelection(final int position) {
                if (viewPager == null || viewPager.getAdapter() == null) {
                    return;
                }
                selectedPage = position;
                if (position == LEAGUE_FRAGMENT_POSITION && !isLeagueFirstBinded && !isLeagueSelected) {
                    isLeagueSelected = true;
                    fetchLeague();
                }
            }
        });
    }


    /**
     * Every finish, including navigateBack and the dialog exits, uses the fade transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.skills_fade_in, R.anim.skills_fade_out);
    }
    void navigateBack() {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * Closes the shop first when it is on screen and back presses are enabled, then always
     * navigates back.
     */
    public void closeShopAndNavigateBack() {
        if (shopIsOnScreen() && backPressEnabled) {
            closeShopScreen();
            setStatusBarColor(R.color.ux_general_blue);
        }
        navigateBack();
    }

    /**
     * Ignored while not started, with one page or fewer, or before an adapter exists; otherwise
     * the assignment list redraws.
     */
    @Subscribe
    public void onProSubscriptionEvent(ProSubscriptionEvent event) {
        if(!isStarted() || pages.size() <= 1  || adapter == null) {
            return;
        }
        if(adapter.getPage(0) instanceof AssignmentListFragment) {
            ((AssignmentListFragment) adapter.getPage(0)).refreshUi();
        }
    }

    @Subscribe
    public void onStudentNotFoundInClassEvent(StudentNotFoundInClassEvent event) {
        doOnStudentNotFound();
    }

    @Override
    @Subscribe
    public void onStudentNotFoundEvent(StudentNotFoundEvent event) {
        doOnStudentNotFound();
    }

    /**
     * While resumed, shows a dialog whose button finishes the screen; otherwise the finish waits
     * for the next onResume.
     */
    private void doOnStudentNotFound() {
        if (resumed) {
            String title = getResources().getString(R.string.popup_classroom_service_timeout_title);
            String description = getResources().getString(R.string.popup_classroom_service_timeout_description);
            String buttonLabel = getResources().getString(R.string.popup_classroom_service_timeout_button_label);
            simplePopupHelper.showWordInfoDialog(this, title, description, buttonLabel, null, 0, this::onFileNotSupportedExit, null, false);
        } else {
            hasToFinishOnNextResume = true;
        }
    }

    public String getClassId(){
        return classRoom.getId();
    }

    /**
     * Refetches the classroom by code in the background and replaces the stored copy. Pages are
     * rebuilt only when leaderboard visibility changed; otherwise the league is refetched if its
     * tab is selected. Failures go to the classroom error handler with a retry that calls this
     * method again.
     */
    @Background
    void getClassRoom() {
        classRoomWebServerService.getClassByCode(classRoom.getCode(), new Callback<ClassRoom>() {

            @Override
            public void success(final ClassRoom classRoom, final Response response) {
                ClassRoomPagerActivity.this.classRoom = classRoom;
                if (classRoom.getSettings().isStudentCanSeeLeaderboard() != isLeaderboardShownPreviously) {
                    reloadPages();
                }else {
                    if(selectedPage==LEAGUE_FRAGMENT_POSITION && pages.size() > LEAGUE_FRAGMENT_POSITION && adapter.getItem(LEAGUE_FRAGMENT_POSITION) instanceof LeagueFragment){
                        fetchLeague();
                    }
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, ClassRoomPagerActivity.this, this::retryGetClassRoom);
            }

            public void retryGetClassRoom() {
                getClassRoom();
            }
        });
    }

    /**
     * From Android N the explicit legacy mode is passed; older versions use the single-argument
     * form.
     */
    private Spanned getHtmlText(String description) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return  Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY);
        }
        return  Html.fromHtml(description);
    }

}
