/*
 * Lets a classroom student pick favourite topics from a four-column grid and save them. After
 * layout, init sets up the title bar, grid and save button, then fetchData loads all expression
 * categories. notifyUi reads the current student, checks each category whose topic matches one of
 * the student's interests and fills the adapter. Taps flip the checked flag on adapter items; save
 * posts the checked topics through sendInterests and, on success, stores the returned student,
 * raises InterestsSavedEvent and closes. classRoomUser links loading to saving, and two event
 * subscriptions close the screen through a dialog when the student cannot be found.
 */
package com.application.xeropan.classroom.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.adapter.InterestAdapter;
import com.application.xeropan.classroom.model.Interest;
import com.application.xeropan.classroom.model.InterestsRequest;
import com.application.xeropan.classroom.model.InterestsSavedEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.StudentNotFoundInClassEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.presentation.RecyclerItemClickListener;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_interest_list)
public class InterestListActivity extends XActivity {

    public static final int CLASSROOM_INTEREST_LIST_ACIVITY_REQUEST_CODE = 124;

    @Bean
    public ClassRoomWebServerService classRoomWebServerService;
    @Bean
    public WebServerService webServerService;

    @ViewById
    RecyclerView recyclerView;

    protected InterestAdapter adapter;
    protected GridLayoutManager layoutManager;
    protected RecyclerItemClickListener recyclerItemClickListener;

    @ViewById
    UxMainButtonView saveButton;

    @ViewById
    ProgressBar progressBar;

    TitleBar titleBar;

    /**
     * Set only in notifyUi; it stays null if loading fails or the app has no student, and the save
     * listener then ignores taps.
     */
    Student classRoomUser;

    private void bindTitleBar() {
        // The title bar is a fragment looked up by id, so when it is absent the setup below is
        // skipped.
        titleBar = (TitleBar)getSupportFragmentManager().findFragmentById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.init(this, getResources().getString(R.string.edit_favourite_topics));
            titleBar.customizeToolbar(R.color.ux_general_blue, R.color.white);
            titleBar.setBackgroundColor(R.color.ux_general_blue);
            titleBar.setBackIcon(R.drawable.new_back_arrow_white);
            // The toolbar arrow calls plain finish, while the system back key goes through
            // finishWithOk in onBackPressed.
            titleBar.setBackListener((v)-> {
                finish();
            });
        }
    }

    @AfterViews
    void init() {
        // The spinner is tinted blue and shown until notifyUi finishes or the category request
        // fails.
        progressBar.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.ux_general_blue), PorterDuff.Mode.SRC_IN);
        setProgressbarVisibility(View.VISIBLE);
        bindTitleBar();
        recyclerItemClickListener = new RecyclerItemClickListener(InterestListActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The checked flag lives on the item itself, so getInterestRequest later reads the
                // selection straight from the adapter.
                ExpressionCategoryDTO expressionCategoryDTO = adapter.getItem(position);
                expressionCategoryDTO.setChecked(!expressionCategoryDTO.isChecked());
                adapter.notifyItemChanged(position);
            }
            @Override
            public void onItemReleased(View view, int position) {

            }
            @Override
            public void onItemTapped(View view, int position) {

            }
        });

        adapter = new InterestAdapter();
        layoutManager = new GridLayoutManager(this, getColumns());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnItemTouchListener(recyclerItemClickListener);
        recyclerView.setAdapter(adapter);
        // With no item animator, notifyItemChanged redraws a toggled cell at once instead of
        // animating the change.
        recyclerView.setItemAnimator(null);

        // The button is live before fetchData returns, which is why its listener checks
        // classRoomUser.
        saveButton.bind(getActionForSave());
        saveButton.setTitle(getResources().getString(R.string.ChatBotActivity_Speed_Save));
        fetchData();
    }

    private View.OnClickListener getActionForSave() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Until notifyUi has listed the topics there is no student and nothing to save.
                if (classRoomUser == null) {
                    return;
                }
                // The loading state stays until the request succeeds and the screen closes, or
                // fails and resetButton restores it.
                saveButton.setForLoading();
                sendInterests();
            }
        };
    }

    private int getColumns() {
        int columns = 4;
        return columns;
    }

    private void setProgressbarVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    @Background
    void fetchData() {
        webServerService.getAllExpressionCategories(new Callback<ExpressionLearnerDTO>() {
            @Override
            public void failure(RetrofitError error) {
                // Only the spinner is hidden here: the grid stays empty and classRoomUser stays
                // null, so save does nothing.
                setProgressbarVisibility(View.GONE);
            }
            @Override
            public void success(ExpressionLearnerDTO list, Response response) {
                notifyUi(list);
            }
        });
    }

    @UiThread
    void notifyUi(ExpressionLearnerDTO listWrapper) {
        // With no student the method returns before hiding the spinner, leaving it visible over an
        // empty grid.
        classRoomUser = app.getStudent();

        if (classRoomUser == null) {
            return;
        }

        List<ExpressionCategoryDTO> list = listWrapper.getCategories();

        // Each category is checked if any interest has an equal topic, for example categories
        // travel, food and music against interests food gives only food checked; nothing is
        // unchecked here.
        for (ExpressionCategoryDTO item : list) {

            for (Interest interest : classRoomUser.getInterests()) {
                if (interest.getTopic().equals(item.getTopic())) {
                    item.setChecked(true);
                }
            }
            // add appends, so each call of this method adds every category again.
            adapter.add(item);
        }

        adapter.notifyDataSetChanged();

        setProgressbarVisibility(View.GONE);
    }

    @Background
    void sendInterests() {
        // With a null id no request is made.
        if (classRoomUser.getId() != null) {
            classRoomWebServerService.sendInterests(classRoomUser.getExternalId(),
                    getInterestRequest(), new Callback<Student>() {
                        @Override
                        public void failure(RetrofitError error) {
                            saveButton.resetButton();
                            // The retry callback reruns sendInterests, which rebuilds the request
                            // from the current adapter selection.
                            ClassRoomErrorHandler.handleError(error, InterestListActivity.this, new ClassroomRetryCallback() {
                                @Override
                                public void onRetryRequest() {
                                    sendInterests();
                                }
                            });
                        }

                        @Override
                        public void success(Student student, Response response) {
                            // The returned student replaces the stored one before the event fires,
                            // so subscribers reading app.getStudent see the saved interests.
                            app.setStudent(student);
                            ServiceBus.triggerEvent(new InterestsSavedEvent());
                            finishWithOk();
                        }
                    });
        }
    }

    /**
     * Builds the request in adapter order from the checked items only, pairing each topic with its
     * icon; for items 0 to 3 with 1 and 3 checked it holds two interests, and no checks give an
     * empty list that is still sent. The access token comes from the user settings.
     */
    private InterestsRequest getInterestRequest() {
        List<Interest> interests = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) {
            if (adapter.getItem(i).isChecked()) {
                interests.add(new Interest(adapter.getItem(i).getTopic(), adapter.getItem(i).getIcon()));
            }
        }

        InterestsRequest request = new InterestsRequest(app.getSettings().getUser().getAccessToken(), interests);
        return request;
    }

    @Override
    public void onBackPressed() {
        // The system back key finishes through finishWithOk, the same call used after a successful
        // save, even when nothing was saved.
        finishWithOk();
    }

    @Subscribe
    @Override
    public void onStudentNotFoundEvent(StudentNotFoundEvent event) {
        // This path passes true so the screen closes with RESULT_CANCELED; the in-class event
        // below closes without setting a result.
        showErrorDialogAndClose(true);
    }

    @Subscribe
    public void onStudentNotFoundInClassEvent(StudentNotFoundInClassEvent event) {
        showErrorDialogAndClose(false);
    }

    private void showErrorDialogAndClose(final boolean finishWithResultCancelled) {
        // When started is false the event is dropped: no dialog appears and the screen stays open.
        if (!started) {
            return;
        }

        simplePopupHelper.showWordInfoDialog(this, getResources().getString(R.string.popup_classroom_service_timeout_title),
                getResources().getString(R.string.popup_classroom_service_timeout_description), getResources().getString(R.string.popup_classroom_service_timeout_button_label), null, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        simplePopupHelper.closeDialogs();
                        // Only the student-not-found path sets a cancelled result, with an empty
                        // intent, before finishing.
                        if (finishWithResultCancelled) {
                            Intent intent = new Intent();
                            setResult(RESULT_CANCELED, intent);
                        }
                        finish();
                    }
                }, null, false);
    }
}
