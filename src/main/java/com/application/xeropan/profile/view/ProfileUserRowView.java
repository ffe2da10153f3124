/*
 * Builds one row by inflating its layout into itself, then fills it per user with bind, which can
 * be called again to reuse the row.
 */
package com.application.xeropan.profile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.views.UxProfileImage;

/**
 * A user in a profile list (friends, league, classmates): an optional rank, the picture, the name
 * and a detail line.
 */
public class ProfileUserRowView extends LinearLayout {

    private TextView rank;
    private UxProfileImage image;
    private TextView name;
    private TextView detail;

    public ProfileUserRowView(Context context) {
        this(context, null);
    }

    public ProfileUserRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Attaching to this makes the layout's views children of the row; the four lookups below
        // rely on those ids being in that layout.
        LayoutInflater.from(context).inflate(R.layout.view_profile_user_row, this, true);
        rank = findViewById(R.id.userRowRank);
        image = findViewById(R.id.userRowImage);
        name = findViewById(R.id.userRowName);
        detail = findViewById(R.id.userRowDetail);
    }

    /**
     * rankNumber 0 hides the rank; a null detail hides the detail line.
     */
    public void bind(UserDTO user, int rankNumber, String detailText) {
        // Only positive numbers show the rank, so 0 or -1 both hide it; the text is still set
        // either way.
        rank.setVisibility(rankNumber > 0 ? View.VISIBLE : View.GONE);
        rank.setText(String.valueOf(rankNumber));
        // user must not be null, since its getters are called without a check.
        image.bind(user.getProfileImageUrl());
        name.setText(user.getName() != null ? user.getName() : "");
        detail.setVisibility(detailText != null ? View.VISIBLE : View.GONE);
        detail.setText(detailText);
    }
}
