/*
 * Onboarding screen where a student picks interests after a classroom step. After the views are
 * bound, initScreen sets up the spinner and buttons and fetches the expression categories in the
 * background. notifyUi then builds one item per category and deals them into three horizontal
 * rows. Tapping an item toggles its checked flag, and the continue button is enabled while at
 * least one item is checked. Continue sends the checked topics for the current student, stores the
 * returned student, raises ShowMyClassRoomsPageEvent and finishes. Each resume records on the
 * server that the chooser was shown, and destroying the fragment raises a
 * ClassRoomJoinOrLeaveEvent for the activity's classroom.
 */
package com.application.xeropan.classroom.fragment;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.Interest;
import com.application.xeropan.classroom.model.InterestsRequest;
import com.application.xeropan.classroom.model.ShowMyClassRoomsPageEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.views.InterestItemView;
import com.application.xeropan.views.InterestItemView_;
import com.application.xeropan.views.UxMainButtonView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_interest_chooser)
public class InterestChooserFragment extends XFragment {

    public static int ANIM_TIME = 300;
    /**
     * Key of the single entry in the map that initSize returns.
     */
    private static final String INTEREST_ITEM_MARGIN = "item_margin";

    @ViewById
    LinearLayout interestChooserContainer;
    @ViewById
    LinearLayout topInterestChooser;
    @ViewById
    LinearLayout middleInterestChooser;
    @ViewById
    LinearLayout bottomInterestChooser;
    @ViewById
    TextView skipButton;
    @ViewById
    UxMainButtonView continueButton;
    @ViewById
    FrameLayout shadowContainer;
    @ViewById
    ProgressBar interestsLoading;
    @ViewById
    HorizontalScrollView interestScrollContainer;

    /**
     * Set once notifyUi has filled the rows; initScreen does its setup only while this is still
     * false.
     */
    private boolean interestListInitialized = false;
    /**
     * Kept parallel with interests: the view at index i shows the category at index i, and
     * setSelected relies on this. notifyUi appends to both lists together.
     */
    private ArrayList<InterestItemView> interestItemViews = new ArrayList<>();
    private ArrayList<ExpressionCategoryDTO> interests = new ArrayList<>();


    private void enableNextButton(boolean shouldEnable) {
        if (shouldEnable) {
            continueButton.enableButton();
        } else {
            continueButton.disableButton(true);
        }
    }

    private View.OnClickListener getActionForNext() {
        return view -> onContinueClicked(view);
    }

    private View.OnClickListener getActionForSkip() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getXActivity().finish();
            }
        };
    }

    /**
     * Sends only the checked categories, as topic and icon pairs, together with the stored user's
     * access token.
     */
    private InterestsRequest getInterestRequest() {
        List<Interest> interestsToSend = new ArrayList<>();
        for (ExpressionCategoryDTO interest : interests) {
            if (interest.isChecked()) {
                interestsToSend.add(new Interest(interest.getTopic(), interest.getIcon()));
            }
        }
        return new InterestsRequest(app.getSettings().getUser().getAccessToken(), interestsToSend);
    }

    private boolean hasSelectedInterests() {
        for (ExpressionCategoryDTO interest : interests) {
            if (interest.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fades the shadow as the list scrolls. The ratio divides scrollX by the child's height. With
     * a height of 200: scrollX 0 gives alpha 1, scrollX 50 gives 0.25 and alpha 0.75, and scrollX
     * 200 or more gives alpha 0.
     */
    private void setScrollListenerForInterests() {
        interestScrollContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float scrollX = interestScrollContainer.getScrollX();
                int childHeight = interestScrollContainer.getChildAt(0).getHeight();
                double scrolledInPercent = scrollX / childHeight;
                // If the height is 0, a scrollX of 0 gives NaN, which fails both tests and sets
                // alpha 0.
                if (scrolledInPercent == 0) {
                    shadowContainer.setAlpha(1);
                } else if (scrolledInPercent >= 0 && scrolledInPercent <= 1) {
                    shadowContainer.setAlpha(Math.abs(1 - (float)scrolledInPercent));
                } else {
                    shadowContainer.setAlpha(0);
                }
            }
        });
    }

    /**
     * Runs the request off the UI thread. success passes the result to notifyUi, which runs on the
     * UI thread.
     */
    @Background
    void fetchData() {
        webServerService.getAllExpressionCategories(new Callback<ExpressionLearnerDTO>() {
            @Override
            public void failure(RetrofitError error) {
                setProgressbarVisibility(View.GONE);
                // Uses the cause's text when there is one, otherwise an empty message.
                String message = (error != null && error.getCause() != null)
                        ? error.getCause().toString() : "";
                getXActivity().handleError(
                        new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                // Retry calls fetchData again, so each failure can show another
                                // dialog.
                                fetchData();
                            }
                        })
                );
            }

            @Override
            public void success(ExpressionLearnerDTO expressionLearnerDTO, Response response) {
                notifyUi(expressionLearnerDTO);
            }
        });
    }


    /**
     * Runs after the views are bound. The guard skips every step, including the fetch and the
     * scroll listener, once the list has been built.
     */
    @AfterViews
    void initScreen() {
        if (!interestListInitialized) {
            interestsLoading.getIndeterminateDrawable()
                    .setColorFilter(ContextCompat.getColor(getXActivity(), R.color.ux_general_blue),
                            PorterDuff.Mode.SRC_IN);
            setProgressbarVisibility(View.VISIBLE);
            // The list is still empty here, so this disables the button, and the next lines
            // disable it again after binding.
            enableNextButton(hasSelectedInterests());
            continueButton.bind(getXActivity().getResources().getString(R.string.interest_chooser_next_button_label),
                    getActionForNext());
            continueButton.disableButton(false);
            skipButton.setOnClickListener(getActionForSkip());
            skipButton.setPaintFlags(skipButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            fetchData();
            setScrollListenerForInterests();
        }
    }

    /**
     * Besides returning the item margin, this sets the container's horizontal padding as a side
     * effect.
     */
    protected HashMap<String, Integer> initSize() {
        HashMap<String, Integer> buttonSize = new HashMap<>();
        buttonSize.put(INTEREST_ITEM_MARGIN, (int)getResources().getDimension(R.dimen.interest_item_margin_small));
        int containerPadding = (int)getResources().getDimension(R.dimen.interest_container_padding);
        interestChooserContainer.setPadding(containerPadding,0, containerPadding, 0);
        return buttonSize;
    }

    @UiThread
    void notifyUi(ExpressionLearnerDTO expressionLearnerDTO) {
        // Each category is appended to interests and gets its own item view. The click handler
        // passes that view's name to setSelected.
        for (ExpressionCategoryDTO expressionCategoryDTO : expressionLearnerDTO.getCategories()) {
            interests.add(expressionCategoryDTO);
            final InterestItemView interestView = InterestItemView_.build(getXActivity());
            interestView.bind(expressionCategoryDTO, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onInterestClicked(interestView.getName());
                }
            });
            interestItemViews.add(interestView);
        }
        HashMap<String,Integer> size = initSize();
        for (int i = 0; i < interestItemViews.size(); i++) {
            int marginTop = 0;
            int marginRight = 0;

            // Every item except the last three (the last of each row) gets a right margin. With 7
            // items, indexes 0 to 3 get one.
            if (i < interestItemViews.size() - 3) {
                marginRight = size.get(INTEREST_ITEM_MARGIN);
            }
            // Items are dealt in turn by i % 3. With 7 items the top row gets 0, 3 and 6, the
            // middle row 1 and 4, and the bottom row 2 and 5. The middle and bottom rows also get
            // a top margin, which spaces the rows apart.
            switch (i % 3) {
                case 0: {
                    topInterestChooser.addView(interestItemViews.get(i));
                    break;
                }
                case 1: {
                    middleInterestChooser.addView(interestItemViews.get(i));
                    marginTop = size.get(INTEREST_ITEM_MARGIN);
                    break;
                }
                case 2: {
                    bottomInterestChooser.addView(interestItemViews.get(i));
                    marginTop = size.get(INTEREST_ITEM_MARGIN);
                    break;
                }
                default:
                    break;
            }
            // Margins are set after addView, on the LinearLayout params the row has given the
            // item.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) interestItemViews.get(i).getLayoutParams();
            params.setMargins(0, marginTop, marginRight, 0);
        }

        interestListInitialized = true;
        setProgressbarVisibility(View.GONE);

    }

    @Override
    public void onDestroy() {
        // Casts the host to ClassRoomOnboardingActivity, so the fragment can only be hosted there.
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true,((ClassRoomOnboardingActivity)getXActivity()).getClassRoom(), false));
        super.onDestroy();
    }

    public void onInterestClicked(String name) {
        setSelected(name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the option is sent to the server each time the screen returns
        // to the foreground.
        updateInterestChooserHasShown();
    }

    public void onContinueClicked(View v) {
        sendInterests();
    }

    @Background
    void sendInterests() {
        // When the classroom has no id, nothing is sent and the screen stays open.
        if(((ClassRoomOnboardingActivity)getXActivity()).getClassRoom().getId()!=null) {
            getXActivity().classRoomWebServerService.sendInterests(app.getStudent().getExternalId(), getInterestRequest(), new Callback<Student>() {
                public void retry() {
                    sendInterests();
                }

                @Override
                public void failure(RetrofitError error) {
                    // The retry lambda runs the whole send again, rebuilding the request from the
                    // current selection.
                    ClassRoomErrorHandler.handleError(error, getXActivity(), () -> retry());
                }

                @Override
                public void success(Student student, Response response) {
                    // The returned student replaces the stored one before the event is raised and
                    // the activity finishes.
                    app.setStudent(student);
                    ServiceBus.triggerEvent(new ShowMyClassRoomsPageEvent());
                    getXActivity().finish();
                }
            });
        }
    }

    @UiThread
    public void setProgressbarVisibility(int visibility) {
        interestsLoading.setVisibility(visibility);
    }

    @UiThread
    public void setSelected(String name) {
        // Toggles every item whose name equals the tapped one, then counts the checked items
        // across the whole list. For example, with one item checked, tapping it again gives a
        // count of 0 and disables continue.
        int selectedCount = 0;
        for (int i = 0; i < interestItemViews.size(); i++) {
            if (interestItemViews.get(i).getName().equals(name)) {
                interests.get(i).setChecked(!interests.get(i).isChecked());
                interestItemViews.get(i).check(interests.get(i).isChecked());
            }
            if (interests.get(i).isChecked()) {
                selectedCount++;
            }
        }

        enableNextButton(selectedCount > 0);
    }

    @UiThread
    public void startFetchOnUI() {
        fetchData();
    }

    @Background
    public void updateInterestChooserHasShown() {
        // The request body is an "option" map whose single entry sets
        // classroom_interest_chooser_shown to the string "true".
        HashMap<String, String> params = new HashMap<>();
        params.put("classroom_interest_chooser_shown", String.valueOf(true));
        HashMap<String, HashMap<String, String>> request = new HashMap<>();
        request.put("option", params);
        webServerService.setOption(request, new Callback<OptionsDTO>() {
            @Override
            public void failure(RetrofitError error) {
                String message = (error != null && error.getCause() != null)
                        ? error.getCause().toString() : "";
                getXActivity().handleError(
                        new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                // Retries only while the activity is not finishing.
                                if (!getXActivity().isFinishing()) {
                                    updateInterestChooserHasShown();
                                }
                            }
                        })
                );
            }

            @Override
            public void success(OptionsDTO optionsDTO, Response response) {
                // Copies the flag into the local settings only when the response includes it.
                if (optionsDTO != null && optionsDTO.contains("classroom_interest_chooser_shown")) {
                    app.getSettings().setClassroomInterestChooserShown(optionsDTO.getValue("classroom_interest_chooser_shown"));
                }

            }
        });
    }

}
