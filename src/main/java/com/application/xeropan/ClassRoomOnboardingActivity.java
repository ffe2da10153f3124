package com.application.xeropan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.classroom.fragment.ClassRoomNameChooserFragment_;
import com.application.xeropan.classroom.fragment.InterestChooserFragment;
import com.application.xeropan.classroom.fragment.InterestChooserFragment_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.core.XActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * The class onboarding after a join by code: first the name chooser, which joins the class
 * (ClassRoomNameChooserFragment), then the favourite-topic chooser (InterestChooserFragment),
 * which closes the screen when the topics are sent or skipped. Start it with
 * ClassRoomOnboardingActivity_.intent(context).classRoom(classRoom)[.joined(true)].start().
 */
@EActivity(R.layout.activity_classroom_onboarding)
public class ClassRoomOnboardingActivity extends XActivity {

    @Extra
    protected ClassRoom classRoom;

    /**
     * True when the student has already joined the class (the join dialog did it): the onboarding
     * starts with the topic chooser.
     */
    @Extra
    protected boolean joined;

    @AfterViews
    void init() {
        setStatusBarColor(R.color.ux_general_blue);
        if (getSupportFragmentManager().findFragmentById(R.id.onboardingFragmentContainer) == null) {
            if (joined) {
                showInterestChooser();
            } else {
                showFragment(ClassRoomNameChooserFragment_.builder().classroom(classRoom).build());
            }
        }
    }

    /**
     * The class the student joins (the name chooser's classroom).
     */
    public ClassRoom getClassRoom() {
        return classRoom;
    }

    /**
     * The second step, called by the name chooser once the student has joined.
     */
    public void showInterestChooser() {
        if (isFinishing() || getSupportFragmentManager().findFragmentById(R.id.onboardingFragmentContainer) instanceof InterestChooserFragment) {
            return;
        }
        showFragment(InterestChooserFragment_.builder().build());
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.skills_fade_in, R.anim.skills_fade_out);
        transaction.replace(R.id.onboardingFragmentContainer, fragment);
        transaction.commitAllowingStateLoss();
    }
}
