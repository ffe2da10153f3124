/*
 * Declares each call the app makes to its server as a Retrofit 1 interface that holds no code of
 * its own; RestAdapter.create builds the implementation, as SampleTestWebServerService does in
 * init, and that adapter supplies the endpoint, the Gson converter and any headers. Each method
 * returns void and takes a Callback as its last parameter, which Retrofit 1 reads as an
 * asynchronous call whose parsed answer or RetrofitError arrives through that callback. Paths are
 * relative to the adapter's endpoint, and {name} segments are filled from the @Path arguments.
 */
package com.application.xeropan.net;

import com.application.xeropan.classroom.model.LessonIdListRequest;
import com.application.xeropan.classroom.model.NameRequest;
import com.application.xeropan.core.event.TimerDTO;
import com.application.xeropan.models.LessonInfoDTO;
import com.application.xeropan.models.UpdateProfileImageRequest;
import com.application.xeropan.models.VisitorClassificationDTO;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.dto.CertificationShareDTO;
import com.application.xeropan.models.dto.ChatBotGroupsDTO;
import com.application.xeropan.models.dto.ContactsDTO;
import com.application.xeropan.models.dto.CountryCheckDTO;
import com.application.xeropan.models.dto.DailyLessonsDTO;
import com.application.xeropan.models.dto.DeleteProfileResponseDTO;
import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.models.dto.FetchGoogleContactsDTO;
import com.application.xeropan.models.dto.FollowDTO;
import com.application.xeropan.models.dto.FollowersDTO;
import com.application.xeropan.models.dto.FriendDTO;
import com.application.xeropan.models.dto.FriendListDTO;
import com.application.xeropan.models.dto.GoogleAuthCodeDTO;
import com.application.xeropan.models.dto.GrammarsByIdRequestDTO;
import com.application.xeropan.models.dto.GrammarsDTO;
import com.application.xeropan.models.dto.IABPurchaseDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;
import com.application.xeropan.models.dto.IslandDTO;
import com.application.xeropan.models.dto.IslandProgressionDTO;
import com.application.xeropan.models.dto.IslandProgressionItemDTO;
import com.application.xeropan.models.dto.LeagueDTO;
import com.application.xeropan.models.dto.LearningReminderSettings;
import com.application.xeropan.models.dto.LessonCatalogueCategoryDTO;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonFriendsDTO;
import com.application.xeropan.models.dto.LessonTimerRequest;
import com.application.xeropan.models.dto.MapDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OpenIslandDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.PlacementTestResultDTO;
import com.application.xeropan.models.dto.PricingDTO;
import com.application.xeropan.models.dto.ProductListDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.ProfileFriendsDTO;
import com.application.xeropan.models.dto.PurchaseDTO;
import com.application.xeropan.models.dto.RewardedVideoRequestDTO;
import com.application.xeropan.models.dto.SetAvatarDTO;
import com.application.xeropan.models.dto.ShopItemDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.SurveyDTO;
import com.application.xeropan.models.dto.ThematicDTO;
import com.application.xeropan.models.dto.UpdateResponseDTO;
import com.application.xeropan.models.dto.UploadedContactsDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.models.tests.LessonResult;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The app's web API as Retrofit sees it. Every answer but syncTimer's comes wrapped in a
 * RestResponse. Calls that read are GETs with query or path parameters; calls that change
 * something are POST/PUT, with form fields for plain values, a JSON body for request objects,
 * and EmptyOutput as the body where they carry no data of their own.
 */
public interface RESTWebService {

    // ---- start-up, account and profile ----

    @POST("/app/update-check")
    void checkForUpdates(@Body EmptyOutput body, Callback<RestResponse<UpdateResponseDTO>> callback);

    /**
     * Takes only the callback, so the request carries nothing but the URL and whatever headers the
     * adapter's interceptor adds.
     */
    @GET("/app/country-check")
    void checkEuropeanCountry(Callback<RestResponse<CountryCheckDTO>> callback);

    @FormUrlEncoded
    @POST("/visitors/classify")
    void classifyVisitor(@Field("key") String key, @Field("dataType") String dataType, @Field("androidId") String androidId,
                         Callback<RestResponse<VisitorClassificationDTO>> callback);

    /**
     * Sign-in with Facebook or Google. BaseLoginFragment passes: the account e-mail (Google; null
     * for Facebook), the provider name ("facebook"/"google"), given and family name, the app
     * locale, the provider token (Facebook access token / Google id token), the marketing and
     * system opt-ins, whether to force the e-mail, the push marketing opt-in, the invitation code,
     * the push token and an onboarding phase (null).
     */
    @FormUrlEncoded
    @POST("/login")
    void login(@Field("email") String email, @Field("provider") String provider, @Field("givenName") String givenName,
               @Field("familyName") String familyName, @Field("locale") String locale, @Field("token") String token,
               @Field("agreedWithUpdates") Boolean agreedWithUpdates, @Field("agreedWithGtcAndPp") boolean agreedWithGtcAndPp,
               @Field("forceEmailSending") boolean forceEmailSending,
               @Field("pushMarketingMessagesAllowed") Boolean pushMarketingMessagesAllowed, @Field("referrer") String referrer,
               @Field("deviceToken") String deviceToken, @Field("onSuccessStartPhaseValue") Integer onSuccessStartPhaseValue,
               Callback<RestResponse<UserDTO>> callback);

    /**
     * The onboarding sign-up. StartFragment passes, in order: the android id, the push token, the
     * device name, the current locale, the chosen goal, the chosen level, the two GDPR opt-ins,
     * the invitation code, the visitor classification and the placement test's recommended level.
     */
    @FormUrlEncoded
    @POST("/login/tutorial")
    void loginTutorial(@Field("loginType") String loginType, @Field("androidId") String androidId,
                       @Field("deviceToken") String deviceToken, @Field("deviceName") String deviceName,
                       @Field("locale") String locale, @Field("goal") int goal, @Field("level") int level,
                       @Field("optInSystem") boolean optInSystem, @Field("optInMarketing") boolean optInMarketing,
                       @Field("invitationCode") String invitationCode, @Field("visitorClassification") String visitorClassification,
                       @Field("recommendedLevel") Integer recommendedLevel, Callback<RestResponse<UserDTO>> callback);

    /**
     * Answers with a UserDTO, as the login calls do, and not with a device-specific type.
     */
    @FormUrlEncoded
    @POST("/devices")
    void registerDevice(@Field("deviceToken") String deviceToken, @Field("platform") String platform, @Field("locale") String locale,
                        Callback<RestResponse<UserDTO>> callback);

    /**
     * Each element of scopes becomes its own query parameter, so ["a", "b"] gives
     * /profile?scopes=a&scopes=b; an empty list adds none, and a null list is skipped.
     */
    @GET("/profile")
    void getProfileWithScopes(@Query("scopes") List<String> scopes, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * StartFragment passes the app locale, the chosen goal, the chosen level and the recommended
     * level.
     */
    @FormUrlEncoded
    @PUT("/profile")
    void updateProfile(@Field("locale") String locale, @Field("goal") int goal, @Field("level") int level,
                       @Field("recommendedLevel") Integer recommendedLevel, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * numberOfLessons is a primitive int, so it is always sent; 3 goes out as numberOfLessons=3,
     * and there is no way to leave it out.
     */
    @FormUrlEncoded
    @PUT("/profile/goal")
    void updateGoal(@Field("numberOfLessons") int numberOfLessons, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * As with the other form calls, a null languageCode is omitted instead of sent as an empty
     * value.
     */
    @FormUrlEncoded
    @PUT("/profile/language")
    void updateLanguage(@Field("languageCode") String languageCode, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * Same single-field form PUT pattern; the answer is the ProfileDTO.
     */
    @FormUrlEncoded
    @PUT("/profile/email")
    void updateEmail(@Field("email") String email, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * Unlike the form PUTs above, the request object is turned into JSON by the adapter's Gson
     * converter; a null body makes Retrofit 1 throw IllegalArgumentException before any request
     * goes out.
     */
    @PUT("/profile/name")
    void updateUserName(@Body NameRequest nameRequest, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * JSON body as well, answered with a ProfileDTO.
     */
    @PUT("/profile/image")
    void updateProfileImage(@Body UpdateProfileImageRequest request, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * Answers with a UserDTO rather than a ProfileDTO, unlike every other /profile PUT here.
     */
    @PUT("/profile/avatar")
    void setAvatar(@Body SetAvatarDTO setAvatarDTO, Callback<RestResponse<UserDTO>> callback);

    /**
     * The primitive boolean always goes out, as tutorialComplete=true or tutorialComplete=false.
     */
    @FormUrlEncoded
    @PUT("/profile/tutorial")
    void updateTutorialComplete(@Field("tutorialComplete") boolean tutorialComplete, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * EmptyOutput is itself a TypedOutput, so Retrofit 1 sends it as it is, bypassing the
     * converter: zero bytes with a JSON content type.
     */
    @POST("/profile/delete")
    void deleteProfile(@Body EmptyOutput body, Callback<RestResponse<DeleteProfileResponseDTO>> callback);

    /**
     * ts is a primitive long, always sent as its decimal digits; nothing here fixes its unit.
     */
    @FormUrlEncoded
    @POST("/user-actions")
    void sendUserAction(@Field("action") String action, @Field("ts") long ts, Callback<RestResponse<UserDTO>> callback);

    /**
     * The body is the nested map {"option": {name: value}}.
     */
    @POST("/options")
    void setOption(@Body HashMap<String, HashMap<String, String>> option, Callback<RestResponse<OptionsDTO>> callback);

    /**
     * Same path as setOption but a GET, answered with the same OptionsDTO type that setOption
     * returns.
     */
    @GET("/options")
    void getSettings(Callback<RestResponse<OptionsDTO>> callback);

    /**
     * The SurveyDTO becomes the JSON body; the answer is a UserDTO.
     */
    @POST("/survey")
    void completeSurvey(@Body SurveyDTO survey, Callback<RestResponse<UserDTO>> callback);

    /**
     * The same LearningReminderSettings type is both the request body and the payload of the
     * answer.
     */
    @POST("/push-settings")
    void setPushNotificationSettings(@Body LearningReminderSettings settings, Callback<RestResponse<LearningReminderSettings>> callback);

    /**
     * Read side of setPushNotificationSettings, on the same path.
     */
    @GET("/push-settings")
    void getPushNotificationSettings(Callback<RestResponse<LearningReminderSettings>> callback);

    /**
     * EmptyOutput body again: the POST carries no data, and the answer is a UserDTO.
     */
    @POST("/achievements/collect")
    void collectAchievement(@Body EmptyOutput body, Callback<RestResponse<UserDTO>> callback);

    /**
     * Same empty-body pattern, but the payload is a ProfileDTO, not a UserDTO.
     */
    @POST("/gift-coins/collect")
    void collectGiftCoins(@Body EmptyOutput body, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * Not wrapped in a RestResponse: the answer is the TimerDTO itself.
     */
    @POST("/timer")
    void syncTimer(@Body LessonTimerRequest request, Callback<TimerDTO> callback);

    // ---- notifications ----

    @FormUrlEncoded
    @POST("/notifications/consume")
    void consumeNotification(@Field("notificationId") int notificationId, Callback<RestResponse> callback);

    /**
     * Overload of getNotification with no parameter, which reads /notifications/next; Java tells
     * the two apart by their argument lists.
     */
    @GET("/notifications/next")
    void getNotification(Callback<RestResponse<NotificationDTO>> callback);

    /**
     * The int fills {notificationId}, so 7 gives /notifications/7.
     */
    @GET("/notifications/{notificationId}")
    void getNotification(@Path("notificationId") int notificationId, Callback<RestResponse<NotificationDTO>> callback);

    /**
     * The id travels as a form field here, not in the path as in getNotification(int).
     */
    @FormUrlEncoded
    @POST("/notifications/read")
    void markNotificationAsRead(@Field("notificationId") int notificationId, Callback<RestResponse<NotificationDTO>> callback);

    /**
     * Shares /notifications/in-app with getInAppNotifications but adds friends, so friends true
     * and page 0 give /notifications/in-app?friends=true&page=0.
     */
    @GET("/notifications/in-app")
    void getFriendsInAppNotifications(@Query("friends") boolean friends, @Query("page") int page,
                                      Callback<RestResponse<InAppNotificationsWrapperDTO>> callback);

    /**
     * Sends page only; no friends parameter is added at all.
     */
    @GET("/notifications/in-app")
    void getInAppNotifications(@Query("page") int page, Callback<RestResponse<InAppNotificationsWrapperDTO>> callback);

    /**
     * The payload is a plain list of NotificationDTO inside the envelope.
     */
    @GET("/messages/ceo")
    void getCeoMessages(Callback<RestResponse<List<NotificationDTO>>> callback);

    // ---- islands, lessons, tests ----

    @GET("/islands/{level}/thematics")
    void getThematicsByLevel(@Query("locale") String locale, @Path("level") int level, Callback<RestResponse<IslandDTO>> callback);

    /**
     * thematicId fills the path segment.
     */
    @GET("/thematics/{thematicId}")
    void getThematic(@Path("thematicId") int thematicId, Callback<RestResponse<ThematicDTO>> callback);

    /**
     * The payload is a boxed Boolean, so it can arrive as null when the envelope has no response
     * value.
     */
    @POST("/islands/open")
    void openIsland(@Body OpenIslandDTO openIslandDTO, Callback<RestResponse<Boolean>> callback);

    /**
     * Returns the whole progression as one MapDTO; getIslandProgressionList returns it as a list
     * instead.
     */
    @GET("/islands/progression")
    void getIslandsProgression(Callback<RestResponse<MapDTO>> callback);

    /**
     * List form of the progression, one IslandProgressionDTO per entry.
     */
    @GET("/islands/progression/list")
    void getIslandProgressionList(Callback<RestResponse<List<IslandProgressionDTO>>> callback);

    /**
     * Fetches one progression item by id, so 12 gives /islands/progression/items/12.
     */
    @GET("/islands/progression/items/{itemId}")
    void getIslandProgressionItem(@Path("itemId") int itemId, Callback<RestResponse<IslandProgressionItemDTO>> callback);

    /**
     * LibraryFragment pages through the weekly lessons; page 0 is the current week.
     */
    @GET("/lessons/weekly")
    void getWeeklyLessons(@Query("page") int page, Callback<RestResponse<DailyLessonsDTO>> callback);

    /**
     * lessonId 42 gives /lessons/42.
     */
    @GET("/lessons/{lessonId}")
    void getLesson(@Path("lessonId") int lessonId, Callback<RestResponse<LessonDTO>> callback);

    /**
     * Mixes a path segment and a query: lessonId 42 with languageCode "de" gives
     * /lessons/42/info?languageCode=de, and a null languageCode drops the query.
     */
    @GET("/lessons/{lessonId}/info")
    void getLessonInfo(@Path("lessonId") int lessonId, @Query("languageCode") String languageCode,
                       Callback<RestResponse<LessonInfoDTO>> callback);

    /**
     * GET on /lessons/{lessonId}/friends, answered with a LessonFriendsDTO.
     */
    @GET("/lessons/{lessonId}/friends")
    void refreshFriends(@Path("lessonId") int lessonId, Callback<RestResponse<LessonFriendsDTO>> callback);

    /**
     * A POST used for reading: the id list travels as a JSON body instead of the query, and the
     * answer is a list of LessonDTO.
     */
    @POST("/lessons/by-ids")
    void getLessonsByLessonIds(@Body LessonIdListRequest request, Callback<RestResponse<List<LessonDTO>>> callback);

    /**
     * lessonId fills the path and the LessonResult becomes the JSON body; every evaluate call here
     * except evaluatePlacementTest answers with LessonResultResponse.
     */
    @POST("/lessons/{lessonId}/evaluate")
    void evaluateLesson(@Path("lessonId") int lessonId, @Body LessonResult result, Callback<RestResponse<LessonResultResponse>> callback);

    /**
     * Returns the exercise as a LessonDTO, keyed by lessonId.
     */
    @GET("/lessons/{lessonId}/random-exercise")
    void getRandomExercise(@Path("lessonId") int lessonId, Callback<RestResponse<LessonDTO>> callback);

    /**
     * No id in the path, so the LessonResult body is the only data sent.
     */
    @POST("/random-exercise/evaluate")
    void evaluateRandomExercise(@Body LessonResult result, Callback<RestResponse<LessonResultResponse>> callback);

    /**
     * Fetched per lesson; its result goes to evaluateExpressionExerciseForLesson with the same
     * lessonId.
     */
    @GET("/lessons/{lessonId}/expression-exercise")
    void getExpressionExerciseForLesson(@Path("lessonId") int lessonId, Callback<RestResponse<LessonDTO>> callback);

    /**
     * lessonId in the path and the LessonResult as the JSON body, as in evaluateLesson.
     */
    @POST("/lessons/{lessonId}/expression-exercise/evaluate")
    void evaluateExpressionExerciseForLesson(@Path("lessonId") int lessonId, @Body LessonResult result,
                                             Callback<RestResponse<LessonResultResponse>> callback);

    /**
     * Keyed by level, not by lesson: level 2 gives /levels/2/monster-lesson.
     */
    @GET("/levels/{level}/monster-lesson")
    void getMonsterLesson(@Path("level") int level, Callback<RestResponse<LessonDTO>> callback);

    /**
     * The array becomes one lessonIds parameter per element: {3, 5} with debugToken 9 gives
     * /debug/tests?lessonIds=3&lessonIds=5&debugToken=9, and null elements are skipped.
     */
    @GET("/debug/tests")
    void getDebugTests(@Query("lessonIds") Integer[] lessonIds, @Query("debugToken") int debugToken,
                       Callback<RestResponse<LessonDTO>> callback);

    /**
     * Sample lessons: tried without an account, so SampleTestWebServerService sends no Auth-Token.
     */
    @GET("/sample-lessons/{sampleLessonId}")
    void getSampleLesson(@Path("sampleLessonId") int sampleLessonId, Callback<RestResponse<LessonDTO>> callback);

    /**
     * Takes the same sampleLessonId as getSampleLesson; SampleTestWebServerService wraps both.
     */
    @POST("/sample-lessons/{sampleLessonId}/evaluate")
    void evaluateSampleLesson(@Path("sampleLessonId") int sampleLessonId, @Body LessonResult result,
                              Callback<RestResponse<LessonResultResponse>> callback);

    /**
     * No parameters; the test comes back as a LessonDTO.
     */
    @GET("/placement-test")
    void getPlacementTest(Callback<RestResponse<LessonDTO>> callback);

    /**
     * Answered with a PlacementTestResultDTO rather than the LessonResultResponse of the other
     * evaluate calls.
     */
    @POST("/placement-test/evaluate")
    void evaluatePlacementTest(@Body LessonResult result, Callback<RestResponse<PlacementTestResultDTO>> callback);

    /**
     * All three are boxed Integers, so a null one is left out: page 1, pageSize 20 and filterId
     * null give /catalogue?page=1&pageSize=20.
     */
    @GET("/catalogue")
    void getCatalogue(@Query("page") Integer page, @Query("pageSize") Integer pageSize, @Query("filterId") Integer filterId,
                      Callback<RestResponse<List<LessonCatalogueCategoryDTO>>> callback);

    /**
     * Retrofit URL-encodes keyword into the query; a null keyword drops it.
     */
    @GET("/catalogue/search")
    void searchInCatalogue(@Query("keyword") String keyword, Callback<RestResponse<List<LessonCatalogueCategoryDTO>>> callback);

    /**
     * assetId fills the path segment.
     */
    @GET("/assets/{assetId}")
    void getContentAsset(@Path("assetId") int assetId, Callback<RestResponse<AssetDTO>> callback);

    // ---- grammar, chatbots ----

    @GET("/grammars")
    void getGrammars(Callback<RestResponse<List<GrammarsDTO>>> callback);

    /**
     * Answers with a single GrammarsDTO for the level, where getGrammars answers with a list.
     */
    @GET("/grammars/levels/{level}")
    void getGrammarsForLevel(@Path("level") int level, Callback<RestResponse<GrammarsDTO>> callback);

    /**
     * Another POST used for reading, with the ids in a JSON body and a list of LessonDTO in
     * return.
     */
    @POST("/grammars/lessons")
    void getGrammarsForIdList(@Body GrammarsByIdRequestDTO request, Callback<RestResponse<List<LessonDTO>>> callback);

    /**
     * List form; getChatBotsForLevel returns one group for a level.
     */
    @GET("/chatbots")
    void getChatBots(Callback<RestResponse<List<ChatBotGroupsDTO>>> callback);

    /**
     * level fills the path, and the answer is a single ChatBotGroupsDTO.
     */
    @GET("/chatbots/levels/{level}")
    void getChatBotsForLevel(@Path("level") int level, Callback<RestResponse<ChatBotGroupsDTO>> callback);

    // ---- expressions (type = ExpressionType key, group = ExpressionGroup key) ----

    @GET("/expressions")
    void getExpressions(@Query("type") String type, @Query("group") String group, @Query("categoryId") Integer categoryId,
                        Callback<RestResponse<ExpressionCategoryDTO>> callback);

    /**
     * Same path as getExpressions but adds a primitive page that is always sent, while categoryId
     * stays optional: type "t", group "g", page 2 and categoryId null give
     * /expressions?type=t&group=g&page=2.
     */
    @GET("/expressions")
    void getExpressionsByPage(@Query("type") String type, @Query("group") String group, @Query("page") int page,
                              @Query("categoryId") Integer categoryId, Callback<RestResponse<ExpressionCategoryDTO>> callback);

    /**
     * expressionId fills the path segment.
     */
    @GET("/expressions/{expressionId}")
    void getExpression(@Path("expressionId") int expressionId, Callback<RestResponse<ExpressionDTO>> callback);

    /**
     * POST with an EmptyOutput body; the answer is an ExpressionDTO.
     */
    @POST("/expressions/{expressionId}/favourite")
    void setFavouriteExpression(@Path("expressionId") int expressionId, @Body EmptyOutput body,
                                Callback<RestResponse<ExpressionDTO>> callback);

    /**
     * The overload without parameters sends no query at all.
     */
    @GET("/expressions/test")
    void getExpressionTest(Callback<RestResponse<LessonDTO>> callback);

    /**
     * A null type or group is dropped, so passing both as null requests the same URL as the
     * no-argument overload.
     */
    @GET("/expressions/test")
    void getExpressionTest(@Query("type") String type, @Query("group") String group, Callback<RestResponse<LessonDTO>> callback);

    /**
     * categoryId is a primitive int here, so it is always sent, unlike the Integer categoryId of
     * getExpressions.
     */
    @GET("/expressions/test")
    void getExpressionTestByCategory(@Query("type") String type, @Query("group") String group, @Query("categoryId") int categoryId,
                                     Callback<RestResponse<LessonDTO>> callback);

    /**
     * Puts the category id in the path instead of the query.
     */
    @GET("/expressions/categories/{categoryId}/test")
    void getExpressionTestForCategory(@Path("categoryId") int categoryId, Callback<RestResponse<LessonDTO>> callback);

    /**
     * The LessonResult is the JSON body; no id is in the path.
     */
    @POST("/expressions/test/evaluate")
    void evaluateExpressionTest(@Body LessonResult result, Callback<RestResponse<LessonResultResponse>> callback);

    /**
     * No parameters; answered with an ExpressionLearnerDTO.
     */
    @GET("/expressions/categories")
    void getExpressionCategories(Callback<RestResponse<ExpressionLearnerDTO>> callback);

    /**
     * A null syncKey omits the parameter, giving plain /expressions/categories/all.
     */
    @GET("/expressions/categories/all")
    void getAllExpressionCategories(@Query("syncKey") String syncKey, Callback<RestResponse<ExpressionLearnerDTO>> callback);

    // ---- friends, followers, classroom league ----

    @GET("/friends")
    void getAllFriends(Callback<RestResponse<List<FriendDTO>>> callback);

    /**
     * userCode goes in the query and is dropped when null.
     */
    @GET("/friends/list")
    void getFriendList(@Query("userCode") String userCode, Callback<RestResponse<FriendListDTO>> callback);

    /**
     * Removal is a POST with an EmptyOutput body, answered with a ProfileFriendsDTO.
     */
    @POST("/friends/{userId}/remove")
    void removeFriend(@Path("userId") int userId, @Body EmptyOutput body, Callback<RestResponse<ProfileFriendsDTO>> callback);

    /**
     * GameActivity sends the inviter's code (as a one-element list) and the invitation token.
     */
    @FormUrlEncoded
    @POST("/friends/invitation")
    void getProfileForFriendInvitation(@Field("inviters") List<String> inviters, @Field("invitationToken") String invitationToken,
                                       Callback<RestResponse<ProfileDTO>> callback);

    /**
     * userId fills the path segment.
     */
    @GET("/users/{userId}/profile")
    void getFriendProfile(@Path("userId") int userId, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * POST with an empty body, answered with a FollowDTO.
     */
    @POST("/users/{userId}/follow")
    void follow(@Path("userId") int userId, @Body EmptyOutput body, Callback<RestResponse<FollowDTO>> callback);

    /**
     * No parameters; answered with a FollowersDTO.
     */
    @GET("/followers")
    void getFollowers(Callback<RestResponse<FollowersDTO>> callback);

    /**
     * The GoogleAuthCodeDTO is sent as JSON.
     */
    @POST("/contacts/google")
    void fetchGoogleContacts(@Body GoogleAuthCodeDTO authCode, Callback<RestResponse<FetchGoogleContactsDTO>> callback);

    /**
     * Mixes a JSON body with two primitive query flags that are always sent: findFriends true and
     * inviteFriends false give /contacts?findFriends=true&inviteFriends=false.
     */
    @POST("/contacts")
    void uploadContacts(@Body ContactsDTO contacts, @Query("findFriends") boolean findFriends, @Query("inviteFriends") boolean inviteFriends,
                        Callback<RestResponse<UploadedContactsDTO>> callback);

    /**
     * classroomCode is a String path segment that Retrofit URL-encodes; a null one throws
     * IllegalArgumentException, because path values may not be null, while a null syncKey only
     * drops the query.
     */
    @GET("/classrooms/{classroomCode}/league")
    void getLeagueForClassroom(@Path("classroomCode") String classroomCode, @Query("syncKey") String syncKey,
                               Callback<RestResponse<LeagueDTO>> callback);

    @POST("/certificates/{certificateId}/share")
    void shareCertification(@Body EmptyOutput body, @Path("certificateId") String certificateId,
                            Callback<RestResponse<CertificationShareDTO>> callback);

    // ---- shop, purchases, rewarded videos ----

    @GET("/products")
    void getProductList(Callback<RestResponse<ProductListDTO>> callback);

    /**
     * The request object is sent as JSON; the answer is a SubscriptionPurchaseDTO.
     */
    @POST("/subscriptions/verify")
    void verifySubscription(@Body VerifySubscriptionRequestDTO request, Callback<RestResponse<SubscriptionPurchaseDTO>> callback);

    /**
     * No parameters; the payload is a list of ShopItemDTO.
     */
    @GET("/shop/items")
    void getShopItems(Callback<RestResponse<List<ShopItemDTO>>> callback);

    /**
     * value is sent in its Java string form, so 4.99 goes as value=4.99 and 5 as value=5.0;
     * originalJson is form-encoded as text, not sent as a JSON body.
     */
    @FormUrlEncoded
    @POST("/shop/virtual-currency")
    void buyVirtualCurrency(@Field("productTeamId") String productTeamId, @Field("currency") String currency,
                            @Field("value") double value, @Field("originalJson") String originalJson,
                            Callback<RestResponse<IABPurchaseDTO>> callback);

    /**
     * The int id fills the path, with EmptyOutput as the body; the answer is a PurchaseDTO.
     */
    @POST("/shop/tradable-contents/{tradableContentId}/buy")
    void buyTradableContent(@Path("tradableContentId") int tradableContentId, @Body EmptyOutput body,
                            Callback<RestResponse<PurchaseDTO>> callback);

    /**
     * Here productTeamId is an int path segment, while buyVirtualCurrency sends a productTeamId as
     * a String form field.
     */
    @GET("/shop/pricing/{productTeamId}")
    void getPricingForTradableContent(@Path("productTeamId") int productTeamId, Callback<RestResponse<PricingDTO>> callback);

    /**
     * The coupon code is a single form field and is dropped when null.
     */
    @FormUrlEncoded
    @POST("/coupons/redeem")
    void redeemCoupon(@Field("couponCode") String couponCode, Callback<RestResponse<RedeemCouponRestResponse>> callback);

    /**
     * Start and end take the same RewardedVideoRequestDTO type, and both answer with a ProfileDTO.
     */
    @POST("/rewarded-video/start")
    void startRewardedVideo(@Body RewardedVideoRequestDTO request, Callback<RestResponse<ProfileDTO>> callback);

    /**
     * Same body type as startRewardedVideo, posted to the end path.
     */
    @POST("/rewarded-video/end")
    void endRewardedVideo(@Body RewardedVideoRequestDTO request, Callback<RestResponse<ProfileDTO>> callback);
}
