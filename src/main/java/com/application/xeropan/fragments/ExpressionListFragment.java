/*
 * Shows one tab's expressions as a paged list with skeleton rows, empty-state hints and retryable
 * error dialogs. After views are bound, init builds the adapter and fills it with skeletons; bind
 * stores the tab, type, controller and category once and starts fetchExpressions in the
 * background. updateUI then updates the tab bar, replaces the adapter contents and installs the
 * bottom-reached listener; the adapter's addNewItems override calls fetchPage, whose valid pages
 * addItems appends. Failures go to handleError, which shows an error dialog on the host XActivity
 * and repeats the failed call on retry.
 */
package com.application.xeropan.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.adapters.ExpressionRecyclerAdapter;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.interfaces.ExpressionTabController;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.enums.ExpressionLearnerTab;
import com.application.xeropan.models.enums.ExpressionType;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.views.ObservableScrollView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_expression_list)
public class ExpressionListFragment extends XFragment {

    private final static float PROF_WIDTH_SCALE  = 0.38f;
    private final static float PROF_HEIGHT_SCALE = 1.54f;

    /**
     * Duration handed to AnimationHelper when an empty-state hint fades in.
     */
    private static final int FAST_ANIM_DURATION = 200;

    /**
     * Set only by bind; the fetch methods dereference expressionType and expressionLearnerTab
     * directly, so they must not run before bind has stored them.
     */
    protected ExpressionLearnerTab expressionLearnerTab;
    protected ExpressionType       expressionType;
    protected Integer              categoryId;
    protected ExpressionTabController    tabController;
    protected ExpressionRecyclerAdapter  expressionsAdapter;
    /**
     * Set true by updateUI after a valid first response; while true bind does nothing, and
     * needToRefresh clears it.
     */
    protected boolean bindFinished;
    /**
     * When false, updateUI leaves the tab bar unchanged; refresh sets it back to true.
     */
    protected boolean enableTabRefresh = true;

    @Bean
    protected WebServerService webServerService;


    // VIEWS
    @ViewById
    protected ImageView hintImage;
    @ViewById
    protected TextView hintMessage;
    @ViewById
    protected ConstraintLayout emptyScreenHint;
    @ViewById
    protected ScrollView favouritesEmptyScreenHint;
    @ViewById
    protected RecyclerView expressionsRecycleView;
    @ViewById
    protected RelativeLayout root;

    /**
     * handleError shows dialogs only when this holds, because it goes through getXActivity.
     */
    private boolean isXActivityInstance() {
        return getActivity() instanceof XActivity;
    }

    /**
     * Installed after each valid first-page response; the listener asks the adapter to fetch more,
     * which reaches fetchPage through addNewItems.
     */
    private void setBottomReachedListener(){
        if(expressionsAdapter != null ) {
            expressionsAdapter.setOnBottomReachedListener(new ObservableScrollView.OnBottomReachedListener() {
                @Override
                public void onBottomReached() {
                    expressionsAdapter.fetchNewData();
                }
            });
        }
    }

    /**
     * true hides the list and fades in the hint that matches the type, the scroll hint for
     * favourites and the constraint hint otherwise; false hides only that hint and shows the list
     * again.
     */
    private void setEmptyExpressionsPageVisibility(boolean emptyScreenVisible){
        if(favouritesEmptyScreenHint != null && expressionsRecycleView != null) {
            expressionsRecycleView.setVisibility(emptyScreenVisible ? View.GONE : View.VISIBLE);
            if(emptyScreenVisible) {
                AnimationHelper.alphaFadeInAnimation((expressionType.equals(ExpressionType.FAVOURITE_EXPRESSIONS))? favouritesEmptyScreenHint:emptyScreenHint, FAST_ANIM_DURATION);
            }else{
                if(expressionType.equals(ExpressionType.FAVOURITE_EXPRESSIONS))
                    favouritesEmptyScreenHint.setVisibility(View.GONE);
                else
                    emptyScreenHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Placeholder rows shown until the first response; updateExpressionsAdapter clears them before
     * adding real rows, and an empty response hides the list instead.
     */
    private void startLoading(){
        expressionsAdapter.addAll(ExpressionDTO.createSkeletonExpressions());
        expressionsAdapter.notifyDataSetChanged();
    }

    @UiThread
    protected void addItems(final ExpressionCategoryDTO expressionCategoryDTO) {
        if (expressionCategoryDTO.isValid()) {
            if((expressionCategoryDTO.getExpressions() != null && expressionCategoryDTO.getExpressions().size() != 0) && expressionsRecycleView != null && expressionsAdapter != null ){
                expressionsAdapter.setFadeAnim(false);
                if(expressionCategoryDTO.getNext() != null && !expressionCategoryDTO.getNext().equals("")) {
                    expressionsAdapter.setIsNewItems(true);
                }
                else{
                    expressionsAdapter.setIsNewItems(false);
                    expressionsAdapter.setShowSpinner(false);
                }
                for (ExpressionDTO item : expressionCategoryDTO.getExpressions()) {
                    expressionsAdapter.add(item);
                    expressionsAdapter.notifyItemInserted(expressionsAdapter.size() - 1);
                }
                expressionsAdapter.setNewDataInProgress(false);
            }
        } else {
            // The retry reruns addItems with the same DTO, only if the fragment is still attached.
            handleError(expressionCategoryDTO.getErrorMessage(), new SimpleSuccessCallback() {
                @Override
                public void success() {
                    if (isAdded()) {
                        addItems(expressionCategoryDTO);
                    }
                }
            });
        }
    }

    /**
     * Ignored once a valid response has been bound or while the fragment is detached; every
     * argument is stored before the fetch starts so the background call reads the new values.
     */
    public void bind(ExpressionLearnerTab expressionLearnerTab,
                     ExpressionType expressionType,
                     ExpressionTabController expressionTabController,
                     Integer categoryId,
                     boolean enableTabRefresh){
        if (!bindFinished && isAdded()) {
            this.expressionType = expressionType;
            this.expressionLearnerTab = expressionLearnerTab;
            this.tabController = expressionTabController;
            this.categoryId = categoryId;
            this.enableTabRefresh = enableTabRefresh;
            fetchExpressions();
        }
    }

    /**
     * Runs off the main thread; a null DTO shows a fixed error string and a network failure shows
     * the cause, and both retry with a fresh fetchExpressions.
     */
    @Background
    protected void fetchExpressions() {
        if(isAdded()) {
            webServerService.getExpressions(expressionType.getKey(), expressionLearnerTab.getExpressionGroup().getKey(), categoryId, new Callback<ExpressionCategoryDTO>() {
                @Override
                public void failure(RetrofitError error) {
                    handleError(error, new SimpleSuccessCallback() {
                        @Override
                        public void success() {
                            fetchExpressions();
                        }
                    });
                }

                @Override
                public void success(ExpressionCategoryDTO dto, Response arg1) {
                    if (dto != null) {
                        updateUI(dto);
                    } else {
                        handleError(getResources().getString(R.string.error_during_fetch_expressions_in_expression_list_fragment), new SimpleSuccessCallback() {
                            @Override
                            public void success() {
                                if (isAdded()) {
                                    fetchExpressions();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Loads one further page; a valid DTO is appended, a null or invalid one shows the DTO's own
     * message or a fixed string, and retry requests the same pageNumber again.
     */
    @Background
    public void fetchPage(final int pageNumber){
        if(isAdded()) {
            webServerService.getExpressionsByPage(expressionType.getKey(), expressionLearnerTab.getExpressionGroup().getKey(), pageNumber, categoryId, new Callback<ExpressionCategoryDTO>() {

                @Override
                public void failure(RetrofitError error) {
                    handleError(error, new SimpleSuccessCallback() {
                        @Override
                        public void success() {
                            fetchPage(pageNumber);
                        }
                    });
                }

                @Override
                public void success(ExpressionCategoryDTO dto, Response arg1) {
                    if (dto != null && dto.isValid()) {
                        addItems(dto);
                    } else {
                        handleError(dto != null ? dto.getErrorMessage() : getResources().getString(R.string.error_during_fetch_page_in_expression_list_fragment), new SimpleSuccessCallback() {
                            @Override
                            public void success() {
                                if (isAdded()) {
                                    fetchPage(pageNumber);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Retry fires only if the fragment is still attached and a callback was given; without an
     * XActivity host nothing is shown.
     */
    @UiThread
    void handleError(String message, SimpleSuccessCallback retryCallback) {
        if (isAdded() && getActivity() != null && isXActivityInstance()) {
            getXActivity().handleError(new DialogMessage(
                    message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (isAdded() && retryCallback != null) {
                        retryCallback.success();
                    }
                }
            }));
        }
    }

    /**
     * The dialog text is the cause's toString, or empty when there is no cause; a null exception
     * falls back to the unknown-error string through the String overload.
     */
    @UiThread
    void handleError(RetrofitError exception, SimpleSuccessCallback retryCallback) {
        if(isAdded()) {
            if (exception != null) {
                if (getActivity() != null && isXActivityInstance()) {
                    String message = exception == null || exception.getCause() == null ? "" : exception.getCause().toString();
                    getXActivity().handleError(new DialogMessage(
                            message,
                            DialogMessage.DialogType.ERROR,
                            new DialogErrorMessageAdapter() {
                                @Override
                                public void onRetry() {
                                    if (isAdded()) {
                                        retryCallback.success();
                                    }
                                }
                            }));
                }
            } else {
                handleError(getResources().getString(R.string.unkonown_error_in_expression_list_fragment), retryCallback);
            }
        }
    }

    /**
     * Runs once views are bound; the anonymous adapter ties paging and favourite toggling back to
     * this fragment's network calls.
     */
    @AfterViews
    protected void init () {
        expressionsAdapter = new ExpressionRecyclerAdapter(getContext()) {
            @Override
            public void addNewItems(int pageNumber) {
                fetchPage(pageNumber);
            }

            // The row shows the state the server answers with.
            @Override
            public void toggleFavourite(final ExpressionDTO expression) {
                webServerService.setFavouriteExpression(expression.getId(), new Callback<ExpressionDTO>() {
                    @Override
                    public void success(ExpressionDTO answer, Response response) {
                        // The row position is looked up when the answer arrives, so it follows the
                        // expression even if the list shifted after the tap.
                        refresh(items.indexOf(expression), answer);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // After the error dialog, retry sends the same toggle again for the same
                        // expression.
                        handleError(error, new SimpleSuccessCallback() {
                            @Override
                            public void success() {
                                toggleFavourite(expression);
                            }
                        });
                    }
                });
            }
        };
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        expressionsRecycleView.setLayoutManager(llm);
        expressionsRecycleView.setNestedScrollingEnabled(false);
        // Without an item animator, the per-item insertions in addItems appear without animation.
        expressionsRecycleView.setItemAnimator(null);
        expressionsRecycleView.setAdapter(expressionsAdapter);
        startLoading();
    }

    /**
     * Only clears the flag; the next bind call does the actual fetch.
     */
    public void needToRefresh(){
        bindFinished = false;
    }

    /**
     * Fetches regardless of bindFinished and re-enables tab-bar updates for the answer.
     */
    public void refresh(){
        enableTabRefresh = true;
        fetchExpressions();
    }

    @UiThread
    protected void updateExpressionsAdapter(ExpressionCategoryDTO dto){
        if(expressionsAdapter != null && emptyScreenHint != null){
            if(dto != null && dto.getExpressions() != null && dto.getExpressions().size() != 0) {
                expressionsAdapter.setFadeAnim(true);
                expressionsAdapter.clear();
                expressionsAdapter.addAll(dto.getExpressions());
                expressionsAdapter.notifyDataSetChanged();
                expressionsAdapter.setIsNewItems(dto.getNext() != null && !dto.getNext().equals(""));

                // The spinner is switched on when a next page exists and off otherwise. It is also
                // switched off when a later page has no next value.
                if(dto.getNext() != null && !dto.getNext().equals("")) {
                    expressionsAdapter.setShowSpinner(true);
                } else {
                    expressionsAdapter.setShowSpinner(false);
                }

                // Hints are hidden only when one is visible, so a normal refresh leaves them
                // untouched.
                if(emptyScreenHint.getVisibility() == View.VISIBLE || favouritesEmptyScreenHint.getVisibility() == View.VISIBLE) {
                    setEmptyExpressionsPageVisibility(false);
                }
            }
            else{
                setEmptyExpressionsPageVisibility(true);
            }
        }
    }

    @UiThread
    protected void updateUI(ExpressionCategoryDTO dto){
        if (dto.isValid()) {
            if (tabController != null && enableTabRefresh) {
                tabController.updateTabBar(dto.getExpressionHeaderInfo());
            }
            updateExpressionsAdapter(dto);
            setBottomReachedListener();
            bindFinished = true;
        }
        else {
            handleError(dto.getErrorMessage(), new SimpleSuccessCallback() {
                @Override
                public void success() {
                    if (isAdded()) {
                        fetchExpressions();
                    }
                }
            });
        }
    }
}
