package app.config;

import android.app.Application;

import com.application.xeropan.R;

/**
 * Settings of the classroom chat SDK, one instance for the app. The classroom hub fills it in
 * before it creates the chat page (ClassRoomPagerActivity.initChatSDK): the chat REST and socket
 * addresses, the user's token (sent as x-api-key), the conversation (chat id) and the styles of the
 * empty chat. The SDK's network code reads getHttpUrl() and getToken() and stores the user id the
 * server gives on joining the conversation (setUserId). The static style fields are the look of
 * the chat's texts and buttons (app.ui.util.TextViewStyler): resource ids, and optional colours
 * (colour resource ids) and sizes (pixels) that override a style when not null.
 * Java reaches it as AppConfig.INSTANCE, the SDK's Kotlin code as AppConfig.instance.
 */
public final class AppConfig {

    public static final AppConfig INSTANCE = new AppConfig();
    public static final AppConfig instance = INSTANCE;

    /** Colour resource of the chat's buttons (send) and own message bubbles. */
    public static int primaryColor = R.color.ux_general_blue;
    /** Colour resource of the attachment chips. */
    public static int grayColor = R.color.classroom_chat_gray;
    public static int buttonTextStyle = R.style.ClassroomChatButtonText;
    public static int textViewMessageStyle = R.style.ClassroomChatMessageText;
    public static int textViewKitFontStyle = R.style.ClassroomChatKitText;
    public static int messageDateStyle = R.style.ClassroomChatDateText;
    /** Optional colour resources; null keeps the colour of the style. */
    public static Integer backgroundColor = null;
    public static Integer iconColor = null;
    public static Integer textColor = null;
    public static Integer biometricIconTint = null;
    /** Optional text sizes in pixels; null keeps the size of the style. */
    public static Float textSizeNormal = null;
    public static Float textSizeHeading = null;
    public static Float textSizeCaption = null;
    public static Float iconSize = null;

    private Application application;
    private String appName;
    private String fileProviderAuthority;
    private String httpUrl;
    private String socketUrl;
    private String token;
    private String chatId;
    private String userId;
    private int emptyHeaderStyle = R.style.AssignmentListEmptyText;
    private int emptyDescriptionStyle = R.style.AssignmentSectionEmptyText;

    private AppConfig() {
    }

    /**
     * Called first, with the application and the name the chat shows for it. The connection
     * settings of an earlier classroom are cleared.
     */
    public void initialize(Application application, String appName) {
        this.application = application;
        this.appName = appName;
        this.httpUrl = null;
        this.socketUrl = null;
        this.token = null;
        this.chatId = null;
        this.userId = null;
    }

    public Application getApplication() {
        return application;
    }

    public String getAppName() {
        return appName;
    }

    public String getFileProviderAuthority() {
        return fileProviderAuthority;
    }

    public void setFileProviderAuthority(String fileProviderAuthority) {
        this.fileProviderAuthority = fileProviderAuthority;
    }

    /**
     * The chat REST address; Retrofit needs it to end with a slash, so one is added when missing.
     */
    public String getHttpUrl() {
        return httpUrl;
    }

    public void setHttpUrl(String httpUrl) {
        this.httpUrl = httpUrl == null || httpUrl.endsWith("/") ? httpUrl : httpUrl + "/";
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void setSocketUrl(String socketUrl) {
        this.socketUrl = socketUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The conversation of the classroom (ClassRoom.getChatRoomId()).
     */
    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    /**
     * The user's id in the chat, known once the conversation was joined.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getEmptyHeaderStyle() {
        return emptyHeaderStyle;
    }

    public void setEmptyHeaderStyle(int emptyHeaderStyle) {
        this.emptyHeaderStyle = emptyHeaderStyle;
    }

    public int getEmptyDescriptionStyle() {
        return emptyDescriptionStyle;
    }

    public void setEmptyDescriptionStyle(int emptyDescriptionStyle) {
        this.emptyDescriptionStyle = emptyDescriptionStyle;
    }

    /**
     * True when the chat has everything to connect: addresses, a token and a conversation.
     */
    public boolean isConfigured() {
        return httpUrl != null && socketUrl != null && token != null && chatId != null;
    }
}
