/*
 * Subclass of TestFragment that injects the correct-answer titles, its "test" argument, the
 * application and the audio manager before the base onCreate runs, and calls initBase once its
 * view is created. It keeps the created view so internalFindViewById can search it, and queues the
 * two correction-popup methods on the main thread. FragmentBuilder_ creates it with its argument.
 */
package com.application.xeropan.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.tests.TestDTO;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TestFragment_ extends TestFragment
    implements HasViews, OnViewChangedListener {

  public static final String TEST_ARG = "test";

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is installed only while init_ registers the listener, which ties
    // onViewChanged to this instance; the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  private void init_(Bundle savedInstanceState) {
    // Needs an attached activity, which the fragment has by the time onCreate runs.
    correctAnswerTitles = getActivity().getResources().getStringArray(R.array.test_correction_popup_view_right_answers);
    injectFragmentArguments_();
    app = XeropanApplication_.getInstance();
    audioManager = XAudioManager_.getInstance_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    // Returns null before onCreateView and after onDestroyView.
    if (view == null) {
      return null;
    }
    return (T) view.findViewById(id);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Runs after every onViewCreated, so it runs again each time the view is recreated.
    initBase();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  private void injectFragmentArguments_() {
    Bundle args = getArguments();
    if (args != null) {
      // The literal matches TEST_ARG. With no arguments or no such key, the field is left as it
      // is.
      if (args.containsKey("test")) {
        test = (TestDTO) args.getSerializable("test");
      }
    }
  }

  @Override
  public void hideCorrectAnswerPopup() {
    // Posted to the main thread with no delay, so callers on any thread can hide the popup; the
    // base method runs later rather than inline.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TestFragment_.super.hideCorrectAnswerPopup();
      }
    }, 0L);
  }

  @Override
  public void showCorrectAnswerPopup(final boolean hasMistakes) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        TestFragment_.super.showCorrectAnswerPopup(hasMistakes);
      }
    }, 0L);
  }

  public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, TestFragment> {

    public FragmentBuilder_ test(TestDTO test) {
      args.putSerializable(TEST_ARG, test);
      return this;
    }

    @Override
    public TestFragment build() {
      // Always returns this subclass, so the injection above runs for the built fragment.
      TestFragment_ fragment_ = new TestFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
