/*
 * Builds the page list for the current mode in bind and hands the pages to a
 * FragmentStatePagerAdapter whose page fragments get only resource ids as arguments. bind also
 * adds one dot per page, and a page change listener retints the dots. Automatic swiping runs on a
 * main-thread Handler: the task moves to the next page, wrapping to the first, and reposts itself
 * every interval until it is stopped. setMode affects only the next bind.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.application.xeropan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages presenting what PRO gives, with dots showing the current page. The pages can swipe on by
 * themselves. The timer mode adds a first page about the free daily time limit going away.
 */
public class ProFunctionsViewPager extends LinearLayout {

    /**
     * The timer mode adds the no-time-limit page in front.
     */
    public enum Mode {
        ON_BOARDING,
        ON_BOARDING_WITH_TIMER
    }

    /**
     * One page: its picture, title and text.
     */
    private enum ProFunction {
        NO_TIME_LIMIT(R.drawable.pro_function_no_time_limit, R.string.pro_function_no_time_limit_title, R.string.pro_function_no_time_limit_text),
        ALL_ISLANDS(R.drawable.pro_function_all_islands, R.string.pro_function_all_islands_title, R.string.pro_function_all_islands_text),
        CHATBOTS(R.drawable.pro_function_chatbots, R.string.pro_function_chatbots_title, R.string.pro_function_chatbots_text),
        NO_ADS(R.drawable.pro_function_no_ads, R.string.pro_function_no_ads_title, R.string.pro_function_no_ads_text);

        /**
         * Resource ids for the page's image, title and text.
         */
        final int imageRes;
        final int titleRes;
        final int textRes;

        ProFunction(int imageRes, int titleRes, int textRes) {
            this.imageRes = imageRes;
            this.titleRes = titleRes;
            this.textRes = textRes;
        }
    }

    /**
     * Milliseconds between automatic page moves.
     */
    private static final int AUTO_SWIPE_INTERVAL = 3000;

    private ViewPager pager;
    private LinearLayout indicator;
    private Mode mode = Mode.ON_BOARDING;
    /**
     * Shared by the adapter and the auto-swipe task; bind clears and refills it.
     */
    private final List<ProFunction> pages = new ArrayList<>();
    private int selectedColor;
    private int unselectedColor;
    /**
     * Main looper, so the task runs on the UI thread, where the pager may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoSwipe;

    private final Runnable autoSwipeTask = new Runnable() {
        @Override
        public void run() {
            // Stops reposting when auto-swipe is off, there is no adapter or there is only one
            // page. With 3 pages and the current page at 2, (2 + 1) % 3 = 0 wraps back to the
            // first page.
            if (autoSwipe && pager.getAdapter() != null && pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size(), true);
                handler.postDelayed(this, AUTO_SWIPE_INTERVAL);
            }
        }
    };

    public ProFunctionsViewPager(Context context) {
        super(context);
        init(context);
    }

    public ProFunctionsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_pro_functions_view_pager, this, true);
        pager = findViewById(R.id.proFunctionsPager);
        // The state adapter keeps its pages under the pager's id, which must be unique per screen.
        pager.setId(View.generateViewId());
        indicator = findViewById(R.id.proFunctionsIndicator);
        selectedColor = getResources().getColor(R.color.pro_functions_indicator_selected);
        unselectedColor = getResources().getColor(R.color.pro_functions_indicator_unselected);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Retints the dots for the newly selected page.
                refreshIndicator();
            }
        });
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Fills the pager for the current mode. The pages are fragments of the given manager.
     */
    public void bind(FragmentManager fragmentManager) {
        // Cleared first so that binding again does not append a second set of pages.
        pages.clear();
        if (mode == Mode.ON_BOARDING_WITH_TIMER) {
            pages.add(ProFunction.NO_TIME_LIMIT);
        }
        pages.add(ProFunction.ALL_ISLANDS);
        pages.add(ProFunction.CHATBOTS);
        pages.add(ProFunction.NO_ADS);
        // With this behaviour, only the current page's fragment is resumed; the others go no
        // further than started.
        pager.setAdapter(new FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                ProFunction page = pages.get(position);
                // Only resource ids travel in the arguments, so a fragment recreated from its
                // arguments can rebuild the page.
                return ProFunctionPageFragment.newInstance(page.imageRes, page.titleRes, page.textRes);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        // Dots are rebuilt so that their count matches the new page count.
        indicator.removeAllViews();
        int size = Math.round(getResources().getDimension(R.dimen.pro_functions_indicator_size));
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half the dot size on each side leaves a gap of one dot width between dots; with size
            // 8, the margins are 4 and 4.
            params.setMargins(size / 2, 0, size / 2, 0);
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.pro_functions_indicator_dot);
            indicator.addView(dot);
        }
        // Tints the dots for the initial page.
        refreshIndicator();
    }

    /**
     * Colours of the current and the other dots, as colour resources.
     */
    public void changeIndicatorColor(int selectedColorRes, int unselectedColorRes) {
        selectedColor = getResources().getColor(selectedColorRes);
        unselectedColor = getResources().getColor(unselectedColorRes);
        refreshIndicator();
    }

    public void startAutoSwipe() {
        // Removing any queued task first keeps repeated starts from stacking several tasks.
        handler.removeCallbacks(autoSwipeTask);
        autoSwipe = true;
        // The first move comes one interval after the start.
        handler.postDelayed(autoSwipeTask, AUTO_SWIPE_INTERVAL);
    }

    public void stopAutoSwipe() {
        // Clearing the flag also stops a task that is already running from reposting itself.
        autoSwipe = false;
        handler.removeCallbacks(autoSwipeTask);
    }

    public void dispose() {
        stopAutoSwipe();
        // Also drops every page change listener, including the one that retints the dots.
        pager.clearOnPageChangeListeners();
    }

    private void refreshIndicator() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // mutate gives each dot its own drawable state, so tinting one dot does not recolour
            // the others loaded from the same resource.
            indicator.getChildAt(i).getBackground().mutate().setTint(i == pager.getCurrentItem() ? selectedColor : unselectedColor);
        }
    }

    /**
     * One page of the pager.
     */
    public static class ProFunctionPageFragment extends Fragment {

        /**
         * Argument keys for the three resource ids.
         */
        private static final String IMAGE_ARG = "image";
        private static final String TITLE_ARG = "title";
        private static final String TEXT_ARG = "text";

        public static ProFunctionPageFragment newInstance(int imageRes, int titleRes, int textRes) {
            ProFunctionPageFragment fragment = new ProFunctionPageFragment();
            Bundle args = new Bundle();
            args.putInt(IMAGE_ARG, imageRes);
            args.putInt(TITLE_ARG, titleRes);
            args.putInt(TEXT_ARG, textRes);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.view_pro_function_page, container, false);
            Bundle args = getArguments();
            // Without arguments, the page keeps the layout's own content.
            if (args != null) {
                ((ImageView) view.findViewById(R.id.proFunctionImage)).setImageResource(args.getInt(IMAGE_ARG));
                ((TextView) view.findViewById(R.id.proFunctionTitle)).setText(args.getInt(TITLE_ARG));
                ((TextView) view.findViewById(R.id.proFunctionText)).setText(args.getInt(TEXT_ARG));
            }
            return view;
        }
    }
}
