package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * A row of the picture source dialog: an icon and a title. The row's index (0, 1, 2) is its item
 * id, which the dialog reports when the row is tapped.
 */
public class DialogSelectProfileImageItemView extends LinearLayout {

    private static final int[] PROFILE_IMAGE_TITLES = {
            R.string.select_profile_image_camera,
            R.string.select_profile_image_gallery,
            R.string.select_profile_image_default
    };
    private static final int[] FILE_SOURCE_TITLES = {
            R.string.select_file_source_camera,
            R.string.select_file_source_gallery,
            R.string.select_file_source_files
    };
    private static final int[] ICONS = {
            R.drawable.select_image_source_camera,
            R.drawable.select_image_source_gallery,
            R.drawable.select_image_source_other
    };

    private ImageView icon;
    private TextView title;
    private int itemId;

    public DialogSelectProfileImageItemView(Context context) {
        this(context, null);
    }

    public DialogSelectProfileImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_dialog_select_profile_image_item, this, true);
        icon = findViewById(R.id.selectImageItemIcon);
        title = findViewById(R.id.selectImageItemTitle);
    }

    /**
     * The profile picture's sources: camera, gallery, default picture.
     */
    public void bind(int index) {
        bind(index, PROFILE_IMAGE_TITLES);
    }

    /**
     * The sources of a file sent in a message: camera, gallery, files.
     */
    public void bindForMessageFileChooserSource(int index) {
        bind(index, FILE_SOURCE_TITLES);
    }

    private void bind(int index, int[] titles) {
        itemId = index;
        title.setText(titles[index]);
        icon.setImageResource(ICONS[index]);
    }

    public int getItemId() {
        return itemId;
    }
}
