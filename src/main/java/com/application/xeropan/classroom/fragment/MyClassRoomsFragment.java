package com.application.xeropan.classroom.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassroomItemClickedEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.fragments.ProfileFragment;
import com.application.xeropan.profile.controller.ProfilePageProvider;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The profile's "My classrooms" page (classroom members only): one row per classroom the student
 * is in, with its teacher, open assignments and unread messages. A tap opens the classroom. The
 * loaded list is kept in ClassRoomDataHolder for the rest of the app.
 */
@EFragment(R.layout.fragment_my_class_rooms)
public class MyClassRoomsFragment extends XFragment {

    @ViewById
    protected LinearLayout classRoomsContainer;
    @ViewById
    protected TextView emptyText;
    @ViewById
    protected ProgressBar loadingView;

    @Bean
    protected ClassRoomWebServerService classRoomWebServerService;

    /**
     * Set when the user leaves the page: the next refresh loads the list again instead of
     * redrawing the one kept.
     */
    private boolean hasToReload;
    private boolean bindingReported;
    private ProfilePageProvider listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof ProfilePageProvider) {
            listener = (ProfilePageProvider) getParentFragment();
        }
    }

    /**
     * The first load of the page.
     */
    public void bind() {
        hasToReload = false;
        fetchClassRooms();
    }

    /**
     * Loads the list again when it has to, otherwise redraws the one kept.
     */
    public void refresh() {
        if (hasToReload || ClassRoomDataHolder.getClassRooms() == null) {
            hasToReload = false;
            fetchClassRooms();
        } else {
            updateUi(ClassRoomDataHolder.getClassRooms());
        }
    }

    public void setHasToReload(boolean hasToReload) {
        this.hasToReload = hasToReload;
    }

    @Background
    void fetchClassRooms() {
        Student student = app.getStudent();
        if (student == null) {
            updateUi(null);
            return;
        }
        showLoading(true);
        classRoomWebServerService.getClassesByStudent(student.getId(), student.getToken(), new Callback<List<ClassRoom>>() {
            @Override
            public void success(List<ClassRoom> classRooms, Response response) {
                ClassRoomDataHolder.setClassRooms(classRooms);
                updateUi(classRooms);
            }

            @Override
            public void failure(RetrofitError error) {
                showLoading(false);
                reportBindingFinished();
                if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
                    String message = error != null && error.getCause() != null ? error.getCause().toString() : "";
                    getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                        @Override
                        public void onRetry() {
                            if (isAdded()) {
                                fetchClassRooms();
                            }
                        }
                    }));
                }
            }
        });
    }

    @UiThread
    void showLoading(boolean loading) {
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One row per classroom (a null or empty list shows the empty text), then the profile screen
     * is told the page is ready.
     */
    @UiThread
    public void updateUi(List<ClassRoom> classRooms) {
        if (!isAdded() || classRoomsContainer == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        classRoomsContainer.removeAllViews();
        emptyText.setVisibility(classRooms == null || classRooms.isEmpty() ? View.VISIBLE : View.GONE);
        if (classRooms != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (ClassRoom classRoom : classRooms) {
                View row = inflater.inflate(R.layout.item_my_class_room, classRoomsContainer, false);
                bindRow(row, classRoom);
                classRoomsContainer.addView(row);
            }
        }
        reportBindingFinished();
    }

    /**
     * Redraws the row at this position from the classroom kept in ClassRoomDataHolder (e.g. after
     * its messages were read).
     */
    public void updateClassListItemWithLocalData(String classId, int position) {
        if (!isAdded() || classRoomsContainer == null || position < 0 || position >= classRoomsContainer.getChildCount()) {
            return;
        }
        ClassRoom classRoom = ClassRoomDataHolder.getClassRoomById(classId);
        if (classRoom != null) {
            bindRow(classRoomsContainer.getChildAt(position), classRoom);
        }
    }

    private void bindRow(View row, final ClassRoom classRoom) {
        ((TextView) row.findViewById(R.id.classRoomName)).setText(classRoom.getName());
        TextView teacher = row.findViewById(R.id.classRoomTeacher);
        teacher.setText(classRoom.getTeacher() != null ? classRoom.getTeacher().getFullName() : "");
        ((TextView) row.findViewById(R.id.classRoomAssignments)).setText(
                getString(R.string.my_class_rooms_open_assignments, classRoom.getUnresolvedAssignments()));
        TextView unread = row.findViewById(R.id.classRoomUnreadMessages);
        unread.setVisibility(classRoom.getUnreadMessages() > 0 ? View.VISIBLE : View.GONE);
        unread.setText(String.valueOf(classRoom.getUnreadMessages()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceBus.triggerEvent(new ClassroomItemClickedEvent());
                ClassRoomPagerActivity_.intent(getContext()).classRoom(classRoom).startingPage(0).openedFromIsland(true).start();
            }
        });
    }

    private void reportBindingFinished() {
        if (!bindingReported && listener != null) {
            bindingReported = true;
            listener.viewBindingFinished(ProfileFragment.MY_CLASSES_FRAGMENT_POSITION);
        }
    }
}
