package com.application.xeropan.classroom.net;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.InterestsRequest;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentSettings;
import com.application.xeropan.net.DateDeserializer;
import com.application.xeropan.net.EmptyOutput;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit.Ok3Client;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * One instance per application: the client of the classroom service. Two variants of the same
 * API are built on the main endpoint, the classroom one under "classroom" and the Nexus one under
 * "nexus"; calls go to the classroom variant until setRestService(true) switches to Nexus (done
 * for Nexus members before their student record is loaded). Every call hands the caller's
 * callback straight to the service.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ClassRoomWebServerService {
    @App
    XeropanApplication app;

    private ClassRoomRESTService classRoomService;
    private ClassRoomRESTService nexusService;
    private ClassRoomRESTService service;

    @AfterInject
    void init() {
        classRoomService = buildService(XeropanApplication.WEB_ENDPOINT_ADDRESS + "classroom");
        nexusService = buildService(XeropanApplication.WEB_ENDPOINT_ADDRESS + "nexus");
        service = classRoomService;
    }

    private ClassRoomRESTService buildService(String endpoint) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).setConverter(new GsonConverter(gson))
                .setClient(new Ok3Client(client)).setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new RequestInterceptor() {
                    // Read at call time, so a new token or locale is used by the next call.
                    public void intercept(RequestFacade request) {
                        request.addHeader("Accept-Language", app.getCurrentLocale());
                        request.addHeader("Auth-Token", app.getAccessToken());
                    }
                }).build();
        return restAdapter.create(ClassRoomRESTService.class);
    }

    /**
     * true: the Nexus variant of the service; false: the classroom one.
     */
    public void setRestService(boolean nexus) {
        service = nexus ? nexusService : classRoomService;
    }

    /**
     * The student record of the main service's user userId; token is the user's access token.
     */
    public void getStudentById(int userId, String token, Callback<Student> callback) {
        service.getStudentById(userId, token, callback);
    }

    /**
     * The classrooms of the student (studentId = Student.getId(), token = Student.getToken()).
     */
    public void getClassesByStudent(String studentId, String token, Callback<List<ClassRoom>> callback) {
        service.getClassesByStudent(studentId, token, callback);
    }

    public void getClassByCode(String classCode, Callback<ClassRoom> callback) {
        service.getClassByCode(classCode, callback);
    }

    public void joinClass(String classCode, int userId, String accessToken, Callback<Student> callback) {
        service.joinClass(classCode, userId, accessToken, callback);
    }

    public void leaveClassByStudent(int studentId, String classId, String token, Callback<Student> callback) {
        service.leaveClassByStudent(studentId, classId, token, EmptyOutput.INSTANCE, callback);
    }

    public void getStudentSettings(int studentId, String classId, String token, Callback<StudentSettings> callback) {
        service.getStudentSettings(studentId, classId, token, callback);
    }

    public void updateStudentSettings(int studentId, String classId, StudentSettings settings, String token,
                                      Callback<StudentSettings> callback) {
        service.updateStudentSettings(studentId, classId, settings, token, callback);
    }

    public void sendInterests(long studentId, InterestsRequest request, Callback<Student> callback) {
        service.sendInterests(studentId, request, callback);
    }

    public void getOpenAssignmentsByStudent(int studentId, String classId, Callback<AssignmentResponse> callback) {
        service.getOpenAssignmentsByStudent(studentId, classId, callback);
    }

    public void getClosedAssignmentsByStudent(int studentId, String classId, int page, Callback<AssignmentResponse> callback) {
        service.getClosedAssignmentsByStudent(studentId, classId, page, callback);
    }
}
