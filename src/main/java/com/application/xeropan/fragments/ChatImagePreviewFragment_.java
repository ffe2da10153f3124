/*
 * During onCreate it registers as a view listener on its own notifier and copies the imgUrl
 * argument before the base onCreate runs. After onViewCreated it binds previewImage and the close
 * icon's click inside the stored root and then calls init(), so the image load finds the view
 * already bound. onDestroyView clears the root and the image field.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the image URL argument and binds the views of ChatImagePreviewFragment.
 * Create it through builder().
 */
public final class ChatImagePreviewFragment_ extends ChatImagePreviewFragment implements HasViews, OnViewChangedListener {
    /**
     * Key read in onCreate and written by the builder's imgUrl(...); the two must match.
     */
    public static final String IMG_URL_ARG = "imgUrl";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle args_ = getArguments();
        // A missing argument leaves imgUrl null, and init() passes that null on to the image
        // loader.
        if (args_ != null && args_.containsKey(IMG_URL_ARG)) {
            imgUrl = args_.getString(IMG_URL_ARG);
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_chat_image_preview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null until the next onCreateView.
        contentView_ = null;
        previewImage = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        previewImage = hasViews.internalFindViewById(R.id.previewImage);
        // The close icon is looked up only to attach its listener and is not kept in a field;
        // without that id no listener is set and only back closes the preview.
        View view_previewCloseIcon = hasViews.internalFindViewById(R.id.previewCloseIcon);
        if (view_previewCloseIcon != null) {
            view_previewCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChatImagePreviewFragment_.this.closeClicked();
                }
            });
        }
        // Called last, after the bindings, since it loads into previewImage.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ChatImagePreviewFragment> {

        @Override
        public ChatImagePreviewFragment build() {
            // build creates the subclass, so the argument copy and view binding take place; the
            // arguments are the ones filled by imgUrl(...).
            ChatImagePreviewFragment_ fragment_ = new ChatImagePreviewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ imgUrl(String imgUrl) {
            args.putString(IMG_URL_ARG, imgUrl);
            return this;
        }
    }
}
