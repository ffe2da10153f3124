/*
 * Fills the progress page from a ProfileDTO: a level and XP line, the active and passive word
 * counts, and one inflated row per skill. bind stores the profile and draws it when the views
 * exist; otherwise init draws it after view binding, and either way the parent is told page 0 is
 * ready. After drawing, a login child fragment may be placed in the login container.
 * refreshMyResults redraws from other results without storing them.
 */
package com.application.xeropan.profile.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.R;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.fragments.UxProfileLoginFragment;
import com.application.xeropan.fragments.UxProfileLoginFragment_;
import com.application.xeropan.models.dto.LevelDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.SkillPointDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.profile.controller.ProfilePageProvider;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * The profile's progress page: level and XP, the learned words (active and passive) and the five
 * skills. On the own profile of a user who has not logged in, a login panel follows. A profile
 * that arrives before the views exist is shown once they do.
 */
@EFragment(R.layout.fragment_my_progress)
public class MyProgressFragment extends XFragment {

    /**
     * The progress page is the profile's first page.
     */
    private static final int PAGE_INDEX = 0;
    /**
     * Tag of the login panel in the child fragment manager.
     */
    private static final String LOGIN_FRAGMENT_TAG = "my_progress_login_fragment";
    /**
     * The order must match the skill array built in showUser, where index i pairs a name with a
     * level.
     */
    private static final int[] SKILL_NAMES = {
            R.string.skill_writing, R.string.skill_reading, R.string.skill_speaking,
            R.string.skill_listening, R.string.skill_vocabulary
    };

    @ViewById
    protected TextView levelText, activeWordsCount, passiveWordsCount;
    @ViewById
    protected LinearLayout skillsContainer;
    @ViewById
    protected FrameLayout loginContainer;

    protected ProfileDTO profile;
    /**
     * Must be set before the profile is drawn, or the login panel may be added for a friend's
     * profile.
     */
    protected boolean isFriendProfile;
    protected UxProfileLoginFragment loginFragment;
    private ProfilePageProvider listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ProfilePageProvider) {
            listener = (ProfilePageProvider) getParentFragment();
        }
    }

    @AfterViews
    void init() {
        if (profile != null) {
            showUser(profile.getUser());
            addLoginIfNeeded();
        }
    }

    public void setFriendProfile(boolean friendProfile) {
        isFriendProfile = friendProfile;
    }

    /**
     * Shows the profile and tells the profile screen the page is ready.
     */
    @UiThread
    public void bind(ProfileDTO profile) {
        this.profile = profile;
        // levelText is null until view binding; in that case the stored profile is drawn by init.
        if (isAdded() && levelText != null) {
            showUser(profile.getUser());
            addLoginIfNeeded();
        }
        if (listener != null) {
            listener.viewBindingFinished(PAGE_INDEX);
        }
    }

    /**
     * Fresh results (words and skills) for the profile already shown.
     */
    @UiThread
    public void refreshMyResults(ProfileDTO results) {
        // The results are not stored, so if the views are rebuilt, init draws the profile given to
        // bind again.
        if (results != null && results.getUser() != null && isAdded() && levelText != null) {
            showUser(results.getUser());
        }
    }

    /**
     * Null until the login panel has been added.
     */
    public UxProfileLoginFragment getLoginFragment() {
        return loginFragment;
    }

    private void showUser(UserDTO user) {
        if (user == null) {
            return;
        }
        LevelDTO level = user.getLevel();
        // A missing level shows as level 0 with 0 XP.
        levelText.setText(getString(R.string.profile_level_and_xp, level != null ? level.getLevel() : 0, level != null ? level.getPoints() : 0));
        activeWordsCount.setText(String.valueOf(user.getActiveExpressionsCount()));
        passiveWordsCount.setText(String.valueOf(user.getPassiveExpressionsCount()));

        // Cleared before the skills check, so a user without skill points ends up with no skill
        // rows.
        skillsContainer.removeAllViews();
        SkillPointDTO skills = user.getSkillPoint();
        if (skills == null) {
            return;
        }
        LevelDTO[] skillLevels = {skills.getWriting(), skills.getReading(), skills.getSpeaking(), skills.getListening(), skills.getVocabulary()};
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < skillLevels.length; i++) {
            // Inflated with the container as parent for its layout params but not attached;
            // addView attaches it below.
            View row = inflater.inflate(R.layout.item_profile_skill, skillsContainer, false);
            LevelDTO skill = skillLevels[i];
            ((TextView) row.findViewById(R.id.skillName)).setText(SKILL_NAMES[i]);
            ((TextView) row.findViewById(R.id.skillLevel)).setText(getString(R.string.profile_skill_level, skill != null ? skill.getLevel() : 0));
            ((ProgressBar) row.findViewById(R.id.skillProgress)).setProgress(skill != null ? skill.getPercentage() : 0);
            skillsContainer.addView(row);
        }
    }

    /**
     * Only the own profile of a user who still has to log in gets the login panel, and only once.
     */
    private void addLoginIfNeeded() {
        // A null current user also means no panel; the field check keeps it to one panel per
        // fragment instance.
        if (isFriendProfile || loginFragment != null || app.getCurrentUser() == null || !app.getCurrentUser().shouldDisplayAuth()) {
            return;
        }
        loginFragment = UxProfileLoginFragment_.builder().closeByLoginAttempt(false).build();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace swaps out whatever sits in the container; commit is asynchronous, so the child
        // is attached later while the container is shown at once.
        transaction.replace(loginContainer.getId(), loginFragment, LOGIN_FRAGMENT_TAG);
        transaction.commit();
        loginContainer.setVisibility(View.VISIBLE);
    }
}
