/*
 * Runs the app's start-up screen: it reads launch parameters, checks for a required update and
 * either loads the signed-in user's profile or sends a visitor to the login, chooser or pro-offer
 * fragment before handing off to the game activity. onStart calls init once, then reaches resume()
 * directly when the intent carries an openKey, or else after the Branch link session answers or a
 * 3000 ms timeout fires. resume() asks for an update check once and then calls start(), which
 * picks the next network step. Callbacks from background requests feed back into start(),
 * showLogin or startGame. Shared flags such as gameStarted, updateChecked, isPaused and
 * branchTimeOutFired stop these paths from running twice.
 */
package com.application.xeropan;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.OnBoardingLessonFinishedEvent;
import com.application.xeropan.fragments.StartFragment;
import com.application.xeropan.fragments.StartFragment_;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.models.VisitorClassificationDTO;
import com.application.xeropan.models.dto.CountryCheckDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UpdateResponseDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.utils.BadgeUtils;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.LinkHelper;
import com.application.xeropan.utils.UiUtils;

import java.io.File;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends XActivity {

	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Delay in milliseconds passed to Handler.postDelayed before start-up continues without link
	 * parameters.
	 */
	public static final int BRANCH_IO_TIMEOUT = 3000;
	public static final String A_VISITOR = "a_visitor";
	public static final String B_VISITOR = "b_visitor";

	@ViewById
	RelativeLayout loginFragment;

	@ViewById
	ImageView xeropanTitleImage;

	@ViewById
	ConstraintLayout splashContainer;

	@ViewById
	LinearLayout loadingContainer;

	@ViewById
	TextView loadingText;

	@ViewById
	RelativeLayout root;

	@ViewById
	LinearLayout updateContainer;

	@ViewById
	TextView updateDetails;

	@ViewById
	TextView updateAvailableTitle;

	LinkHelper linkHelper;

	private static final String OPEN_SHOP_SHORTCUT_ACTION = "com.application.xeropan.action.OEPN_SHOP";

	/**
	 * Launch codes stored in openKey and passed on to the game activity; a link value of "4", for
	 * example, becomes OPEN_LESSON_KEY.
	 */
	public static int OPEN_APP_KEY = 1;
	public static int OPEN_SHOP_KEY = 2;
	public static int OPEN_INVITE_KEY = 3;
	public static int OPEN_LESSON_KEY = 4;
	public static int OPEN_PROFILE_KEY = 5;
	public static int OPEN_EXPRESSION_LEARNER_KEY = 6;
	public static int OPEN_FREE_SHOP_ITEMS_KEY = 7;
	public static int OPEN_START_PRACTICE_KEY = 8;
	public static int FRIEND_INVITE_KEY = 9;
	public static int OPEN_PROFILE_NOTIFICATIONS = 10;
	public static int OPEN_CATALOGUE = 11;
	public static int OPEN_INVALID_CARD = 12;
	public static int OPEN_LEAGUE = 13;
	public static int OPEN_SUBSCRIPTION_SETTINGS = 14;
	public static int OPEN_SHORTCUT_KEY = 15;
	public static int OPEN_CLASSROOM_JOIN = 99;
	public static int OPEN_CLASSROOM_ASSIGNMENT = 100;
	public static final int ONBOARDING_LESSON_REQUEST_CODE = 777;

	/**
	 * Set in init from the screen height before the first setupSplashscreen call: a height of 2000
	 * gives 500 here and -400 for the minus value.
	 */
	public int ANIMATION_DISTANCE;
	public int ANIMATION_DISTANCE_MINUS;

	public static float ANIMATION_SCALE = 0.2f;
	public static int ANIMATION_DURATION = 500;

	private Handler branchTimeOutHandler;
	private Runnable branchTimeOutRunnable;
	/**
	 * Set once the timeout runnable has called resume(), so a late link response does not call it
	 * a second time.
	 */
	private boolean branchTimeOutFired = false;

	private String inviterCode;
	/**
	 * Passed to the game activity by startGame; no code in this class assigns it except the public
	 * setter.
	 */
	private String classroomIdToOpen = null;
	public String getClassroomIdToOpen() {
		return classroomIdToOpen;
	}
	public void setClassroomIdToOpen(String classroomIdToOpen) {
		this.classroomIdToOpen = classroomIdToOpen;
	}

	/**
	 * 0 means no launch target; it can be filled from the intent extra, the shop shortcut action
	 * or the link parameters.
	 */
	private int openKey = 0;
	private int lessonId = 0;
	private LessonType lessonType = LessonType.LESSON;
	/**
	 * Guards startGame so the game activity is launched at most once; it is reset if launching was
	 * skipped because the app was not visible.
	 */
	private boolean gameStarted = false;
	/**
	 * Becomes true at the end of init so that later onStart calls skip the whole start-up
	 * sequence.
	 */
	private boolean initialized = false;
	private boolean updateAvailable = false;
	private boolean isClassroomInvitationFlow = false;
	public boolean isClassroomInvitationFlow() {
		return isClassroomInvitationFlow;
	}

	private boolean hasToShowSales = false;
	public boolean isHasToShowSales() {
		return hasToShowSales;
	}

	/**
	 * Makes resume() ask the server for updates only once until updateButtonClicked clears it
	 * again.
	 */
	private boolean updateChecked = false;

	/**
	 * Set by onPause so that onResume re-runs resume() only after the activity was really paused,
	 * not on its first resume.
	 */
	private boolean isPaused = false;

	/**
	 * When false, resume() does nothing; it can only be changed through the public setter.
	 */
	private boolean resumeEnabled = true;

	private StartFragment startFragment;

	private boolean hasOnBoardingLesson;

	/**
	 * Stays null until classifyVisitor succeeds; start() uses null to decide whether a signed-out
	 * user must be classified before the login screen appears.
	 */
	private String visitorClassification = null;

	/**
	 * Deletes depth-first and stops at the first child that cannot be removed. For a folder
	 * holding a/b.txt it removes b.txt, then a, then the folder itself. A plain file is simply
	 * deleted, and null gives false.
	 */
	private static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (String aChildren : children) {
				boolean success = deleteDir(new File(dir, aChildren));
				if (!success) {
					return false;
				}
			}
		}
		return dir != null && dir.delete();
	}

	private boolean isAfterLevelChoose() {
		return startFragment != null && startFragment.isFromLevelChooser();
	}

	/**
	 * Does nothing while an update is required. A stored access token leads to the profile
	 * download. Without one, the visitor is classified first and shown the login on a later call
	 * once visitorClassification is set.
	 */
	private void start() {
		if (!updateAvailable) {
			if (app.getAccessToken() != null) {
				showXLoading();
				downloadUser();
			} else if (visitorClassification == null) {
				classifyVisitor();
			} else {
				showLogin();
			}
		}
	}

	/**
	 * Registered users start silently, which skips the language and level chooser in startGame.
	 */
	private void startGameActivityFlow(ProfileDTO profileDTO) {
		if (profileDTO.getUser().getRegistrationStatus().equals("registered")) {
			startGame(true);
		} else {
			startGame(false);
		}
	}

	private void startLookingForBranchTimeOut() {
		Log.d("SplashActivity-B-->", "Start looking for branch.io timeot");
		// The Handler is created on the calling thread, which is the main thread when this runs
		// from onStart, so the runnable runs there too.
		branchTimeOutHandler = new Handler();
		branchTimeOutRunnable = new Runnable() {
			@Override
			public void run() {
				// Skipped if the activity is already finishing, so a closed screen does not
				// restart the flow.
				if (!isFinishing()) {
					Log.e("SplashActivity-B-->", "Branch.getInstance().initSession() has not responded. Please check for related Branch errors!");
					branchTimeOutFired = true;
					resume();
				}
			}
		};
		branchTimeOutHandler.postDelayed(branchTimeOutRunnable, BRANCH_IO_TIMEOUT);
	}

	/**
	 * Cancels the timeout first so it cannot fire after this response. Each link parameter is read
	 * on its own, so a missing key affects only its own field. The call ends in resume() unless
	 * the timeout has already done so; in that case the parsed fields are still stored and read by
	 * startGame if it runs later.
	 */
	public void onBranchResponse(JSONObject referringParams, BranchError error) {
		stopLookingForBranchTimeOut();

		// Link parameters are only read when the link session reported no error
		if (error == null) {
			// A key that is already set keeps its value and skips all remaining link parameters,
			// but start-up still resumes below.
			if (openKey != 0) return;

			try {
				// The value must be a decimal string or integer: "4" gives OPEN_LESSON_KEY. A
				// missing or unreadable key falls back to 0.
				openKey = Integer.parseInt(referringParams.getString("openKey"));
			} catch (JSONException | NumberFormatException ignored) {
				openKey = 0;
			}
			try {
				String type = referringParams.getString("lessonType");
				if (type == null)
					type = "null";
				// Values other than "g", "d" and "t" leave lessonType unchanged, so the default
				// LESSON stays in force.
				switch (type) {
					case "g":
						lessonType = LessonType.GRAMMAR;
						break;
					case "d":
						lessonType = LessonType.DAILY;
						break;
					case "t":
						lessonType = LessonType.LESSON;
						break;
				}

			} catch (JSONException ignored) {
				lessonType = LessonType.LESSON;
			}
			try {
				Log.d("SplashActivity", "PARSE");
				// Like openKey, a missing or non-numeric lessonId resets it to 0, which means no
				// lesson.
				lessonId = Integer.parseInt(referringParams.getString("lessonId"));
			} catch (JSONException | NumberFormatException i) {
				lessonId = 0;
				Log.d("SplashActivity", i.getMessage());
			}

			try {
				Log.d("SplashActivity", "PARSE INVITATION");
				inviterCode = referringParams.getString("inviter");
				app.getSettings().setInvitationCode(inviterCode);
			} catch (JSONException i) {
			}
			try {
				// Only the presence of a "code" parameter switches on the classroom invitation
				// flow.
				String classRoomCode = referringParams.getString("code");
				app.getSettings().setClassRoomCode(classRoomCode);
				this.isClassroomInvitationFlow = true;
			} catch (JSONException i) {
			}
			try {
				this.hasToShowSales = referringParams.getBoolean("sales");
			} catch (JSONException i) {
			}
			try {
				String code = referringParams.getString("invitationToken");
				app.getSettings().setInvitationToken(code);
			} catch (JSONException i) {
			}
			Log.d("SplashActivity", lessonId + " got");
		}
		if (!branchTimeOutFired) {
			resume();
		}
	}

	/**
	 * Keeps the layout's default texts when the server sends an empty or missing title or text; a
	 * null response leaves the screen untouched.
	 */
	protected void bindUpdateScreen(UpdateResponseDTO updateResponseDTO) {
		if (updateResponseDTO == null) {
			return;
		}
		if (updateAvailableTitle != null) {
			if (updateResponseDTO.getTitle() != null && !updateResponseDTO.getTitle().isEmpty()) {
				updateAvailableTitle.setText(updateResponseDTO.getTitle());
			}
			if (updateResponseDTO.getText() != null && !updateResponseDTO.getText().isEmpty()) {
				updateDetails.setText(updateResponseDTO.getText());
			}
		}
	}

	/**
	 * Runs the request off the main thread and forwards both outcomes to the given callback, which
	 * resume() supplies.
	 */
	@Background
	protected void checkForUpdates(final Callback<UpdateResponseDTO> callback) {
		webServerService.checkForUpdates(new Callback<UpdateResponseDTO>() {

			@Override
			public void success(final UpdateResponseDTO updateResponseDTO, final Response response) {
				callback.success(updateResponseDTO, null);
			}

			@Override
			public void failure(final RetrofitError error) {
				callback.failure(error);
			}
		});
	}

	@Background
	public void checkIsEuropeanCountry() {
		webServerService.checkCountry(new Callback<CountryCheckDTO>() {

			@Override
			public void success(final CountryCheckDTO countryCheckDTO, final Response response) {
				// The result is only stored on the application object; start-up does not wait for
				// it.
				app.setIsEuCountry(countryCheckDTO.isEuropeanCountry());
			}

			@Override
			public void failure(final RetrofitError error) {
				String errorMessage = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
				handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

					@Override
					public void onRetry() {
						if (!isFinishing()) {
							checkIsEuropeanCountry();
						}
					}
				}));
			}
		});
	}

	@Background
	public void classifyVisitor(){
		// Sends the two resource strings together with the device's Android id to the server.
		webServerService.classifyVisitor(getResources().getString(R.string.visitor_classification_key), getResources().getString(R.string.visitor_classification_data_type), app.getAndroidId(), new Callback<VisitorClassificationDTO>() {
			@Override
			public void success(final VisitorClassificationDTO visitorClassificationDTO, final Response response) {
				// A null or invalid answer is retried at once, with no delay and no limit, as long
				// as the activity is not finishing.
				if(visitorClassificationDTO == null || !visitorClassificationDTO.isValid()) {
					if (!isFinishing()) {
						classifyVisitor();
					}
				} else {
					visitorClassification = visitorClassificationDTO.getVisitorClassification();
					showLogin();
				}
			}

			@Override
			public void failure(final RetrofitError error) {
				String errorMessage = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
				handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

					@Override
					public void onRetry() {
						if (!isFinishing()) {
							classifyVisitor();
						}
					}
				}));
			}
		});
	}

	@Background
	public void downloadUser() {
		webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
			@Override
			public void success(final ProfileDTO profileDTO, Response response) {
				// A valid profile stores the token, user and local settings. Classroom or nexus
				// members first load their student record, and all others go straight to the game
				// flow.
				if (profileDTO.isValid()) {
					app.setAccessToken(profileDTO.getUser().getAccessToken());
					app.setUser(profileDTO.getUser());
					userActionManager.updateLocalSettings(profileDTO.getUser());
					if(profileDTO.getUser().isClassroomOrNexusMember()) {
						if(profileDTO.getUser().isNexusMember()) {
							classRoomWebServerService.setRestService(true);
						}
						getStudentById(profileDTO);
					} else {
						startGameActivityFlow(profileDTO);
					}
				} else {
					// Clearing the token makes the retry's call to start() take the signed-out
					// path of visitor classification or login instead of downloading again.
					app.setAccessToken(null);
					String errorMessage = profileDTO.getErrorMessage() != null ? profileDTO.getErrorMessage() : "";
					handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

						@Override
						public void onRetry() {
							if (!isFinishing()) {
								start();
							}
						}
					}));
				}
			}

			@Override
			public void failure(final RetrofitError error) {
				hideXLoading();
				String errorMessage = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
				handleError(new DialogMessage(errorMessage, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {

					@Override
					public void onRetry() {
						if (!isFinishing()) {
							downloadUser();
						}
					}

					@Override
					public void onCancel() {
						if (!isFinishing()) {
							// Cancelling this dialog ends the whole process.
							System.exit(0);
						}
					}
				}));
			}

		});
	}

	@Background
	void getStudentById(final ProfileDTO profileDTO) {
		// The anonymous callback is also wrapped in SplashProfileRetryCallback together with the
		// profile, and retryGetStudentById re-runs the lookup for that profile.
		classRoomWebServerService.getStudentById(profileDTO.getUser().getId(), app.getAccessToken(), new SplashProfileRetryCallback.StudentCallback() {
			public void retryGetStudentById(ProfileDTO profileDTO) {
				getStudentById(profileDTO);
			}

			@Override
			public void success(Student student, Response response) {
				app.setStudent(student);
				startGameActivityFlow(profileDTO);
			}

			@Override
			public void failure(RetrofitError error) {
				ClassRoomErrorHandler.handleError(error, SplashActivity.this, new SplashProfileRetryCallback(this, profileDTO));
				// After a failed lookup the error handler is called and the game flow still
				// continues with the profile alone.
				startGameActivityFlow(profileDTO);
			}
		});
	}

	@Override
	public Resources getResourcesForString() {
		if(app != null) {
			return app.getBaseContext().getResources();
		} else {
			return super.getResources();
		}
	}

	@Override
	@UiThread
	public void hideXLoading() {
		// Shrinks the title to ANIMATION_SCALE and moves it to ANIMATION_DISTANCE_MINUS over 500
		// ms. The splash container is hidden at the end or on cancel, so the fragment beneath
		// becomes visible either way.
		AnimatorSet animation = new AnimatorSet();
		ObjectAnimator translateBuddyLogin = ObjectAnimator.ofFloat(xeropanTitleImage, "translationY", xeropanTitleImage.getTranslationY(), ANIMATION_DISTANCE_MINUS);
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(xeropanTitleImage, "scaleX", xeropanTitleImage.getScaleX(), ANIMATION_SCALE);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(xeropanTitleImage, "scaleY", xeropanTitleImage.getScaleY(), ANIMATION_SCALE);
		animation.setDuration(ANIMATION_DURATION);
		animation.play(translateBuddyLogin).with(scaleXAnim).with(scaleYAnim);
		animation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				splashContainer.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				splashContainer.setVisibility(View.GONE);
			}
		});
		animation.start();
	}

	/**
	 * Must run before setupSplashscreen and before any animation, since both read the distances
	 * computed here. It also clears notification badges and reads the launch key, then starts the
	 * country check in the background.
	 */
	void init() {
		trimCache();
		loadingText.setText(getResourcesForString().getString(R.string.loading_text));
		ANIMATION_DISTANCE = UiUtils.getHeight(this) / 4;
		ANIMATION_DISTANCE_MINUS = -(UiUtils.getHeight(this) / 5);
		linkHelper = new LinkHelper(this);
		app.getSettings().clearNotificationBadgeCount();
		BadgeUtils.clearBadge(this);
		root.setVisibility(View.VISIBLE);
		setupSplashscreen(updateAvailable);
		Log.d("SCREEN_INFO", getResources().getConfiguration().screenWidthDp + "dp , " + "1sdp = " + getResources().getDimension(R.dimen._1sdp) + "dp");

		openKey = getIntent().getIntExtra("openKey", 0);
		Intent intent = getIntent();
		// The shop shortcut only sets a launch key when a user is already signed in; otherwise
		// openKey keeps the intent extra.
		if (intent != null && intent.getAction() != null && intent.getAction().equals(OPEN_SHOP_SHORTCUT_ACTION)) {
			if (app.getCurrentUser() != null) {
				openKey = OPEN_SHORTCUT_KEY;
			}
		}
		Log.d("PUSH_MESSAGE_STARTED", "" + getNotificationIdFromPush());
		checkIsEuropeanCountry();
		initialized = true;
		// On tablets the title is placed higher in the container by setting its vertical bias to
		// 0.2.
		if (UiUtils.isTablet(this)) {
			ConstraintSet set = new ConstraintSet();
			set.clone(splashContainer);
			set.setVerticalBias(R.id.xeropanTitleImage, 0.2f);
			set.applyTo(splashContainer);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the placement test clears isPaused so that onResume does not restart the
		// start-up flow.
		if (requestCode == StartFragment.PLACEMENT_TEST_REQUEST) {
			isPaused = false;
		}
		if(startFragment != null) {
			startFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to the fragment only while its stack has a root; in every other case the
		// default back handling runs.
		if(startFragment != null) {
			if(startFragment.getStack() != null && startFragment.getStack().getRoot() != null) {
				startFragment.onBackPressed();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A launcher start on top of an existing task closes this extra splash screen. finish()
		// does not return, so the notification handling below still runs.
		if (!isTaskRoot()
				&& getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
				&& getIntent().getAction() != null
				&& getIntent().getAction().equals(Intent.ACTION_MAIN)) {
			finish();
		}

		Intent intent = getIntent();
		if (intent != null) {
			int pushNotificationId = intent.getIntExtra("notification_id_key", 0);
			// Only positive notification ids are reported to the server.
			if (pushNotificationId > 0) {
				updateNotificationStatus(pushNotificationId);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Replaces the stored intent so later getIntent() calls see the new one; init has already
		// run, so it reads the new extras only if it has not yet started.
		setIntent(intent);
	}

	@Subscribe
	public void onOnBoardingLessonFinishedEvent(OnBoardingLessonFinishedEvent event) {
		hasOnBoardingLesson = true;

		isPaused = false;

		if(app.getCurrentUser() != null) {
			if (app.getCurrentUser().getRegistrationStatus().equals("registered")) {
				startGame(true);
			} else {
				startGame(false);
			}
		} else {
			start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(isPaused) {
			isPaused = false;
			resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.d("SplashActivity", "onStart");

		if (initialized)
			return;

		init();

		// A key taken from the intent makes the link lookup unnecessary.
		if (openKey != 0) {
			resume();
		} else {
			Log.d("SplashActivity-B-->", "Init branch.io");
			startLookingForBranchTimeOut();

			try {
				// If the lookup throws, the timeout is cancelled and startup continues through
				// resume() without link parameters.
				Branch.getInstance().initSession(new SplashResponseHandler(this), getIntent().getData(), this);
			} catch (final Exception e) {
				e.printStackTrace();
				stopLookingForBranchTimeOut();
				resume();
			}
		}
	}

	/**
	 * The update check result decides both the splash layout and whether start() may continue. A
	 * failed check counts as no update, so a network error never blocks start-up.
	 */
	protected void resume() {
		if (resumeEnabled) {
			if (!updateChecked) {
				checkForUpdates(new Callback<UpdateResponseDTO>() {

					@Override
					public void success(final UpdateResponseDTO updateResponseDTO, final Response response) {
						// A null response is treated as a required update.
						boolean isUpdateAvailable = updateResponseDTO == null || updateResponseDTO.isUpdateRequired();

						if (isUpdateAvailable) {
							bindUpdateScreen(updateResponseDTO);
						}

						// The layout is rebuilt only when the update state changes, since init has
						// already drawn it for the initial state.
						if (updateAvailable != isUpdateAvailable) {
							setupSplashscreen(isUpdateAvailable);
						}
						updateAvailable = isUpdateAvailable;
						updateChecked = true;
						start();
					}

					@Override
					public void failure(final RetrofitError error) {
						updateAvailable = false;
						updateChecked = true;
						start();
					}
				});
			} else {
				start();
			}
		}
	}

	public void setResumeEnabled(boolean resumeEnabled) {
		this.resumeEnabled = resumeEnabled;
	}

	@UiThread
	void setupSplashscreen(boolean isUpdateAvailable) {
		if (isUpdateAvailable) {
			xeropanTitleImage.setVisibility(View.VISIBLE);
			updateContainer.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.GONE);

			AnimatorSet animation = new AnimatorSet();
			ObjectAnimator translatexeropanTitle = ObjectAnimator.ofFloat(xeropanTitleImage, "translationY", xeropanTitleImage.getTranslationY(), ANIMATION_DISTANCE_MINUS);
			ObjectAnimator translateLang = ObjectAnimator.ofFloat(updateContainer, "translationY", ANIMATION_DISTANCE, updateContainer.getTranslationY());
			ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(updateContainer, "alpha", 0.0f, 1.0f);
			translatexeropanTitle.setInterpolator(new OvershootInterpolator());
			translatexeropanTitle.setDuration(ANIMATION_DURATION);
			fadeOutAnim.setDuration(ANIMATION_DURATION / 2);
			fadeOutAnim.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.play(translatexeropanTitle).with(fadeOutAnim).with(translateLang);
			animation.start();
		} else {
			updateContainer.setVisibility(View.GONE);
			loadingContainer.setVisibility(View.VISIBLE);
			xeropanTitleImage.setVisibility(View.VISIBLE);
		}
	}

	@UiThread
	public void showLanguageAndLevelChooser() {
		// The fragment is kept in place while it reports a link error.
		if(startFragment != null && startFragment.isLinkError()) {
			return;
		}
		startFragment = StartFragment_.builder().stateParam(StartFragment.State.LANGUAGE).visitorClassification(visitorClassification).build();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
		ft.replace(R.id.loginFragment, startFragment);
		ft.commit();
		hideXLoading();
	}

	@UiThread
	public void showLogin() {
		// The start fragment is created only once; later calls just hide the loading animation.
		if (startFragment == null) {
			startFragment = StartFragment_.builder().stateParam(StartFragment.State.START).visitorClassification(visitorClassification).build();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
			ft.replace(R.id.loginFragment, startFragment);
			ft.commit();
			hideXLoading();
		} else {
			hideXLoading();
		}
	}

	@UiThread
	public void showProOffer() {
		if(startFragment != null && startFragment.isLinkError()) {
			return;
		}
		startFragment = StartFragment_.builder().stateParam(StartFragment.State.PRO_OFFER).build();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadeout, R.anim.fadein);
		ft.replace(R.id.loginFragment, startFragment);
		ft.commit();
		hideXLoading();
	}

	@Override
	@UiThread
	public void showXLoading() {
		// After the level chooser, the title stays in its shrunken position instead of being reset
		// to full size.
		if (!isAfterLevelChoose()) {
			xeropanTitleImage.setTranslationY(0);
			xeropanTitleImage.setScaleX(1.0f);
			xeropanTitleImage.setScaleY(1.0f);
			splashContainer.setVisibility(View.VISIBLE);
		}
	}

	@UiThread
	public void startGame(boolean silent) {
		Log.d("SplashActivity", "startGame");
		if (gameStarted) {
			return;
		}
		Log.d("SplashActivity", "startGame 3");
		trackAppOpen();
		if (app.getCurrentUser().getLanguageCode() != null)
			app.changeLocale(app.getCurrentUser().getLanguageCode());

		// The chooser is for an unregistered user who has picked no level yet (a chosen level of -1).
		if (!silent && (app.getSettings().getChosenLevel() == -1 && app.getCurrentUser().getRegistrationStatus().equals("not_registered"))) {
			showLanguageAndLevelChooser();
			Log.d("SplashActivity", "startGame 5");
			return;
		}

		if (!app.getSettings().isOnBoardingProOfferShown()) {
			showProOffer();
			return;
		}

		if(app.getCurrentUser().isRegistered()) {
			app.getSettings().setAdShowing(true);
		}

		gameStarted = true;
		// If the app is not visible, the launch is skipped and gameStarted is reset so that a
		// later call can try again.
		if (XeropanApplication.isActivityVisible()) {
			boolean fromSplashScreen = !isAfterLevelChoose();
			Log.d("SplashActivity", "START " + lessonId);
			if (lessonId == 0) {
				Log.d("SplashActivity", "START " + lessonId);
			}
			GameActivity_.intent(this).openKey(openKey).fromSplashScreen(fromSplashScreen).lessonId(lessonId)
					.chatPushId(chatPushId).classRoomIdToOpen(classroomIdToOpen).notificationIdFromPush(notificationIdFromPush)
					.pushNotificationId(pushNotificationId).lessonType(lessonType).fromOnBoardingLesson(hasOnBoardingLesson).notchSize(UiUtils.getNotchHeight(this)).start();
		} else {
			Log.d("SplashActivity", "already running");
			gameStarted = false;
		}

		if (gameStarted) {
			Log.d("SplashActivity", "finishing activity");
			try {
				// Closes this activity together with the ones below it in the task; any exception
				// is ignored.
				finishAffinity();
			} catch (Exception ignored) {
			}
		} else {
			Log.d("SplashActivity", "NOT finishing activity");
		}
	}

	public void stopLookingForBranchTimeOut() {
		Log.d("SplashActivity-B-->", "Stop looking for branch.io timeot");
		// Clearing both references turns repeated calls into no-ops.
		if (branchTimeOutHandler != null && branchTimeOutRunnable != null) {
			branchTimeOutHandler.removeCallbacks(branchTimeOutRunnable);
			branchTimeOutRunnable = null;
			branchTimeOutHandler = null;
		}
	}

	@Background
	void trackAppOpen(){
		// Sends the current user's virtual cash with the app-open action, or 1 when no user is
		// known.
		userActionManager.sendUserAction(UserActionType.USER_ACTION_APP_OPEN, app!=null && app.getCurrentUser()!=null ? app.getCurrentUser().getVirtualCash() :1);
	}

	void trimCache() {
		try {
			// Targets the app_webview folder next to the app's files directory; any exception is
			// printed and start-up goes on.
			String filesDir = getFilesDir().getParent() + "/app_webview";
			Log.d("CACHE", filesDir);
			File dir = new File(filesDir);
			if (dir.isDirectory()) {
				Log.d("CACHE", "deleted");
				deleteDir(dir);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Click
	public void updateButtonClicked() {
		linkHelper.rateUsForSettings();
		// Clearing the flag makes the next resume(), which follows onResume after a pause, ask the
		// server for updates again.
		updateChecked = false;
	}

	@Background
	protected void updateNotificationStatus(int notificationId) {
		// The outcome is only logged; start-up does not depend on it.
		webServerService.consumeNotification(notificationId, new Callback() {
			@Override
			public void success(Object o, Response response) {
				Log.d(TAG, "Notification status update success");
			}

			@Override
			public void failure(RetrofitError error) {
				Log.d(TAG, "Notification status update failed");
			}
		});
	}
}
