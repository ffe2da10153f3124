/*
 * Shows the image from the imgUrl argument in previewImage once the views are bound, and closing
 * hands the click to the activity's back handling.
 */
package com.application.xeropan.fragments;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.application.xeropan.R;
import com.application.xeropan.chat.view.ChatImageLoader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * A picture of the chat shown full screen over the conversation; back or the close icon removes
 * it.
 */
@EFragment(R.layout.fragment_chat_image_preview)
public class ChatImagePreviewFragment extends Fragment {

    @FragmentArg
    String imgUrl;

    @ViewById
    ImageView previewImage;

    @AfterViews
    void init() {
        // imgUrl is passed on as is, including null when no argument was given.
        ChatImageLoader.load(previewImage, imgUrl);
    }

    @Click(R.id.previewCloseIcon)
    void closeClicked() {
        // A detached fragment has no activity, so a late click then does nothing.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
