/*
 * Routes the app's REST calls through one singleton. init builds a Retrofit 1 RestAdapter over an
 * OkHttp 3 client, with a custom Gson date setup and a request interceptor, and stores the
 * generated RESTWebService proxy in service. Most public methods forward their arguments to a
 * proxy method and pass it an adapter callback. On success the adapter unwraps the RestResponse
 * envelope with getResponse() and hands only the payload, plus the raw Response, to the caller's
 * callback; on failure it passes the RetrofitError through unchanged. The interceptor reads
 * locale, token, device and power-mode state from the injected application on each request, so
 * that state must be set on app before a call is made. No method here returns a value: results
 * arrive only through callbacks, and syncTimer is the one call whose reply has no RestResponse
 * envelope.
 */
package com.application.xeropan.net;

import android.util.Log;

import com.application.xeropan.android.XeropanApplication;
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
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.models.responses.RedeemCouponRestResponse;
import com.application.xeropan.models.tests.LessonResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.jakewharton.retrofit.Ok3Client;

import okhttp3.OkHttpClient;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Singleton scope makes AndroidAnnotations hand out one shared instance, so the adapter, the proxy
 * and the interceptor built in init serve every caller in the process.
 */
@EBean(scope = EBean.Scope.Singleton)
public class WebServerService {
    /**
     * Injected by AndroidAnnotations before init runs. The interceptor and the one-argument
     * getThematicsByLevel read from it at call time, so it must be non-null by the first request.
     */
    @App
    XeropanApplication app;

    /**
     * The Retrofit proxy, assigned once in init. Every wrapper dereferences it directly, so a
     * wrapper called before init has run would throw NullPointerException.
     */
    private RESTWebService service;

    /**
     * A static value shared by all instances and sent by getAllExpressionCategories and
     * getLeagueForClassroom. Apart from this initializer, nothing in this class assigns it.
     */
    private static String classRoomSyncKey = "YOUR_CLASSROOM_SYNC_KEY";

    @AfterInject
    void init() {
        // Read once here. Changing WEB_ENDPOINT_ADDRESS later does not affect the adapter built
        // below.
        String endpoint = XeropanApplication.WEB_ENDPOINT_ADDRESS;

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Sets a pattern of year-month-day followed by 24-hour hours:minutes:seconds, separated by
        // a space.
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        // Gson checks adapters registered with registerTypeAdapter before the one it builds from
        // the pattern above, so Date fields are read through DateDeserializer.
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        Gson gson = gsonBuilder.create();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // The three limits apply separately to connecting, writing and reading, not to the call as
        // a whole. A slow call can therefore run well past 60 seconds in total before it fails.
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);

        OkHttpClient client = clientBuilder.build();

        // Ok3Client lets Retrofit 1 send through the OkHttp 3 client built above. With
        // LogLevel.NONE, Retrofit logs neither requests nor bodies, so the only logging here comes
        // from generalCallbackHandler and generalErrorHandler.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(endpoint).setConverter(new GsonConverter(gson)).
                setClient(new Ok3Client(client)).setLogLevel(RestAdapter.LogLevel.NONE).setRequestInterceptor(new RequestInterceptor() {
            // Runs for each request just before it is sent and reads every value fresh from app.
            // For example, once the access token in app changes, the next call carries the new
            // Auth-Token without the adapter being rebuilt.
            public void intercept(RequestFacade request) {
                // Guards against a null facade; with it, the request still goes out, but with none
                // of these headers.
                if (request != null) {
                    // Accept-Language comes from getCurrentLocale. The locale argument used by
                    // getThematicsByLevel(int) comes from getAppLocale, a different getter, so the
                    // two may differ.
                    String currentLocale = app.getCurrentLocale();
                    request.addHeader("Accept-Language", currentLocale);
                    request.addHeader("X-Client-Signature", "");
                    String accessToken = app.getAccessToken();
                    request.addHeader("Auth-Token", accessToken);
                    request.addHeader("App-Version", "4.0.60");
                    // getSettings() is dereferenced without a check, so it must return an object
                    // here or the interceptor throws for this request.
                    String gcmToken = app.getSettings().getGcmToken();
                    request.addHeader("Device-Token", gcmToken);
                    String timeZone = app.getTimeZone();
                    request.addHeader("Time-Zone", timeZone);
                    String platform = app.getPlatform();
                    request.addHeader("platform", platform);
                    // String.valueOf turns the boolean into the text "true" or "false" for the
                    // header.
                    request.addHeader("Is-Power-Safe-Mode", String.valueOf(app.isPowerSafeMode()));
                }
            }
        }).build();
        // Sets a JVM-wide system property, not an option of this adapter, so any
        // HttpURLConnection-based code in the same process sees it as well.
        System.setProperty("http.keepAlive", "false");
        // Retrofit builds a proxy that implements RESTWebService and runs every request through
        // the adapter, converter, client and interceptor configured above.
        service = restAdapter.create(RESTWebService.class);

        // Logs successful string bodies and sends failures to generalErrorHandler. It is assigned
        // here although the field is declared further down, which Java allows inside a method
        // body.
        generalCallbackHandler = new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                // Android's Log.d rejects a null message, so a missing body is skipped instead of
                // being logged.
                if (s != null) {
                    Log.d("REST RESPONSE", s);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Hands the error to generalErrorHandler, which logs only when an HTTP response
                // exists.
                generalErrorHandler(error);
            }
        };
    }

    /**
     * Forwards all four purchase values unchanged, including originalJson as a single string. The
     * adapter callback that follows shows the shape repeated below: unwrap getResponse() on
     * success and pass the error straight through on failure.
     */
    public void buyVirtualCurrency(final String productteamId, String currency, double value, String originalJson, final Callback<IABPurchaseDTO> callback) {
        service.buyVirtualCurrency(productteamId, currency, value, originalJson, new Callback<RestResponse<IABPurchaseDTO>>() {
            @Override
            public void success(RestResponse<IABPurchaseDTO> restResponse, Response response) {
                // Only the unwrapped payload leaves this layer, but the caller still gets the raw
                // Response for status and headers.
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                // The RetrofitError is forwarded as is, so the caller sees network, conversion and
                // HTTP failures exactly as Retrofit reports them.
                callback.failure(error);
            }
        });
    }

    /**
     * lessonId is an int here, and the service method is refreshFriends.
     */
    public void refreshLessonFriends(int lessonId, final Callback<LessonFriendsDTO> callback) {
        // lessonId is forwarded without a range check; a missing lesson comes back as a failure or
        // as whatever payload the server sends.
        service.refreshFriends(lessonId, new Callback<RestResponse<LessonFriendsDTO>>() {
            @Override
            public void success(RestResponse<LessonFriendsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void checkForUpdates(final Callback<UpdateResponseDTO> callback) {
        // EmptyOutput.INSTANCE fills the proxy's extra argument, so callers of checkForUpdates
        // supply nothing besides the callback; the same shared object is reused on every call.
        service.checkForUpdates(EmptyOutput.INSTANCE, new Callback<RestResponse<UpdateResponseDTO>>() {
            @Override
            public void success(RestResponse<UpdateResponseDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Returns every chat bot group as a list, while getChatBotsForLevel returns a single group for
     * one level.
     */
    public void getChatBots(final Callback<List<ChatBotGroupsDTO>> callback) {
        service.getChatBots(new Callback<RestResponse<List<ChatBotGroupsDTO>>>() {
            @Override
            public void success(RestResponse<List<ChatBotGroupsDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * level is forwarded as given; the reply is one ChatBotGroupsDTO, not a list.
     */
    public void getChatBotsForLevel(int level, final Callback<ChatBotGroupsDTO> callback) {
        service.getChatBotsForLevel(level, new Callback<RestResponse<ChatBotGroupsDTO>>() {
            @Override
            public void success(RestResponse<ChatBotGroupsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getFriendsInAppNotifications(int page, final Callback<InAppNotificationsWrapperDTO> callback) {
        // The fixed true as the first argument is the only difference from getInAppNotifications,
        // which uses the same wrapper type and the same page argument.
        service.getFriendsInAppNotifications(true, page, new Callback<RestResponse<InAppNotificationsWrapperDTO>>() {
            @Override
            public void success(RestResponse<InAppNotificationsWrapperDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getInAppNotifications(int page, final Callback<InAppNotificationsWrapperDTO> callback) {
        // page is forwarded unchecked, so a negative or out-of-range page is left for the server
        // to handle.
        service.getInAppNotifications(page, new Callback<RestResponse<InAppNotificationsWrapperDTO>>() {
            @Override
            public void success(RestResponse<InAppNotificationsWrapperDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * categoryId is an Integer and may be null. getExpressionsByPage also takes a primitive page,
     * where null is not possible, besides a category id that may be null.
     */
    public void getExpressions(String type, String group, Integer categoryId, final Callback<ExpressionCategoryDTO> callback) {
        service.getExpressions(type, group, categoryId, new Callback<RestResponse<ExpressionCategoryDTO>>() {
            @Override
            public void success(RestResponse<ExpressionCategoryDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }
    /**
     * Takes the same arguments as getExpressions plus a page number, which is forwarded without a
     * bounds check.
     */
    public void getExpressionsByPage(String type, String group, int page, Integer categoryId, final Callback<ExpressionCategoryDTO> callback) {
        service.getExpressionsByPage(type, group, page, categoryId, new Callback<RestResponse<ExpressionCategoryDTO>>() {
            @Override
            public void success(RestResponse<ExpressionCategoryDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Needs all three of type, group and category id. For a category alone, use
     * getExpressionTest(int).
     */
    public void getExpressionTestByCategory(String type, String group, int categoryId, final Callback<LessonDTO> callback) {
        service.getExpressionTestByCategory(type, group, categoryId, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The no-argument overload sends no type, group or category and leaves the choice to the
     * server.
     */
    public void getExpressionTest(final Callback<LessonDTO> callback) {
        service.getExpressionTest(new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }
    /**
     * Type and group only, without a category.
     */
    public void getExpressionTest(String type, String group, final Callback<LessonDTO> callback) {
        service.getExpressionTest(type, group, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Calls getExpressionTestForCategory, which takes only the category.
     * getExpressionTestByCategory is a separate call that also takes type and group.
     */
    public void getExpressionTest(int categoryId, final Callback<LessonDTO> callback) {
        service.getExpressionTestForCategory(categoryId, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Fetches a random exercise for a lesson. Its result is sent back through
     * evaluateRandomExercise, which takes the result only and not the lesson id.
     */
    public void getRandomExercise(int lessonId, final Callback<LessonDTO> callback) {
        service.getRandomExercise(lessonId, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The ids travel inside the request object, and the reply holds one LessonDTO per lesson the
     * server returns.
     */
    public void getLessonsByLessonIds(LessonIdListRequest getLessonsByIdRequest, final Callback<List<LessonDTO>> callback) {
        service.getLessonsByLessonIds(getLessonsByIdRequest, new Callback<RestResponse<List<LessonDTO>>>() {
            @Override
            public void success(RestResponse<List<LessonDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The parameter shares its name with its type, and inside the method the name refers to the
     * variable; the reply is a list of LessonDTO, not GrammarsDTO.
     */
    public void getGrammarsForIdList(GrammarsByIdRequestDTO GrammarsByIdRequestDTO, final Callback<List<LessonDTO>> callback) {
        service.getGrammarsForIdList(GrammarsByIdRequestDTO, new Callback<RestResponse<List<LessonDTO>>>() {
            @Override
            public void success(RestResponse<List<LessonDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Fetches one lesson. Its result is submitted with evaluateLesson, using the same id.
     */
    public void getLesson(int lessonId, final Callback<LessonDTO> callback) {
        service.getLesson(lessonId, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * lessonIds is an Integer array, so its elements may be null and are forwarded as they are,
     * together with the int debugToken.
     */
    public void getDebugTests(Integer[] lessonIds, int debugToken, final Callback<LessonDTO> callback) {
        service.getDebugTests(lessonIds, debugToken, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Lessons fetched here are scored through evaluateExpressionExerciseForLesson, with the same
     * lesson id.
     */
    public void getExpressionExerciseForLesson(int lessonId, final Callback<LessonDTO> callback) {
        service.getExpressionExerciseForLesson(lessonId, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Pairs with evaluatePlacementTest, whose reply type is PlacementTestResultDTO rather than the
     * LessonResultResponse used by the other evaluate calls.
     */
    public void getPlacementTest(final Callback<LessonDTO> callback) {
        service.getPlacementTest(new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Built in init; its success branch logs string bodies and its failure branch calls
     * generalErrorHandler.
     */
    private Callback<String> generalCallbackHandler;

    /**
     * Returns early when there is no error or no HTTP response, as happens when a call fails
     * before any reply arrives. Otherwise it logs the reason and status, for example a 404 reply
     * with reason Not Found is logged as "Not Found | 404".
     */
    protected void generalErrorHandler(RetrofitError error) {
        if (error == null || error.getResponse() == null) {
            return;
        }
        // Both values come from the same Response; getResponse() has already been checked for null
        // above.
        String reason = error.getResponse().getReason();
        int status = error.getResponse().getStatus();
        Log.d("REST", reason + " | " + status);
    }

    /**
     * The boxed parameters agreedWithUpdates, pushMarketingMessagesAllowed and
     * onSuccessStartPhaseValue may be null and are forwarded as null. The primitive
     * agreedWithGtcAndPp and forceEmailSending always carry a value.
     */
    public void login(String email, String provider, String givenName, String familyName, String locale, String token, Boolean agreedWithUpdates,
                      boolean agreedWithGtcAndPp, boolean forceEmailSending, Boolean pushMarketingMessagesAllowed,
                      String referrer, String deviceToken, Integer onSuccessStartPhaseValue, final Callback<UserDTO> callback) {
        service.login(email, provider, givenName, familyName, locale, token, agreedWithUpdates, agreedWithGtcAndPp, forceEmailSending,
                pushMarketingMessagesAllowed, referrer, deviceToken, onSuccessStartPhaseValue, new Callback<RestResponse<UserDTO>>() {
                    @Override
                    public void success(RestResponse<UserDTO> restResponse, Response response) {
                        // The unwrapped UserDTO goes to the caller; nothing in this class stores
                        // the user or the token it may contain.
                        callback.success(restResponse.getResponse(), response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * Same request as loginTutorial, with visitorClassification and recommendedLevel fixed to null.
     * Both always send "trial" as the first argument, so neither can start any other kind of login.
     */
    public void loginWithoutProvider(String androidId, String deviceToken, String deviceName, String locale, int goal, int level,
                                     boolean optInSystem, boolean optInMarketing, String invitationCode,
                                     final Callback<UserDTO> callback) {
        service.loginTutorial("trial", androidId, deviceToken, deviceName, locale, goal, level, optInSystem,
                optInMarketing, invitationCode, null, null, new Callback<RestResponse<UserDTO>>() {
                    @Override
                    public void success(RestResponse<UserDTO> restResponse, Response response) {
                        callback.success(restResponse.getResponse(), response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * Like loginWithoutProvider, but forwards a visitor classification and a recommended level. The
     * leading "trial" value is fixed here and cannot be chosen by callers.
     */
    public void loginTutorial(String androidId, String deviceToken, String deviceName, String locale, int goal, int level,
                              boolean optInSystem, boolean optInMarketing, String invitationCode,
                              String visitorClassification, Integer recommendedLevel, final Callback<UserDTO> callback) {
        service.loginTutorial("trial", androidId, deviceToken, deviceName, locale, goal, level,
                optInSystem, optInMarketing, invitationCode, visitorClassification, recommendedLevel, new Callback<RestResponse<UserDTO>>() {
                    @Override
                    public void success(RestResponse<UserDTO> restResponse, Response response) {
                        callback.success(restResponse.getResponse(), response);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.failure(error);
                    }
                });
    }

    /**
     * Returns one GrammarsDTO for the given level, while getGrammars returns a list of them.
     */
    public void getGrammarsForLevel(int level, final Callback<GrammarsDTO> callback) {
        service.getGrammarsForLevel(level, new Callback<RestResponse<GrammarsDTO>>() {
            @Override
            public void success(RestResponse<GrammarsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getGrammars(final Callback<List<GrammarsDTO>> callback) {
        service.getGrammars(new Callback<RestResponse<List<GrammarsDTO>>>() {
            @Override
            public void success(RestResponse<List<GrammarsDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * All three paging and filter arguments are boxed Integers, so each may be null and is
     * forwarded as null.
     */
    public void getCatalogue(Integer page, Integer pageSize, Integer filterId, final Callback<List<LessonCatalogueCategoryDTO>> callback) {
        service.getCatalogue(page, pageSize, filterId, new Callback<RestResponse<List<LessonCatalogueCategoryDTO>>>() {
            @Override
            public void success(RestResponse<List<LessonCatalogueCategoryDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * keyword is forwarded as given, with no trimming or empty check.
     */
    public void searchInCatalogue(String keyword, final Callback<List<LessonCatalogueCategoryDTO>> callback) {
        service.searchInCatalogue(keyword, new Callback<RestResponse<List<LessonCatalogueCategoryDTO>>>() {
            @Override
            public void success(RestResponse<List<LessonCatalogueCategoryDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Fetches one expression by id; setFavouriteExpression returns the same ExpressionDTO type.
     */
    public void getExpression(int expressionId, final Callback<ExpressionDTO> callback) {
        service.getExpression(expressionId, new Callback<RestResponse<ExpressionDTO>>() {
            @Override
            public void success(RestResponse<ExpressionDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Takes a level id rather than a lesson id and returns a LessonDTO like the other lesson
     * fetches.
     */
    public void getMonsterLesson(int levelId, final Callback<LessonDTO> callback) {
        service.getMonsterLesson(levelId, new Callback<RestResponse<LessonDTO>>() {
            @Override
            public void success(RestResponse<LessonDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The reply is a plain list of FriendDTO, unlike getFriendList, which returns a FriendListDTO
     * for a user code.
     */
    public void getAllFriends(final Callback<List<FriendDTO>> callback) {
        service.getAllFriends(new Callback<RestResponse<List<FriendDTO>>>() {
            @Override
            public void success(RestResponse<List<FriendDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * act.getValue() converts the enum into the value sent to the server. A null act throws
     * NullPointerException here, before any request is made; ts is forwarded unchanged.
     */
    public void sendUserAction(UserActionType act, long ts, final Callback<UserDTO> callback) {
        service.sendUserAction(act.getValue(), ts, new Callback<RestResponse<UserDTO>>() {
            @Override
            public void success(RestResponse<UserDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Uses raw Callback and RestResponse types, so getResponse() yields an untyped value and the
     * caller must cast it. The compiler does not check that cast.
     */
    public void consumeNotification(int id, final Callback callback) {
        service.consumeNotification(id, new Callback<RestResponse>() {
            @Override
            public void success(RestResponse dto, Response response) {
                callback.success(dto.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * Lessons are fetched per page (page 0 is the current week), and the whole DailyLessonsDTO is
     * passed back.
     */
    public void getWeeklyLessons(int page, final Callback<DailyLessonsDTO> callback) {
        // page is forwarded without a bounds check.
        service.getWeeklyLessons(page, new Callback<RestResponse<DailyLessonsDTO>>() {
            @Override
            public void success(RestResponse<DailyLessonsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getShopItems(final Callback<List<ShopItemDTO>> callback) {
        service.getShopItems(new Callback<RestResponse<List<ShopItemDTO>>>() {
            @Override
            public void success(RestResponse<List<ShopItemDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }


    /**
     * Sends only the content id and the shared EmptyOutput.INSTANCE; the reply is a PurchaseDTO.
     */
    public void buyTradableContent(int tradableContentId, final Callback<PurchaseDTO> callback) {
        service.buyTradableContent(tradableContentId, EmptyOutput.INSTANCE, new Callback<RestResponse<PurchaseDTO>>() {
            @Override
            public void success(RestResponse<PurchaseDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Takes the locale explicitly; the one-argument overload below fills it from the application.
     */
    public void getThematicsByLevel(String locale, int levelId, final Callback<IslandDTO> callback) {
        service.getThematicsByLevel(locale, levelId, new Callback<RestResponse<IslandDTO>>() {
            @Override
            public void success(RestResponse<IslandDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getThematicsByLevel(int levelId, final Callback<IslandDTO> callback) {
        // Uses app.getAppLocale(). This may differ from the getCurrentLocale value that the
        // interceptor sends as Accept-Language.
        getThematicsByLevel(app.getAppLocale(), levelId, callback);
    }

    /**
     * Fetches a single thematic by id, while getThematicsByLevel returns an IslandDTO for a whole
     * level.
     */
    public void getThematic(int thematicId, final Callback<ThematicDTO> callback) {
        service.getThematic(thematicId, new Callback<RestResponse<ThematicDTO>>() {
            @Override
            public void success(RestResponse<ThematicDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The no-argument overload lets the server pick the notification; the overload below asks for
     * a specific id.
     */
    public void getNotification(final Callback<NotificationDTO> callback) {
        service.getNotification(new Callback<RestResponse<NotificationDTO>>() {
            @Override
            public void success(RestResponse<NotificationDTO> dto, Response response) {
                callback.success(dto.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Fetches by id, which is forwarded unchanged.
     */
    public void getNotification(int id, final Callback<NotificationDTO> callback) {
        service.getNotification(id, new Callback<RestResponse<NotificationDTO>>() {
            @Override
            public void success(RestResponse<NotificationDTO> dto, Response response) {
                callback.success(dto.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });

    }

    /**
     * Like consumeNotification it takes only an id, but it replies with a typed NotificationDTO
     * instead of a raw payload.
     */
    public void markNotificationAsRead(int id, final Callback<NotificationDTO> callback) {
        service.markNotificationAsRead(id, new Callback<RestResponse<NotificationDTO>>() {
            @Override
            public void success(RestResponse<NotificationDTO> dto, Response response) {
                callback.success(dto.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The scopes list is forwarded as given; an empty or null list is left to the proxy and the
     * server.
     */
    public void getProfileWithScopes(List<String> scopes, final Callback<ProfileDTO> callback) {
        service.getProfileWithScopes(scopes, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Replies with a UserDTO, while the other profile updates in this class reply with ProfileDTO.
     */
    public void setAvatar(SetAvatarDTO setAvatarDTO, final Callback<UserDTO> callback) {
        service.setAvatar(setAvatarDTO, new Callback<RestResponse<UserDTO>>() {
            @Override
            public void success(RestResponse<UserDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Sends the image request object and returns the updated profile.
     */
    public void updateProfileImage(UpdateProfileImageRequest requestDTO, final Callback<ProfileDTO> callback) {
        service.updateProfileImage(requestDTO, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The name travels inside a NameRequest object instead of as a plain string.
     */
    public void updateUserName(NameRequest nameRequest, final Callback<ProfileDTO> callback) {
        service.updateUserName(nameRequest, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The callback parameter is not declared final, but it is never reassigned, so the anonymous
     * class can still capture it.
     */
    public void verifySubscription(VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, Callback<SubscriptionPurchaseDTO> callback) {
        service.verifySubscription(verifySubscriptionRequestDTO, new Callback<RestResponse<SubscriptionPurchaseDTO>>() {
            @Override
            public void success(RestResponse<SubscriptionPurchaseDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void checkCountry(Callback<CountryCheckDTO> callback) {
        // The wrapper is named checkCountry, but the proxy method it calls is
        // checkEuropeanCountry.
        service.checkEuropeanCountry(new Callback<RestResponse<CountryCheckDTO>>() {
            @Override
            public void success(RestResponse<CountryCheckDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Sends the list of inviters together with the invitation token in one request and returns the
     * resulting profile.
     */
    public void getProfileForFriendInvitation(List<String> inviters, String invitationToken, final Callback<ProfileDTO> callback) {
        service.getProfileForFriendInvitation(inviters, invitationToken, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * All three strings are forwarded unchanged; the reply is a VisitorClassificationDTO object,
     * not the String that loginTutorial accepts as visitorClassification.
     */
    public void classifyVisitor(String key, String dataType, String androidId, final Callback<VisitorClassificationDTO> callback) {
        service.classifyVisitor(key, dataType, androidId, new Callback<RestResponse<VisitorClassificationDTO>>() {
            @Override
            public void success(RestResponse<VisitorClassificationDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * productTeamId is an int here, while buyVirtualCurrency takes its product team id as a
     * String.
     */
    public void getPricingForTradableContent(int productTeamId, final Callback<PricingDTO> callback) {
        service.getPricingForTradableContent(productTeamId, new Callback<RestResponse<PricingDTO>>() {
            @Override
            public void success(RestResponse<PricingDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The new address is forwarded as given, with no format check, and the reply is the updated
     * profile.
     */
    public void updateEmail(String email, final Callback<ProfileDTO> callback) {
        service.updateEmail(email, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * As in loginTutorial, goal and level are primitives that always carry a value, while
     * recommendedLevel is boxed and may be null.
     */
    public void updateProfile(String locale, int goal, int level, Integer recommendedLevel, final Callback<ProfileDTO> callback) {
        service.updateProfile(locale, goal, level, recommendedLevel, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The wrapper is updateUserGoal, but the proxy call is updateGoal, and its only argument is
     * the number of lessons.
     */
    public void updateUserGoal(int numberOfLessons, final Callback<ProfileDTO> callback) {
        service.updateGoal(numberOfLessons, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * languageCode is forwarded unchanged; the reply is the updated profile.
     */
    public void updateLanguage(String languageCode, final Callback<ProfileDTO> callback) {
        service.updateLanguage(languageCode, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Sends only EmptyOutput.INSTANCE; the outcome comes back as a DeleteProfileResponseDTO, not
     * as a profile.
     */
    public void deleteProfile(final Callback<DeleteProfileResponseDTO> callback) {
        service.deleteProfile(EmptyOutput.INSTANCE, new Callback<RestResponse<DeleteProfileResponseDTO>>() {
            @Override
            public void success(RestResponse<DeleteProfileResponseDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The auth code is wrapped in a GoogleAuthCodeDTO; the reply describes the fetched contacts.
     */
    public void fetchGoogleContacts(GoogleAuthCodeDTO authCode, final Callback<FetchGoogleContactsDTO> callback) {
        service.fetchGoogleContacts(authCode, new Callback<RestResponse<FetchGoogleContactsDTO>>() {
            @Override
            public void success(RestResponse<FetchGoogleContactsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * findFriends and inviteFriends are separate flags sent with the contacts, so any combination
     * of the two can be requested.
     */
    public void uploadContacts(ContactsDTO contactsDTO, boolean findFriends, boolean inviteFriends, final Callback<UploadedContactsDTO> callback) {
        service.uploadContacts(contactsDTO, findFriends, inviteFriends, new Callback<RestResponse<UploadedContactsDTO>>() {
            @Override
            public void success(RestResponse<UploadedContactsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Carries no data apart from EmptyOutput.INSTANCE; the reply is the updated user.
     */
    public void collectAchievement(final Callback<UserDTO> callback) {
        service.collectAchievement(EmptyOutput.INSTANCE, new Callback<RestResponse<UserDTO>>() {
            @Override
            public void success(RestResponse<UserDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * userId is sent with an empty body, and the follow result is returned.
     */
    public void follow(int userId, final Callback<FollowDTO> callback) {
        service.follow(userId, EmptyOutput.INSTANCE, new Callback<RestResponse<FollowDTO>>() {
            @Override
            public void success(RestResponse<FollowDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The outer map is keyed by string, and each value is itself a string-to-string map; both are
     * forwarded as given.
     */
    public void setOption(HashMap<String, HashMap<String,String>> option, final Callback<OptionsDTO> callback) {
        service.setOption(option, new Callback<RestResponse<OptionsDTO>>() {
            @Override
            public void success(RestResponse<OptionsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Replies with the same OptionsDTO type that setOption returns.
     */
    public void getSettings(final Callback<OptionsDTO> callback) {
        service.getSettings(new Callback<RestResponse<OptionsDTO>>() {
            @Override
            public void success(RestResponse<OptionsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Sends the finished placement test as a LessonResult; the reply type differs from the other
     * evaluate calls.
     */
    public void evaluatePlacementTest(LessonResult placementTestResult, final Callback<PlacementTestResultDTO> callback) {
        service.evaluatePlacementTest(placementTestResult, new Callback<RestResponse<PlacementTestResultDTO>>() {
            @Override
            public void success(RestResponse<PlacementTestResultDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Scores a result taken from one of the getExpressionTest overloads; the result goes in a
     * single body with no id.
     */
    public void evaluateExpressionTest(LessonResult reviewResult, final Callback<LessonResultResponse> callback) {
        service.evaluateExpressionTest(reviewResult, new Callback<RestResponse<LessonResultResponse>>() {
            @Override
            public void success(RestResponse<LessonResultResponse> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }
    /**
     * id and result are sent together, and the reply is a LessonResultResponse, the same type used
     * by the other lesson evaluations.
     */
    public void evaluateLesson(int id, LessonResult result, final Callback<LessonResultResponse> callback) {
        service.evaluateLesson(id, result, new Callback<RestResponse<LessonResultResponse>>() {
            @Override
            public void success(RestResponse<LessonResultResponse> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Uses the same argument shape as evaluateLesson but a different proxy method.
     */
    public void evaluateExpressionExerciseForLesson(int id, LessonResult result, final Callback<LessonResultResponse> callback) {
        service.evaluateExpressionExerciseForLesson(id, result, new Callback<RestResponse<LessonResultResponse>>() {
            @Override
            public void success(RestResponse<LessonResultResponse> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Takes no lesson id, unlike evaluateLesson, so everything the server needs must be inside
     * result.
     */
    public void evaluateRandomExercise(LessonResult result, final Callback<LessonResultResponse> callback) {
        service.evaluateRandomExercise(result, new Callback<RestResponse<LessonResultResponse>>() {
            @Override
            public void success(RestResponse<LessonResultResponse> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * lessonId and languageCode go together in one request; languageCode may be null, as the
     * overload below shows.
     */
    public void getLessonInfo(int lessonId, String languageCode, final Callback<LessonInfoDTO> callback) {
        service.getLessonInfo(lessonId, languageCode, new Callback<RestResponse<LessonInfoDTO>>() {
            @Override
            public void success(RestResponse<LessonInfoDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });

    }

    public void getLessonInfo(int lessonId, final Callback<LessonInfoDTO> callback) {
        // Passes null as languageCode, leaving the language choice to the proxy and the server.
        getLessonInfo(lessonId, null, callback);

    }

    public void getAllExpressionCategories(final Callback<ExpressionLearnerDTO> callback) {
        // Sends the static classRoomSyncKey, which getExpressionCategories below does not.
        service.getAllExpressionCategories(classRoomSyncKey, new Callback<RestResponse<ExpressionLearnerDTO>>() {
            @Override
            public void success(RestResponse<ExpressionLearnerDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getExpressionCategories(final Callback<ExpressionLearnerDTO> callback) {
        // Sends no key and no other argument besides the callback.
        service.getExpressionCategories(new Callback<RestResponse<ExpressionLearnerDTO>>() {
            @Override
            public void success(RestResponse<ExpressionLearnerDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * userId is forwarded unchanged, and the reply uses the same ProfileDTO type as the user's own
     * profile calls.
     */
    public void getFriendProfile(int userId, final Callback<ProfileDTO> callback) {
        service.getFriendProfile(userId, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Carries no argument; the reply is one FollowersDTO.
     */
    public void getFollowers(final Callback<FollowersDTO> callback) {
        service.getFollowers(new Callback<RestResponse<FollowersDTO>>() {
            @Override
            public void success(RestResponse<FollowersDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }


    /**
     * Fetches an asset by its numeric id.
     */
    public void getContentAsset(int contentAssetId, final Callback<AssetDTO> callback) {
        service.getContentAsset(contentAssetId, new Callback<RestResponse<AssetDTO>>() {
            @Override
            public void success(RestResponse<AssetDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The payload is a boxed Boolean, so a caller that unboxes it must handle a null value.
     */
    public void openIsland(OpenIslandDTO openIslandDTO, final Callback<Boolean> callback) {
        service.openIsland(openIslandDTO, new Callback<RestResponse<Boolean>>() {
            @Override
            public void success(RestResponse<Boolean> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void syncTimer(boolean isRunning, long timeLeft, final Callback<TimerDTO> callback) {
        // Builds a LessonTimerRequest from the two arguments. Unlike the other wrappers, the proxy
        // callback receives a TimerDTO directly, with no RestResponse envelope to unwrap.
        service.syncTimer(new LessonTimerRequest(isRunning, timeLeft), new Callback<TimerDTO>() {
            @Override
            public void success(TimerDTO timer, Response response) {
                // The timer is passed on as received, with no getResponse() step.
                callback.success(timer, response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }


    public void shareCertification(String certificateId, final Callback<CertificationShareDTO> callback) {
        // EmptyOutput.INSTANCE comes before certificateId here, whereas follow, removeFriend and
        // setFavouriteExpression put the id first.
        service.shareCertification(EmptyOutput.INSTANCE, certificateId, new Callback<RestResponse<CertificationShareDTO>>() {
            @Override
            public void success(RestResponse<CertificationShareDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Returns a list of NotificationDTO, the same element type used by getNotification.
     */
    public void getCeoMessages(final Callback<List<NotificationDTO>> callback) {
        service.getCeoMessages(new Callback<RestResponse<List<NotificationDTO>>>() {
            @Override
            public void success(RestResponse<List<NotificationDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Uses the same request type and reply type as endRewardedVideo below, but a different proxy
     * method.
     */
    public void startRewardedVideo(RewardedVideoRequestDTO rewardedVideoRequestDTO, final Callback<ProfileDTO> callback) {
        service.startRewardedVideo(rewardedVideoRequestDTO, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Pairs with startRewardedVideo, taking a RewardedVideoRequestDTO and returning the resulting
     * profile.
     */
    public void endRewardedVideo(RewardedVideoRequestDTO rewardedVideoRequestDTO, final Callback<ProfileDTO> callback) {
        service.endRewardedVideo(rewardedVideoRequestDTO, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Carries no argument; the reply is one ProductListDTO.
     */
    public void getProductList(final Callback<ProductListDTO> callback) {
        service.getProductList(new Callback<RestResponse<ProductListDTO>>() {
            @Override
            public void success(RestResponse<ProductListDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void setFavouriteExpression(int expressionId, final Callback<ExpressionDTO> callback) {
        // Sends the expression id with EmptyOutput.INSTANCE; the reply is the expression as an
        // ExpressionDTO.
        service.setFavouriteExpression(expressionId, EmptyOutput.INSTANCE, new Callback<RestResponse<ExpressionDTO>>() {
            @Override
            public void success(RestResponse<ExpressionDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getLeagueForClassroom(String classroomCode, final Callback<LeagueDTO> callback) {
        // classroomCode is a String here: the classroom's code, not a numeric id. The static
        // classRoomSyncKey goes with it.
        service.getLeagueForClassroom(classroomCode, classRoomSyncKey, new Callback<RestResponse<LeagueDTO>>() {
            // As everywhere else, only the LeagueDTO payload reaches the caller on success.
            @Override
            public void success(RestResponse<LeagueDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The survey answers go as one SurveyDTO, and the reply is the updated user.
     */
    public void completeSurvey(SurveyDTO surveyCompletionDTO, final Callback<UserDTO> callback) {
        service.completeSurvey(surveyCompletionDTO, new Callback<RestResponse<UserDTO>>() {
            @Override
            public void success(RestResponse<UserDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Sends and returns the same LearningReminderSettings type, so the caller gets back the
     * settings as the server stored them.
     */
    public void setPushNotificationSettings(LearningReminderSettings tabSettings, final Callback<LearningReminderSettings> callback) {
        service.setPushNotificationSettings(tabSettings, new Callback<RestResponse<LearningReminderSettings>>() {
            @Override
            public void success(RestResponse<LearningReminderSettings> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The read counterpart of setPushNotificationSettings, with no argument besides the callback.
     */
    public void getPushNotificationSettings(final Callback<LearningReminderSettings> callback) {
        service.getPushNotificationSettings(new Callback<RestResponse<LearningReminderSettings>>() {
            @Override
            public void success(RestResponse<LearningReminderSettings> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Returns the whole map as one MapDTO, while getIslandProgressionList returns a list of
     * IslandProgressionDTO.
     */
    public void getIslandsProgression(final Callback<MapDTO> callback) {
        service.getIslandsProgression(new Callback<RestResponse<MapDTO>>() {
            @Override
            public void success(RestResponse<MapDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void getIslandProgressionList(final Callback<List<IslandProgressionDTO>> callback) {
        service.getIslandProgressionList(new Callback<RestResponse<List<IslandProgressionDTO>>>() {
            @Override
            public void success(RestResponse<List<IslandProgressionDTO>> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Fetches one progression item by id.
     */
    public void getIslandProgressionItem(int itemId, final Callback<IslandProgressionItemDTO> callback) {
        service.getIslandProgressionItem(itemId, new Callback<RestResponse<IslandProgressionItemDTO>>() {
            @Override
            public void success(RestResponse<IslandProgressionItemDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void collectGiftCoins(final Callback<ProfileDTO> callback) {
        // Carries nothing but EmptyOutput.INSTANCE; the reply is the updated profile.
        service.collectGiftCoins(EmptyOutput.INSTANCE, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * couponCode is forwarded unchanged. Here the payload type RedeemCouponRestResponse sits
     * inside the RestResponse envelope like any other DTO.
     */
    public void redeemCoupon(String couponCode, final Callback<RedeemCouponRestResponse> callback) {
        service.redeemCoupon(couponCode, new Callback<RestResponse<RedeemCouponRestResponse>>() {
            @Override
            public void success(RestResponse<RedeemCouponRestResponse> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * Keyed by a user code string, unlike the int user ids used by getFriendProfile, follow and
     * removeFriend.
     */
    public void getFriendList(String userCode, final Callback<FriendListDTO> callback) {
        service.getFriendList(userCode, new Callback<RestResponse<FriendListDTO>>() {
            @Override
            public void success(RestResponse<FriendListDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void removeFriend(int userId, final Callback<ProfileFriendsDTO> callback) {
        // Sends userId with EmptyOutput.INSTANCE; the reply is the user's updated friends as a
        // ProfileFriendsDTO.
        service.removeFriend(userId, EmptyOutput.INSTANCE, new Callback<RestResponse<ProfileFriendsDTO>>() {
            @Override
            public void success(RestResponse<ProfileFriendsDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public void updateTutorialComplete(final Callback<ProfileDTO> callback) {
        // Always sends true, so this call can mark the tutorial complete but can never reset it.
        service.updateTutorialComplete(true, new Callback<RestResponse<ProfileDTO>>() {
            @Override
            public void success(RestResponse<ProfileDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    /**
     * The token given here is sent as an argument, separately from the Device-Token header that
     * the interceptor reads from settings, so both reach the server.
     */
    public void registerDevice(String token, String platform, String locale, final Callback<UserDTO> callback) {
        service.registerDevice(token, platform, locale, new Callback<RestResponse<UserDTO>>() {
            @Override
            public void success(RestResponse<UserDTO> restResponse, Response response) {
                callback.success(restResponse.getResponse(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

}
