package com.application.xeropan.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.interfaces.SearchInTitleListener;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.ux.dropdown.DropDownHelper;
import com.application.xeropan.ux.dropdown.DropDownHelper_;
import com.application.xeropan.ux.dropdown.model.DropDownModel;

import java.util.List;

/**
 * The title bar at the top of a screen: a back button, the title, the user's coins and optional
 * settings, share, info and follow buttons. Screens embed it as a fragment (id titleBar) and set
 * it up with init.
 */
public class TitleBar extends Fragment {

    /**
     * Told when the follow button of a friend's profile is pressed.
     */
    public interface FriendButtonListener {
        void addFriendPushed();

        void removeFriendPushed();
    }

    private RelativeLayout titleBarRoot;
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout coinContainer;
    private TextView coinText;
    private ImageView settingsIcon;
    private ImageView shareIcon;
    private ImageView infoIcon;
    private TextView friendButton;
    private View shadow;

    private Activity activity;
    private boolean upAndDownTransition;
    private boolean friendFollowed;
    private FriendButtonListener friendButtonListener;
    private SearchInTitleListener searchListener;
    private ImageView searchIcon;
    private EditText searchField;
    private boolean searchOpen;
    private boolean searchTextResetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title_bar, container, false);
        titleBarRoot = view.findViewById(R.id.titleBarRoot);
        backButton = view.findViewById(R.id.titleBarBackButton);
        titleText = view.findViewById(R.id.titleBarTitle);
        coinContainer = view.findViewById(R.id.titleBarCoinContainer);
        coinText = view.findViewById(R.id.titleBarCoinText);
        settingsIcon = view.findViewById(R.id.titleBarSettingsIcon);
        shareIcon = view.findViewById(R.id.titleBarShareIcon);
        infoIcon = view.findViewById(R.id.titleBarInfoIcon);
        friendButton = view.findViewById(R.id.titleBarFriendButton);
        shadow = view.findViewById(R.id.titleBarShadow);
        return view;
    }

    /**
     * Shows the title and the user's coins; the back button closes the activity.
     */
    public void init(Activity activity, String title) {
        this.activity = activity;
        titleText.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        UserDTO user = activity != null && activity.getApplication() instanceof XeropanApplication
                ? ((XeropanApplication) activity.getApplication()).getCurrentUser() : null;
        coinText.setText(String.valueOf(user != null ? user.getVirtualCash() : 0));
    }

    /**
     * Like init, with a menu behind the settings icon (shown): tapping it opens the items in a
     * drop-down under the icon; the chosen item goes to the listener.
     */
    public void init(final Activity activity, String title, final List<DropDownModel> menuItems, final DropDownHelper.OnItemClicked listener) {
        init(activity, title);
        settingsIcon.setVisibility(View.VISIBLE);
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DropDownHelper_.getInstance_(activity).showPopup(activity, settingsIcon, menuItems, listener, null);
            }
        });
    }

    /**
     * Like init, with a search icon in the bar: it opens a search field in place of the title
     * (listener.searchOpened()); typing calls listener.search(text), emptying the field
     * listener.searchTextCleared(); the icon (now a close icon) closes the search again
     * (closeAndResetSearch).
     */
    public void init(Activity activity, String title, SearchInTitleListener listener) {
        init(activity, title);
        searchListener = listener;
        if (searchIcon == null) {
            addSearchViews();
        }
        searchIcon.setVisibility(View.VISIBLE);
    }

    private void addSearchViews() {
        Activity context = getActivity();
        LinearLayout rightIcons = titleBarRoot.findViewById(R.id.titleBarRightIcons);
        searchIcon = new ImageView(context);
        searchIcon.setId(R.id.titleBarSearchIcon);
        int iconSize = Math.round(40 * getResources().getDisplayMetrics().density);
        int iconPadding = Math.round(8 * getResources().getDisplayMetrics().density);
        searchIcon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        searchIcon.setImageResource(R.drawable.title_bar_search);
        rightIcons.addView(searchIcon, 0, new LinearLayout.LayoutParams(iconSize, iconSize));
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchOpen) {
                    closeAndResetSearch(true);
                } else {
                    openSearch();
                }
            }
        });

        searchField = new EditText(context);
        searchField.setId(R.id.titleBarSearchField);
        searchField.setSingleLine(true);
        searchField.setHint(R.string.title_bar_search_hint);
        searchField.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.titleBarBackButton);
        params.addRule(RelativeLayout.LEFT_OF, R.id.titleBarRightIcons);
        titleBarRoot.addView(searchField, params);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (searchTextResetting || searchListener == null) {
                    return;
                }
                if (text.length() > 0) {
                    searchListener.search(text.toString());
                } else {
                    searchListener.searchTextCleared();
                }
            }
        });
    }

    private void openSearch() {
        searchOpen = true;
        titleText.setVisibility(View.INVISIBLE);
        searchField.setVisibility(View.VISIBLE);
        searchField.requestFocus();
        searchIcon.setImageResource(R.drawable.title_bar_search_close);
        if (searchListener != null) {
            searchListener.searchOpened();
        }
    }

    /**
     * Closes the search field, clears its text and shows the title again; the listener is told
     * (searchTextCleared, searchClosed) and asked to hide the keyboard. withAnimation fades the
     * title back in.
     */
    public void closeAndResetSearch(boolean withAnimation) {
        if (searchField == null) {
            return;
        }
        searchTextResetting = true;
        searchField.setText("");
        searchTextResetting = false;
        searchField.setVisibility(View.GONE);
        searchIcon.setImageResource(R.drawable.title_bar_search);
        if (withAnimation) {
            titleText.setAlpha(0f);
            titleText.setVisibility(View.VISIBLE);
            titleText.animate().alpha(1f).setDuration(200).start();
        } else {
            titleText.setVisibility(View.VISIBLE);
        }
        searchOpen = false;
        if (searchListener != null) {
            searchListener.searchTextCleared();
            searchListener.searchClosed();
            searchListener.hideSearchKeyboard();
        }
    }

    /**
     * Like init, with an info button that runs the listener.
     */
    public void withInfoIcon(Activity activity, String title, View.OnClickListener infoListener) {
        init(activity, title);
        infoIcon.setVisibility(View.VISIBLE);
        infoIcon.setOnClickListener(infoListener);
    }

    /**
     * When set, closing the activity from the back button slides it down instead of sideways.
     */
    public void setUpAndDownTransition(boolean upAndDownTransition) {
        this.upAndDownTransition = upAndDownTransition;
    }

    private void closeActivity() {
        if (activity != null) {
            activity.finish();
            if (upAndDownTransition) {
                activity.overridePendingTransition(R.anim.title_bar_stay, R.anim.title_bar_slide_down_out);
            }
        }
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void addLeftGravityToTitle() {
        titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void hideCoin() {
        coinContainer.setVisibility(View.GONE);
    }

    public void setBackIcon(int drawableRes) {
        backButton.setImageResource(drawableRes);
    }

    public void setBackListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }

    public void setSettingsListener(View.OnClickListener listener) {
        settingsIcon.setOnClickListener(listener);
    }

    public void setSettingsVisibility(boolean visible) {
        settingsIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isSettingsIconVisible() {
        return settingsIcon.getVisibility() == View.VISIBLE;
    }

    public void setSettingsIconResource(int drawableRes) {
        settingsIcon.setImageResource(drawableRes);
        settingsIcon.setVisibility(View.VISIBLE);
    }

    public void showShareOption(View.OnClickListener listener) {
        shareIcon.setVisibility(View.VISIBLE);
        shareIcon.setOnClickListener(listener);
    }

    public void showShadow() {
        shadow.setVisibility(View.VISIBLE);
    }

    public void hideShadow() {
        shadow.setVisibility(View.GONE);
    }

    /**
     * true makes the shadow invisible while keeping its space; false shows it.
     */
    public void setShadowInvisible(boolean invisible) {
        shadow.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Colours of the bar and of its title, as colour resources.
     */
    public void customizeToolbar(int backgroundColorRes, int textColorRes) {
        titleBarRoot.setBackgroundColor(getResources().getColor(backgroundColorRes));
        titleText.setTextColor(getResources().getColor(textColorRes));
        coinText.setTextColor(getResources().getColor(textColorRes));
    }

    /**
     * The bar's colour, as a colour resource.
     */
    public void setBackgroundColor(int colorRes) {
        titleBarRoot.setBackgroundColor(getResources().getColor(colorRes));
    }

    public void setBackground(Drawable drawable) {
        titleBarRoot.setBackground(drawable);
    }

    /**
     * Shows the follow button of a friend's profile in the given state.
     */
    public void showFriendButton(boolean followed) {
        friendFollowed = followed;
        friendButton.setVisibility(View.VISIBLE);
        friendButton.setText(followed ? R.string.title_bar_unfollow : R.string.title_bar_follow);
    }

    /**
     * Each press switches the follow state and tells the listener which way it went.
     */
    public void listenToFriendButton(FriendButtonListener listener) {
        friendButtonListener = listener;
        friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friendButtonListener == null) {
                    return;
                }
                if (friendFollowed) {
                    friendButtonListener.removeFriendPushed();
                } else {
                    friendButtonListener.addFriendPushed();
                }
                showFriendButton(!friendFollowed);
            }
        });
    }

    /**
     * Drops every click listener, so the bar no longer keeps its screen alive.
     */
    public void removeListenerrs() {
        backButton.setOnClickListener(null);
        settingsIcon.setOnClickListener(null);
        shareIcon.setOnClickListener(null);
        infoIcon.setOnClickListener(null);
        friendButton.setOnClickListener(null);
        friendButtonListener = null;
        if (searchIcon != null) {
            searchIcon.setOnClickListener(null);
        }
        searchListener = null;
        activity = null;
    }
}
