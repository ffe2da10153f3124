/*
 * Declares, as Retrofit 1 annotations, the HTTP calls a client of the classroom service can make.
 * Each method returns nothing and hands its parsed answer or failure to the Callback passed last.
 * Path parameters fill the braces in the relative URL, and query and form fields travel as named
 * parameters. Students are addressed by two ids: the main service's user id for lookup and
 * joining, and the student record's id in the other student calls.
 */
package com.application.xeropan.classroom.net;

import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.InterestsRequest;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentSettings;
import com.application.xeropan.net.EmptyOutput;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The classroom service's API (the same interface serves the classroom and the Nexus variant,
 * under different base paths). Answers are the objects themselves, without an envelope. The
 * student's own classroom token goes in the Student-Token header where a call takes one.
 */
public interface ClassRoomRESTService {

    /**
     * The user's access token goes as a query parameter, so it is part of the request URL rather
     * than a header.
     */
    @GET("/students/by-user/{userId}")
    void getStudentById(@Path("userId") int userId, @Query("accessToken") String accessToken, Callback<Student> callback);

    /**
     * studentId is the student record's own id (Student.getId()), not the user id.
     */
    @GET("/students/{studentId}/classes")
    void getClassesByStudent(@Path("studentId") String studentId, @Header("Student-Token") String token,
                             Callback<List<ClassRoom>> callback);

    /**
     * No token of any kind is sent here; the class is identified by its code alone.
     */
    @GET("/classes/{classCode}")
    void getClassByCode(@Path("classCode") String classCode, Callback<ClassRoom> callback);

    /**
     * userId and accessToken travel as form-encoded fields in the POST body, not in the URL.
     */
    @FormUrlEncoded
    @POST("/classes/{classCode}/join")
    void joinClass(@Path("classCode") String classCode, @Field("userId") int userId, @Field("accessToken") String accessToken,
                   Callback<Student> callback);

    /**
     * Callers supply the body; ClassRoomWebServerService always passes EmptyOutput.INSTANCE.
     */
    @POST("/students/{studentId}/classes/{classId}/leave")
    void leaveClassByStudent(@Path("studentId") int studentId, @Path("classId") String classId, @Header("Student-Token") String token,
                             @Body EmptyOutput body, Callback<Student> callback);

    @GET("/students/{studentId}/classes/{classId}/settings")
    void getStudentSettings(@Path("studentId") int studentId, @Path("classId") String classId, @Header("Student-Token") String token,
                            Callback<StudentSettings> callback);

    /**
     * Here the body comes before the header, unlike the neighbouring calls; Retrofit binds by
     * annotation, so the order only matters to callers.
     */
    @PUT("/students/{studentId}/classes/{classId}/settings")
    void updateStudentSettings(@Path("studentId") int studentId, @Path("classId") String classId, @Body StudentSettings settings,
                               @Header("Student-Token") String token, Callback<StudentSettings> callback);

    /**
     * studentId is a long here but an int in the other student calls, and no Student-Token header
     * is sent.
     */
    @PUT("/students/{studentId}/interests")
    void sendInterests(@Path("studentId") long studentId, @Body InterestsRequest request, Callback<Student> callback);

    @GET("/students/{studentId}/classes/{classId}/assignments/open")
    void getOpenAssignmentsByStudent(@Path("studentId") int studentId, @Path("classId") String classId,
                                     Callback<AssignmentResponse> callback);

    /**
     * Closed assignments are fetched page by page through the page query parameter, while open
     * ones come in one call; neither sends a Student-Token.
     */
    @GET("/students/{studentId}/classes/{classId}/assignments/closed")
    void getClosedAssignmentsByStudent(@Path("studentId") int studentId, @Path("classId") String classId, @Query("page") int page,
                                       Callback<AssignmentResponse> callback);
}
