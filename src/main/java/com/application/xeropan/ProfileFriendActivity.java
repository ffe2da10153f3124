package com.application.xeropan;

import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.fragments.ProfileFragment_;
import com.application.xeropan.models.dto.UserDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Another user's profile: a ProfileFragment for that user (its progress page and a follow button
 * in its title bar) in a full-screen container.
 */
@EActivity
public class ProfileFriendActivity extends XActivity {

    /**
     * Where the profile was opened from. It travels with the follow events the profile posts, so
     * the opening screen can tell the events meant for its own list apart.
     */
    public enum OpenFrom {
        NOT_LEAGUE,
        LEAGUE,
        CONTACT_ACTIVITY,
        NOTIFICATIONS
    }

    @Extra
    protected UserDTO userDTO;
    /**
     * The user's row in the opening list; -1 when the profile does not come from a list.
     */
    @Extra
    protected int position = -1;
    @Extra
    protected OpenFrom openFrom = OpenFrom.NOT_LEAGUE;

    @ViewById
    protected FrameLayout fContainer;

    /**
     * Runs after every setContentView; the profile is added only once, so a recreated activity
     * keeps the fragment the system restored.
     */
    @AfterViews
    protected void init() {
        if (userDTO == null || getSupportFragmentManager().findFragmentById(R.id.fContainer) != null) {
            return;
        }
        ProfileFragment profileFragment = ProfileFragment_.builder()
                .userId(userDTO.getId())
                .user(userDTO)
                .friendPositionInList(position)
                .openFrom(openFrom)
                .build();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fContainer.getId(), profileFragment);
        transaction.commit();
    }
}
