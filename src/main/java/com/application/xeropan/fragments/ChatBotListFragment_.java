/*
 * Wraps ChatBotListFragment with the setup its lifecycle needs. onCreate registers this instance
 * as a view listener and fills level and dataProvider before the base onCreate runs. onCreateView
 * keeps the returned root in contentView_, and onViewCreated then notifies, so onViewChanged looks
 * up the two views inside that root and only afterwards calls init(). onDestroyView drops the root
 * and both view fields, so lookups between that and the next onCreateView return null.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.modules.ChatBotGroupDataProvider_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the level argument, injects the shared data provider and binds the views of
 * ChatBotListFragment. Create it through builder() (or by class with a "level" argument, as the
 * tab adapter does).
 */
public final class ChatBotListFragment_ extends ChatBotListFragment implements HasViews, OnViewChangedListener {
    /**
     * Bundle key shared by the builder's level(...) and init_; both must use the same string or
     * the value written is never read back.
     */
    public static final String LEVEL_ARG = "level";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making the instance's own notifier current lets registerOnViewChangedListener in init_
        // attach to it; the previous one is put back afterwards, and init_ runs before
        // super.onCreate so level and dataProvider are already set there.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        Bundle args_ = getArguments();
        // Without the key, level keeps its current value instead of being overwritten with the 0
        // that getInt returns for a missing key.
        if (args_ != null && args_.containsKey(LEVEL_ARG)) {
            level = args_.getInt(LEVEL_ARG);
        }
        dataProvider = ChatBotGroupDataProvider_.getInstance_(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the fixed layout when the superclass gives no view;
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_chat_bot_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        chatBotRecyclerView = null;
        chatBotListEmpty = null;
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
        // Both views are bound before init() runs so init can use them; either is null if the
        // layout lacks that id.
        chatBotRecyclerView = hasViews.internalFindViewById(R.id.chatBotRecyclerView);
        chatBotListEmpty = hasViews.internalFindViewById(R.id.chatBotListEmpty);
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ChatBotListFragment> {

        @Override
        public ChatBotListFragment build() {
            ChatBotListFragment_ fragment_ = new ChatBotListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ level(int level) {
            args.putInt(LEVEL_ARG, level);
            return this;
        }
    }
}
