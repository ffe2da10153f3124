package com.application.xeropan;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.fragments.LibraryFragment_;
import com.application.xeropan.fragments.NotificationsFragment;
import com.application.xeropan.fragments.NotificationsFragment_;
import com.application.xeropan.fragments.ProfileFragment_;
import com.application.xeropan.fragments.UxShopFragment_;
import com.application.xeropan.game.models.HudVM;
import com.application.xeropan.models.dto.UserDTO;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Developer screen that hosts one of the app's page fragments on its own, chosen by the
 * fragmentType extra (the profile shows userDTO's profile, or the own profile without it). hudVM
 * is only carried along.
 */
@EActivity(R.layout.activity_fragment_container)
public class FragmentActivityDEV extends XActivity {

    /**
     * The fragments this screen can host.
     */
    public enum FragmentType {
        PROFILE,
        LIBRARY,
        NOTIFICATIONS,
        SHOP
    }

    @Extra
    FragmentType fragmentType;
    @Extra
    HudVM hudVM;
    @Extra
    UserDTO userDTO;

    @ViewById
    FrameLayout fragmentContainer;

    @AfterViews
    void init() {
        if (fragmentType == null || getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null) {
            return;
        }
        final Fragment fragment = createFragment(fragmentType);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        // Once its views are there the page loads, as the hub's pages do; a friend's profile
        // loads in its own init, so it asks only once.
        fragmentContainer.post(() -> {
            if (userDTO == null || fragmentType != FragmentType.PROFILE) {
                ((XFragment) fragment).startBinding();
            }
            if (fragment instanceof NotificationsFragment) {
                ((NotificationsFragment) fragment).bind();
            }
        });
    }

    private Fragment createFragment(FragmentType type) {
        switch (type) {
            case LIBRARY:
                return LibraryFragment_.builder().build();
            case NOTIFICATIONS:
                return NotificationsFragment_.builder().build();
            case SHOP:
                return UxShopFragment_.builder().build();
            case PROFILE:
            default:
                if (userDTO != null) {
                    return ProfileFragment_.builder().userId(userDTO.getId()).user(userDTO).build();
                }
                return ProfileFragment_.builder().build();
        }
    }
}
