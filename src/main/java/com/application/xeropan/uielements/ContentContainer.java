/*
 * Shows one lesson content page inside a pager-style host. The page stacks web-view text blocks,
 * an optional audio player and an optional 16:9 video frame in a vertical container. Call bind()
 * first; the views are built later, either by afterViews() when the page is already visible or by
 * setUserVisibleHint() when it becomes visible. The sticky scroll header is set up twice, 400 ms
 * after init() and again when animateIn() finishes. The fields holding the built audio and video
 * views are shared by the media-stopping, header, toggle and clear methods, and a help overlay
 * switches the done button between advancing and returning.
 */
package com.application.xeropan.uielements;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.ContentActivity;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.ExpressionPopupShownEvent;
import com.application.xeropan.core.event.ShowLessonMethodicEvent;
import com.application.xeropan.models.content.ContentAssetModel;
import com.application.xeropan.models.content.ContentTextModel;
import com.application.xeropan.models.content.ContentsVM;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.AssetType;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.tests.view.TestHelpContainerView;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.Content.ContentAudio;
import com.application.xeropan.views.Content.ContentAudio_;
import com.application.xeropan.views.Content.ContentVideoAudioSwitcher;
import com.application.xeropan.views.Content.ContentVideoAudioSwitcher_;
import com.application.xeropan.views.Content.ContentWebView;
import com.application.xeropan.views.Content.ContentWebView_;
import com.application.xeropan.views.LoadingIconView;
import com.application.xeropan.views.XStickyScrollView;
import com.application.xeropan.views.YouTubePlayer;
import com.application.xeropan.views.YouTubePlayer_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.content_container)
public class ContentContainer extends Fragment {

	@ViewById LinearLayout container;
	@ViewById LoadingIconView loadingIcon;
	@ViewById TestHelpContainerView helpTextContainer;
	@ViewById RelativeLayout contentView;
	@ViewById RelativeLayout root;
	@ViewById TextView title;
	@ViewById ButtonView doneButton;
	@ViewById ImageView doctor;
	@ViewById RelativeLayout scrollContentRoot;
	@ViewById LinearLayout arrowContainer;
	@ViewById ImageView arrow;
	@ViewById XStickyScrollView scrollView;
	@ViewById LinearLayout textContainer;
	@ViewById LinearLayout shareLessonContentButton;

	@App
	XeropanApplication app;

	@Bean
	AnalyticsManager analyticsManager;

	/**
	 * afterViews becomes true once the views are injected, and afterInit once init() gets past its
	 * guard; setUserVisibleHint() uses both to decide whether a load still has to be started.
	 */
	boolean afterViews = false;
	boolean afterInit = false;
	/**
	 * Each video asset reassigns the frame and player, so these fields hold the last video built;
	 * clear(), stopAllVideo() and onPause() reach only that one.
	 */
	FrameLayout youTubeFrameLayout;
	YouTubePlayer youTubePlayer;

	private Display display;
	/**
	 * Each audio asset also reassigns this field, so it holds the last audio view built; the video
	 * listener stops it and initStickyHeader() may pin it.
	 */
	ContentAudio contentAudio;

	/**
	 * NEXT makes the done button advance the activity, and BACK_TO_LESSON makes it close the help
	 * overlay; the state only changes when the fade-out in showHelp() or hideHelp() ends.
	 */
	private ButtonState buttonState = ButtonState.NEXT;

	public static enum ButtonState {
		NEXT,
		BACK_TO_LESSON,
	}

	/**
	 * pageId is handed to each ContentAudio when it is bound.
	 */
	int pageId = 0;
	LessonDTO lessonDTO;
	ContentsVM contents;
	/**
	 * init() sets these flags, and they choose the title text, the sticky header view and whether
	 * the video/audio switcher is added.
	 */
	boolean hasVideo;
	boolean hasAudio = false;

	/**
	 * videoHeight is measured just before the video frame collapses and is reused to restore it;
	 * audioHeight is measured on the audio view's first layout, before that view is collapsed to
	 * 0.
	 */
	private int videoHeight = 0;
	private int audioHeight = 0;

    /**
     * This is set only when setUserVisibleHint() schedules a delayed load, and it stops
     * afterViews() from starting a second one.
     */
    private boolean loadingStarted = false;
	/**
	 * Milliseconds for each half of the help cross-fade, so a full swap takes 300 ms.
	 */
	static protected final int FADE_DURATION = 150;

	/**
	 * Appended to "TestInfo." to form the string resource name looked up for the methodic help
	 * text.
	 */
	private String infoTextKey = "content";

	/**
	 * Stores data only and touches no views, so it can run before the view is created; init()
	 * returns early while lessonDTO is still null.
	 */
	public void bind(ContentsVM contents, LessonDTO lessonDTO, int pageId){
		this.contents = contents;
		this.lessonDTO = lessonDTO;
		this.pageId = pageId;
	}

	/**
	 * The video frame is detached from the container before its children are removed, and the
	 * player listener is cleared before the player itself. The fields are then nulled, so later
	 * stopAllVideo() or onPause() calls do nothing.
	 */
	public void clear() {
		if (container != null) {
			container.removeView(youTubeFrameLayout);
		}

		if (youTubeFrameLayout != null) {
			youTubeFrameLayout.removeAllViews();
			youTubeFrameLayout = null;
		}

		if(youTubePlayer != null) {
			youTubePlayer.setListener(null);
			youTubePlayer.clear();
			youTubePlayer = null;
		}

		if(scrollView != null) {
			scrollView.setOnGenericMotionListener(null);
		}

		if (container != null) {
			// Each audio and web-view child is cleared individually before removeAllViews() drops
			// them.
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) instanceof ContentAudio) {
					((ContentAudio) container.getChildAt(i)).clear();
				}
				else if (container.getChildAt(i) instanceof ContentWebView) {
					((ContentWebView) container.getChildAt(i)).clear();
				}
			}

			container.removeAllViews();
		}
	}

	public ButtonState getButtonState() {
		return buttonState;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While registered, the @Subscribe handlers receive events even when this page is off
		// screen, which is why onShowLessonMethodicEvent checks the visibility hint itself.
		ServiceBus.register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceBus.unregister(this);
	}
	@AfterViews
	public void afterViews() {
		afterViews = true;

		UiUtils.getStringResName(getContext(), "TestInfo." + infoTextKey);

		// The label starts as "next"; showHelp() and hideHelp() later swap the text without
		// rebinding the listener.
		doneButton.bind(getResources().getString(R.string.next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDoneButtonClick(v);
			}
		});
		doneButton.setEnableProgressBar(false);

		// Loading starts here only if the page is already visible and no delayed load was
		// scheduled; otherwise setUserVisibleHint() starts it when the page comes into view.
		if (!loadingStarted && getUserVisibleHint()) {
			startLoading();
		}
	}

	/**
	 * In the NEXT state, video is stopped before the activity moves to the next page. Otherwise
	 * hideHelp() runs, and it resets the state to NEXT when its fade-out ends.
	 */
	public void onDoneButtonClick(View view) {
		if (buttonState == ButtonState.NEXT) {
			stopAllVideo();
			getContentActivity().next();
		}
		else {
			hideHelp();
		}
	}

	/**
	 * Returns true at the first IMAGE asset, and false for an empty asset list.
	 */
	private boolean getHasImage() {
		for (ContentAssetModel contentAssetModel : contents.getAssets()) {
			if (contentAssetModel.getAssetType() == AssetType.IMAGE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * init() needs bind() to have run and the views to exist. contents is used without a null
	 * check. Items are collected in position order from 0 to getAllContentsSize() - 1, and for
	 * each position the text blocks come before the assets.
	 */
	public void init() {
		Log.d("CONTENT_TUTOR", "init");
		if(lessonDTO == null || scrollView == null){
			return;
		}
		afterInit = true;

		// The listener always returns false, so generic motion events continue to the scroll
		// view's default handling.
		scrollView.setOnGenericMotionListener(ContentContainer::ignoreMotionEvent);

		display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		hasVideo = false;
		boolean hasText = false;
		List<View> views = new ArrayList<>();

		getHasImage();

		// With a size of 3, text at positions 0 and 2, video at 1 and audio at 2, the list becomes
		// [t0], then [t0, frame], then [t0, frame, t2], then [audio, t0, frame, t2], and finally,
		// with the switcher prepended, [switcher, audio, t0, frame, t2].
		for (int i = 0; i < contents.getAllContentsSize(); i++) {
			for (ContentTextModel contentText : contents.getContents()) {
				if (i == contentText.getPosition()) {
					ContentWebView textView = ContentWebView_.build(getActivity());
					String formattedText = contentText.getText();

					// The opening translation paragraph becomes a span, and every "</p>" in the
					// text becomes "</span>", not only the one closing that paragraph.
					if (formattedText.contains("contentTranslation")) {
						formattedText = formattedText.replaceAll("<p id=\"contentTranslation\">", "<span id=\"contentTranslation\">");
						formattedText = formattedText.replaceAll("</p>", "</span>");
					}

					// Only the first text block gets the getExtraTitle() prefix.
					if (!hasText) {
						textView.bind("<div class=\"content\">" + getExtraTitle() + formattedText + "</div>");
						hasText = true;
					}
					else {
						textView.bind("<div class=\"content\">" + formattedText + "</div>");
					}

					views.add(textView);
				}
			}

			for (ContentAssetModel asset : contents.getAssets()) {
				if (i == asset.getPosition()) {
					if (asset.getAssetType() == AssetType.AUDIO) {
							hasAudio = true;

							contentAudio = ContentAudio_.build(getActivity());
							contentAudio.setStyle(ContentAudio.Style.CONTENT);
							contentAudio.bind(asset, getActivity(), pageId);
							contentAudio.setStartAudioListener(new ContentAudio.StartAudioListener() {
								@Override
								public boolean onStartAudio(View contentAudio) {
									stopAllVideo();
									return true;
								}
							});

							// Audio is inserted at index 0, so it sits above all text and video
							// whatever its position value.
							views.add(0, contentAudio);
					}
					else if (asset.getAssetType() == AssetType.VIDEO || asset.getAssetType() == AssetType.YOUTUBE) {
							hasVideo = true;

							Point size = new Point();
							XActivity contextActivity = (XActivity) getContext();
							contextActivity.getWindowManager().getDefaultDisplay().getSize(size);

							int width = size.x;
							// The height keeps a 16:9 ratio with the screen width; a width of 1080
							// gives 1080 / 16 * 9 = 607.5, which is truncated to 607.
							int height = (int) (width / 16d * 9d);

							youTubeFrameLayout = new FrameLayout(getContext());
							youTubeFrameLayout.setTag("sticky");
							youTubeFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
							views.add(youTubeFrameLayout);

							youTubePlayer = YouTubePlayer_.build(getContext());
							youTubeFrameLayout.addView(youTubePlayer);
							youTubePlayer.bind(asset);
							youTubePlayer.setListener(new YouTubePlayer.YouTubePlayerStateListener() {
								@Override
								public void onYouTubeVideoPlay(YouTubePlayer youTubePlayer) {
									if (contentAudio != null) {
										// audio and video must not play at the same time
										contentAudio.stopAudio();
									}
								}

								@Override
								public void onYouTubeVideoStop(YouTubePlayer youTubePlayer) {

								}

								@Override
								public boolean isYouTubePlaying(YouTubePlayer youTubePlayer) {
									// Returns true only while contentAudio exists and is playing;
									// the player's own playback state is not consulted.
									if ( contentAudio != null  && contentAudio.isPlaying()) {
										return true;
									}
									return false;
								}
							});
					}
				}
			}
		}

		// When both media are present, a switcher is placed at the very top, and its toggle
		// animates the heights of the video frame and the audio player in opposite directions.
		if(hasVideo && hasAudio){
			ContentVideoAudioSwitcher videoAudioSwitcher = ContentVideoAudioSwitcher_.build(getContext());
			videoAudioSwitcher.bind((button, isChecked) -> animateContentToggle(views, videoAudioSwitcher, button, isChecked));

			views.add(0,videoAudioSwitcher);
		}

		for (View v : views) {
			container.addView(v);

			if(hasVideo && hasAudio){
				if(v instanceof ContentAudio) {
					// The listener removes itself on its first call, so the audio height is
					// measured and collapsed only once.
					v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							XActivity.removeOnGlobalLayoutListener(v, this);

							// remember the audio player's height, then collapse it until the switcher shows it
							audioHeight = v.getMeasuredHeight();
							v.getLayoutParams().height = 0;
						}
					});
				}
			}

		}

		// Video pages get one title; otherwise a GRAMMAR lesson without audio gets a second, and
		// every other case gets a third. Only the branch without video checks getContext() for
		// null.
		if (hasVideo) {
			title.setText(getContext().getResources().getString(R.string.Test_video_and_text));
		}
		else {
			if (getContext() != null) {
				if (lessonDTO.getLessonType() != null && lessonDTO.getLessonType().equals(LessonType.GRAMMAR) && !hasAudio) {
					title.setText(getContext().getResources().getString(R.string.Test_video_and_text_without_video_without_audio));
				} else {
					title.setText(getContext().getResources().getString(R.string.Test_video_and_text_without_video));
				}
			}
		}

		/**
		 * The content is loading animated, but the header view has to be initialized a little bit later
		 * when the content is ready (width and height is also fixed).
		 */
		RunTask.statTask(400, new RunTask.SafeRunnable() {
			@Override
			public void safeRun() {
				initStickyHeader();
			}
		});
	}

	/**
	 * The offset is the container's top plus the child's top, in scroll-content coordinates; for
	 * example, a container top of 120 and a frame top of 300 give 420. With both media, the video
	 * frame is pinned, not the audio view.
	 */
	private void initStickyHeader() {
		if(hasVideo && !hasAudio){
			if(youTubeFrameLayout != null && scrollView != null) {
				int offsetFromContainerTop = container.getTop() + youTubeFrameLayout.getTop();
				scrollView.initHeaderView(youTubeFrameLayout, offsetFromContainerTop);
			}
		}else if(hasAudio && !hasVideo){
			if(contentAudio != null && scrollView != null) {
				int offsetFromContainerTop = container.getTop() + contentAudio.getTop();
				scrollView.initHeaderView(contentAudio, offsetFromContainerTop);
			}
		}else if(hasVideo && hasAudio){
			if(youTubeFrameLayout != null && scrollView != null) {
				int offsetFromContainerTop = container.getTop() + youTubeFrameLayout.getTop();
				scrollView.initHeaderView(youTubeFrameLayout, offsetFromContainerTop);
			}
		}
	}

	/**
	 * A null lesson type, like lesson types other than the four listed, gets an empty prefix.
	 */
	private String getExtraTitle() {
		if (lessonDTO.getLessonType() == null) {
			return "";
		}
		if(lessonDTO.getLessonType().equals(LessonType.LESSON) ||
				lessonDTO.getLessonType().equals(LessonType.DAILY) ||
				lessonDTO.getLessonType().equals(LessonType.BONUS_LESSON) ||
				lessonDTO.getLessonType().equals(LessonType.ONBOARDING_LESSON)) {
			return getResources().getString(R.string.lesson_content_transcript);
		}

		return "";
	}

	/**
	 * The host activity must be a ContentActivity, or the cast throws.
	 */
	protected ContentActivity getContentActivity() {
		return (ContentActivity) getActivity();
	}

	@UiThread
	public void startLoading() {
		init();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// The load is delayed by 400 ms, and only when the views exist and init() has not yet
		// passed its guard.
		if (isVisibleToUser && !afterInit &&  afterViews) {
			loadingStarted = true;
			RunTask.statTask(400, new RunTask.SafeRunnable() {
				@Override
				public void safeRun() {
					startLoading();
				}
			});
		}

		// When the page leaves view, every text block closes its open word dialogs.
		if (!isVisibleToUser && container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) instanceof ContentWebView) {
					((ContentWebView) container.getChildAt(i)).closeWordDialogs();
				}
			}
		}
	}

	@UiThread
	public void animateIn() {
		if (contentView == null) {
			return;
		}

		// Fading from the current alpha instead of 0 keeps a partly visible view from jumping
		// before it brightens over 500 ms.
		ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(contentView, "alpha", contentView.getAlpha() , 1);
		fadeAnimation.setDuration(500);

		fadeAnimation.setInterpolator(new DecelerateInterpolator());
		fadeAnimation.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// When the fade ends, the loading icon stops and the sticky header is recomputed,
				// now that the layout has settled.
				if (loadingIcon != null) {
					loadingIcon.stopAnimation();
				}

				initStickyHeader();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				loadingIcon.stopAnimation();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		fadeAnimation.start();
	}

	public void stopAllMedia() {
		stopAllAudio();
		stopAllVideo();
	}

	/**
	 * Stops every ContentAudio child, not just contentAudio. The container must exist, because it
	 * is used without a null check.
	 */
	public void stopAllAudio() {
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof ContentAudio) {
				((ContentAudio) container.getChildAt(i)).stopAudio();
			}
		}
	}

	public void stopAllVideo() {
		if(youTubePlayer != null) {
			youTubePlayer.stopVideo();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (youTubePlayer != null) {
			youTubePlayer.stopVideo();
		}
	}

	@Subscribe
	public void onShowLessonMethodicEvent(ShowLessonMethodicEvent event) {
		// Every registered page receives the event, so only the visible one reacts. An id of 0
		// means no such string resource exists, and then nothing is shown.
		if (getUserVisibleHint()) {
			int stringResName = UiUtils.getStringResName(getContext(), "TestInfo." + infoTextKey);
			if (stringResName != 0) {
				String stringResource = getResources().getString(stringResName);
				helpTextContainer.bind(TestHelpContainerView.TestHelpContainerType.METHODIC, Collections.singletonList(stringResource));
				showHelp();
			}
		}
	}

	/**
	 * The video is stopped whenever an expression popup opens.
	 */
	@Subscribe
	public void onExpressionPopupShownEvent(ExpressionPopupShownEvent event) {
		stopAllVideo();
	}

	/**
	 * Returns at once if help is already visible. Otherwise the container fades out, and only when
	 * that ends are the visibilities swapped, help faded in and the button switched to
	 * BACK_TO_LESSON; the share button hides immediately.
	 */
	public void showHelp() {
		if (helpTextContainer.getVisibility() == View.VISIBLE) {
			return;
		}

		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
		final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(helpTextContainer, "alpha", 0f, 1f);

		fadeOut.setDuration(FADE_DURATION);
		fadeIn.setDuration(FADE_DURATION);

		fadeOut.start();
		// The listener is added right after start(), which still works because the end callback
		// fires on a later frame.
		fadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				container.setVisibility(View.GONE);
				helpTextContainer.setVisibility(View.VISIBLE);

				fadeIn.start();
				buttonState = ButtonState.BACK_TO_LESSON;
				doneButton.setText(getResources().getString(R.string.Checker_back));
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		if(shareLessonContentButton != null) {
			shareLessonContentButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The mirror of showHelp() without its visibility guard: the help fades out, then the
	 * container returns, the button goes back to NEXT and the share button reappears at once.
	 */
	public void hideHelp() {
		ObjectAnimator fadeOut = ObjectAnimator.ofFloat(helpTextContainer, "alpha", 1f, 0f);
		final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(container, "alpha", 0f, 1f);

		fadeOut.setDuration(FADE_DURATION);
		fadeIn.setDuration(FADE_DURATION);

		fadeOut.start();
		fadeOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				container.setVisibility(View.VISIBLE);
				helpTextContainer.setVisibility(View.GONE);

				fadeIn.start();
				buttonState = ButtonState.NEXT;
				doneButton.setText(getResources().getString(R.string.next));
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		if(shareLessonContentButton != null) {
			shareLessonContentButton.setVisibility(View.VISIBLE);
		}
	}

	@UiThread
	public void showDoctorImages() {
		// The doctor fades in over 200 ms, and then the text container fades in while sliding up
		// from 40 px to 0 over the next 200 ms, 400 ms in all.
		AnimatorSet containerSet = new AnimatorSet();

		ObjectAnimator alpha1_0 = ObjectAnimator.ofFloat(doctor, "alpha", 0f, 1f);
		alpha1_0.setInterpolator(new LinearInterpolator());
		alpha1_0.setDuration(200);
		ObjectAnimator containerAlpha1 = ObjectAnimator.ofFloat(textContainer, "alpha", 0f, 1f);
		containerAlpha1.setInterpolator(new LinearInterpolator());
		containerAlpha1.setDuration(200);
		ObjectAnimator containerY1 = ObjectAnimator.ofFloat(textContainer, "translationY", 40f, 0f);
		containerY1.setInterpolator(new LinearInterpolator());
		containerY1.setDuration(200);

		containerSet.play(alpha1_0);
		containerSet.play(containerAlpha1).with(containerY1).after(alpha1_0);

		containerSet.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Both alphas are zeroed at the start, so neither view flashes at full opacity
				// before its own animator runs.
				doctor.setAlpha(0f);
				textContainer.setAlpha(0f);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});

		containerSet.start();
	}

	@Click(R.id.share_lesson_content_button)
	public void shareLessonContentClick() {
		// An analytics failure is swallowed, so sharing still goes ahead.
		try {
			analyticsManager.trackEvent(AnalyticsManager.CTAEvent.LESSON_SHARE_CONTENT);
		} catch (Exception e) {

		}
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// The share text embeds the user's invitation code, so app.getCurrentUser() must be non-null
		// here.
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact_share_message, app.getCurrentUser().getInvitationCode()));
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_lesson_content)));
	}

	// generic motion events on the scroll view are never consumed
	static boolean ignoreMotionEvent(View v, MotionEvent event) {
		boolean ignore;
		ignore = false;

		return ignore;
	}

	/**
	 * When the switch is checked, each FrameLayout in the list shrinks to 0 and each ContentAudio
	 * grows to audioHeight; when it is unchecked, the reverse happens. Each animation disables the
	 * switcher until it ends or is cancelled, so a toggle cannot start mid-animation.
	 */
	public void animateContentToggle(final List<View> viewList, final ContentVideoAudioSwitcher switcher, final CompoundButton videoAudioSwitch, boolean videoShown) {
		if(videoShown) {
			for (final View view : viewList) {
				if(view instanceof FrameLayout) {
					// The height is read just before collapsing because the reverse branch
					// restores from it; a frame of 607 px goes from 607 to 0 and later back from 0
					// to 607 over 500 ms each way.
					videoHeight = view.getMeasuredHeight();
					ValueAnimator animator = ValueAnimator.ofInt(videoHeight, 0);
					animator.addUpdateListener(valueAnimator -> {
						int height = (Integer) valueAnimator.getAnimatedValue();
						view.getLayoutParams().height = height;
						view.requestLayout();
					});
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							switcher.setEnabled(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					animator.setDuration(500);
					animator.start();
				}

				if(view instanceof ContentAudio) {
					ValueAnimator animator = ValueAnimator.ofInt(0, audioHeight);
					animator.addUpdateListener(valueAnimator -> {
						int height = (Integer) valueAnimator.getAnimatedValue();
						view.getLayoutParams().height = height;
						view.requestLayout();
					});
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							switcher.setEnabled(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					animator.setDuration(500);
					animator.start();
				}
			}
		}else {
			for (final View view : viewList) {
				if(view instanceof FrameLayout) {
					// If this branch runs before any collapse, videoHeight is still 0 and the
					// frame stays at 0.
					ValueAnimator animator = ValueAnimator.ofInt(0, videoHeight);
					animator.addUpdateListener(valueAnimator -> {
						int height = (Integer) valueAnimator.getAnimatedValue();
						view.getLayoutParams().height = height;
						view.requestLayout();
					});
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							switcher.setEnabled(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					animator.setDuration(500);
					animator.start();
				}

				if(view instanceof ContentAudio) {
					ValueAnimator animator = ValueAnimator.ofInt(audioHeight, 0);
					animator.addUpdateListener(valueAnimator -> {
						int height = (Integer) valueAnimator.getAnimatedValue();
						view.getLayoutParams().height = height;
						view.requestLayout();
					});
					animator.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
							switcher.setEnabled(false);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
							switcher.setEnabled(true);
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					});
					animator.setDuration(500);
					animator.start();
				}
			}
		}
	}
}
