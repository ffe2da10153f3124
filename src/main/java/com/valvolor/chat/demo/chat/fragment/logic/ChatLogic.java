/*
 * Drives one chat connection in a fixed order. connect builds the authorised REST client and the
 * socket, the socket's connect event runs joinConversation, and catchUp, sendText, markRead and
 * sendFile do nothing until onJoined has set joined. REST calls run on the io scheduler and report
 * back on the main thread, and each subscription is kept in one CompositeDisposable. disconnect
 * clears those subscriptions, the socket's listeners and the posted runnables. The flags joined,
 * loadingPage and hasMorePages are shared by the socket callbacks, paging and sending. The HTTP
 * client's error callbacks become ApiError values on a LiveData, each raised as a single event.
 */
package com.valvolor.chat.demo.chat.fragment.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;
import com.valvolor.chat.core.api.ApiClient;
import com.valvolor.chat.core.api.ApiError;
import com.valvolor.chat.core.api.ChatApi;
import com.valvolor.chat.core.api.ConnectionErrorListener;
import com.valvolor.chat.core.api.HttpClientHolder;
import com.valvolor.chat.core.api.LiveEvent;
import com.valvolor.chat.demo.chat.fragment.view.LoadingController;
import com.valvolor.chat.demo.chat.fragment.view.MessageAdapter;
import com.valvolor.chat.model.auth.Token;
import com.valvolor.chat.model.message.ConversationMember;
import com.valvolor.chat.model.message.Message;
import com.valvolor.chat.model.message.MessageListWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.config.AppConfig;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * The classroom chat's connection, after AppConfig (addresses, token, conversation = chat id).
 * It opens the socket (token in the query), joins the conversation ("join" with an
 * acknowledgement: RoomJoinListener stores the user id and runs JoinedRunnable), then loads the
 * newest page of messages over REST (ChatApi) and dismisses the loading view. New messages arrive
 * on the socket in batches ("messages", MessageBatchListener); own texts go out on the socket
 * ("message"), the server sends them back in a batch. Files and photos are uploaded over REST as
 * attachments (images, PDF, Office documents and text files up to 10 MB; others go to the
 * screen's onFileNotValid). Older pages load while scrolling up; coming back to the chat page
 * catches up from the newest message's time. REST errors are posted once each to errors().
 */
public class ChatLogic implements ConnectionErrorListener {

    private static final String TAG = "ChatLogic";
    /**
     * Page size sent with every getMessages call.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; declared long so comparisons with sizes stay in long
     * arithmetic.
     */
    public static final long MAX_FILE_SIZE = 10L * 1024 * 1024;
    /**
     * Matched with startsWith, so "image/" admits every image subtype and "application/vnd.ms-"
     * admits types such as application/vnd.ms-excel.
     */
    private static final String[] ALLOWED_MIME_PREFIXES = {"image/", "text/", "application/pdf",
            "application/msword", "application/vnd.openxmlformats-officedocument", "application/vnd.ms-"};

    private final ChatScreen screen;
    private final Context context;
    /**
     * Main-looper handler: work from socket callbacks is posted here, and disconnect removes
     * whatever is still queued.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MessageAdapter messageAdapter;
    private final LoadingController loadingController;
    /**
     * Holds every REST subscription so that disconnect can cancel them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final JsonAdapter<Message> moshiMessageAdapter;
    private final JsonAdapter<ConversationMember> moshiMemberAdapter;
    /**
     * errors carries the value and errorEvent marks it as pending; postError sets both, so an
     * observer sees each error once.
     */
    private final MutableLiveData<ApiError> errors = new MutableLiveData<>();
    private final LiveEvent errorEvent = new LiveEvent();

    private ChatApi chatApi;
    private Socket socket;
    private boolean joinedAsMember;
    /**
     * Set only by onJoined and cleared by onJoinFailed and disconnect; it gates catching up,
     * sending and marking read.
     */
    private boolean joined;
    /**
     * True while a page request is running; loadPage drops further calls instead of queueing them.
     */
    private boolean loadingPage;
    /**
     * Starts true, then takes the server's hasMore after each page; a false value blocks only
     * pages above 1.
     */
    private boolean hasMorePages = true;

    public ChatLogic(Context context, ChatScreen screen, MessageAdapter messageAdapter, LoadingController loadingController) {
        // The application context is kept, so this object does not hold on to the screen's
        // activity.
        this.context = context.getApplicationContext();
        this.screen = screen;
        this.messageAdapter = messageAdapter;
        this.loadingController = loadingController;
        // One Moshi serves both adapters; nullSafe makes a JSON null date decode to null instead
        // of throwing.
        Moshi moshi = new Moshi.Builder()
                .add(ApiClient.NullToEmptyStringAdapter.INSTANCE)
                .add(Date.class, new Rfc3339DateJsonAdapter().nullSafe())
                .build();
        moshiMessageAdapter = moshi.adapter(Message.class);
        moshiMemberAdapter = moshi.adapter(ConversationMember.class);
    }

    public Handler getHandler() {
        return handler;
    }

    public JsonAdapter<Message> getMoshiMessageAdapter() {
        return moshiMessageAdapter;
    }

    public JsonAdapter<ConversationMember> getMoshiMemberAdapter() {
        return moshiMemberAdapter;
    }

    /**
     * True while the conversation is joined as a member (a token and a conversation were given).
     */
    public boolean isJoinedAsMember() {
        return joinedAsMember;
    }

    public MessageAdapter messageAdapter() {
        return messageAdapter;
    }

    public LoadingController loadingController() {
        return loadingController;
    }

    public LiveData<ApiError> errors() {
        return errors;
    }

    public LiveEvent errorEvent() {
        return errorEvent;
    }

    public boolean isJoined() {
        return joined;
    }

    /**
     * Opens the socket; without a complete AppConfig the chat is not available.
     */
    public void connect() {
        AppConfig config = AppConfig.INSTANCE;
        // Without configuration no client or socket is made, so chatApi and socket stay null and
        // later calls return early.
        if (!config.isConfigured()) {
            onJoinFailed();
            return;
        }
        loadingController.setVisible(true);
        // The holder gets this object as its ConnectionErrorListener, so HTTP client errors come
        // back through the callbacks at the end of the class.
        HttpClientHolder clientHolder = new HttpClientHolder(this, new Token(config.getToken()));
        chatApi = ApiClient.INSTANCE.getClient(clientHolder.getAuthorizedHttpClient()).create(ChatApi.class);
        try {
            IO.Options options = new IO.Options();
            // forceNew gives this object its own connection instead of sharing one for the same
            // address; the token also travels in the handshake query.
            options.forceNew = true;
            options.query = "token=" + config.getToken();
            socket = IO.socket(config.getSocketUrl(), options);
        } catch (URISyntaxException e) {
            Log.e(TAG, "Bad socket address", e);
            onJoinFailed();
            return;
        }
        // The join is sent on each connect event, so a connection made again also joins again.
        socket.on(Socket.EVENT_CONNECT, args -> joinConversation());
        // Connect errors are handled on the main thread and end the chat only if it was never
        // joined.
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> handler.post(this::onConnectionLost));
        // Registered before connect, so a batch that arrives right after the join still has a
        // listener.
        socket.on("messages", new MessageBatchListener(this));
        socket.connect();
    }

    private void joinConversation() {
        AppConfig config = AppConfig.INSTANCE;
        // Member only when both the token and the chat id are present; the join is emitted either
        // way.
        joinedAsMember = config.getToken() != null && config.getChatId() != null;
        JSONObject payload = new JSONObject();
        try {
            payload.put("conversationId", config.getChatId());
            payload.put("token", config.getToken());
        } catch (JSONException e) {
            // A failed put is only logged, and the join goes out with whatever was added.
            Log.e(TAG, "join payload", e);
        }
        // The server's acknowledgement of the join is handled by RoomJoinListener.
        socket.emit("join", new Object[]{payload}, new RoomJoinListener(this));
    }

    /**
     * The conversation is joined (RoomJoinListener, on the main thread): the newest page loads.
     */
    public void onJoined() {
        joined = true;
        // Reset so that paging starts again from the newest page after a new join.
        hasMorePages = true;
        loadPage(1);
    }

    /**
     * Joining failed: nothing to show.
     */
    public void onJoinFailed() {
        joined = false;
        loadingController.setVisible(false);
        screen.onChatNotAvailable();
    }

    private void onConnectionLost() {
        // Once a join has succeeded, connection errors are ignored here and the page stays as it
        // is.
        if (!joined) {
            onJoinFailed();
        }
    }

    /**
     * Loads a page of older messages (page 1 = the newest).
     */
    public void loadPage(final int page) {
        // Returns before connect, while a page is loading, or for page 2 and above once the server
        // reported no more; with hasMorePages false, loadPage(3) returns but loadPage(1) still
        // runs.
        if (chatApi == null || loadingPage || (page > 1 && !hasMorePages)) {
            return;
        }
        loadingPage = true;
        disposables.add(chatApi.getMessages(AppConfig.INSTANCE.getChatId(), page, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wrapper -> {
                    // Cleared in both branches; otherwise one failure would block paging for good.
                    loadingPage = false;
                    hasMorePages = wrapper.hasMore();
                    addMessages(wrapper);
                    handler.post(new DismissLoadingRunnable(screen));
                }, error -> {
                    loadingPage = false;
                    Log.e(TAG, "messages page " + page, error);
                    // The loading view is dismissed after a failure as well.
                    handler.post(new DismissLoadingRunnable(screen));
                }));
    }

    /**
     * Fetches what was sent since the newest message shown (after coming back to the chat page).
     */
    public void catchUp() {
        Message newest = messageAdapter.getNewestMessage();
        // Needs a join and a newest message that has a time; an empty list or a message without
        // createdAt gives nothing to catch up from.
        if (chatApi == null || !joined || newest == null || newest.getCreatedAt() == null) {
            return;
        }
        // toJson returns a JSON string literal with its quotes; removing them leaves the bare RFC
        // 3339 text for the request.
        String timestamp = new Rfc3339DateJsonAdapter().toJson(newest.getCreatedAt()).replace("\"", "");
        disposables.add(chatApi.getMessagesFromTimestamp(AppConfig.INSTANCE.getChatId(), timestamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addMessages, error -> Log.e(TAG, "catch up", error)));
    }

    private void addMessages(MessageListWrapper wrapper) {
        // A null body or list is ignored, and the screen is not told of a change.
        if (wrapper != null && wrapper.getMessages() != null) {
            messageAdapter.addMessages(wrapper.getMessages());
            screen.onMessagesChanged();
        }
    }

    /**
     * Sends a text message; empty texts are not sent.
     */
    public void sendText(String text) {
        // The trim is used for the check and for the sent text, so " hi " goes out as "hi" and "
        // " is dropped.
        if (socket == null || !joined || text == null || text.trim().isEmpty()) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("conversationId", AppConfig.INSTANCE.getChatId());
            payload.put("text", text.trim());
        } catch (JSONException e) {
            Log.e(TAG, "message payload", e);
            return;
        }
        // Sent without an acknowledgement, and nothing is added to the adapter here; the text
        // shows up only when it comes back in a batch.
        socket.emit("message", payload);
    }

    /**
     * Tells the server that the user has seen the conversation up to this message.
     */
    public void markRead(Message message) {
        if (socket == null || !joined || message == null) {
            return;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("conversationId", AppConfig.INSTANCE.getChatId());
            payload.put("messageId", message.getId());
        } catch (JSONException e) {
            // A payload error drops the read mark without logging.
            return;
        }
        socket.emit("read", new Object[]{payload}, new MessageReadListener());
    }

    /**
     * Deletes one of the user's own messages.
     */
    public void deleteMessage(final Message message) {
        // Needs a REST client but no join; the message leaves the list only when the server
        // reports it deleted.
        if (chatApi == null || message == null) {
            return;
        }
        disposables.add(chatApi.deleteMessage(AppConfig.INSTANCE.getChatId(), message.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.isDeleted()) {
                        messageAdapter.removeMessage(message.getId());
                        screen.onMessagesChanged();
                    }
                }, error -> Log.e(TAG, "delete", error)));
    }

    /**
     * Uploads a file or photo as an attachment of a new message. A file that is not sent (type,
     * size) goes to the screen's onFileNotValid and nothing is uploaded.
     */
    public void sendFile(Uri uri) {
        if (uri == null || chatApi == null || !joined) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        // The resolver's type wins; only when it has none is the type guessed from the name's
        // extension.
        String mimeType = resolver.getType(uri);
        String name = queryName(resolver, uri);
        if (mimeType == null) {
            mimeType = guessMimeType(name);
        }
        // The whole file is read into memory before any check.
        byte[] bytes = readBytes(resolver, uri);
        // Rejects an unreadable or empty file, a file over the limit and a type outside the
        // allowed prefixes; for example, a 12 MB file comes back from readBytes cut just past 10
        // MB and still fails here.
        if (bytes == null || bytes.length == 0 || bytes.length > MAX_FILE_SIZE || !isAllowed(mimeType)) {
            screen.onFileNotValid();
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse(mimeType), bytes);
        // The part goes under the form field "file" with the display name, and its content type is
        // the type that passed the check.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", name, body);
        // A missing user id is sent as an empty sender id.
        String senderId = AppConfig.INSTANCE.getUserId() != null ? AppConfig.INSTANCE.getUserId() : "";
        disposables.add(chatApi.uploadAttachment(AppConfig.INSTANCE.getChatId(), senderId, part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    // The uploaded message is added directly, unlike texts sent on the socket.
                    messageAdapter.addMessages(Collections.singletonList(message));
                    screen.onMessagesChanged();
                }, error -> Log.e(TAG, "upload", error)));
    }

    public void sendFiles(List<Uri> uris) {
        if (uris == null) {
            return;
        }
        // Each uri is checked and uploaded on its own; an invalid one calls onFileNotValid and the
        // loop moves on.
        for (Uri uri : uris) {
            sendFile(uri);
        }
    }

    private static boolean isAllowed(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        for (String prefix : ALLOWED_MIME_PREFIXES) {
            if (mimeType.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static String guessMimeType(String name) {
        // name is never null here, because queryName falls back to "file". Lowercasing lets
        // "PHOTO.JPG" give image/jpeg; other endings give null, which isAllowed rejects.
        String lower = name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".pdf")) {
            return "application/pdf";
        } else if (lower.endsWith(".txt")) {
            return "text/plain";
        }
        return null;
    }

    private static String queryName(ContentResolver resolver, Uri uri) {
        String name = null;
        // Only content uris are queried for a display name; other schemes go straight to the path
        // fallback.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "file name", e);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
        }
        return name;
    }

    private static byte[] readBytes(ContentResolver resolver, Uri uri) {
        // try-with-resources closes the stream on every path.
        try (InputStream in = resolver.openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                // Checked after each write, so at most one 8192-byte buffer is read past the
                // limit; the result is then longer than MAX_FILE_SIZE, and sendFile rejects it.
                if (out.size() > MAX_FILE_SIZE) {
                    break;
                }
            }
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "read file", e);
            return null;
        }
    }

    /**
     * Closes the socket and drops the pending requests.
     */
    public void disconnect() {
        // Pending REST callbacks are cancelled first, so none of them reaches the screen after
        // disconnect.
        disposables.clear();
        if (socket != null) {
            // off removes every listener before the socket closes, so no callback of this object
            // runs afterwards.
            socket.off();
            socket.disconnect();
            socket = null;
        }
        joined = false;
        loadingPage = false;
        // Runnables already posted are dropped, so a late join result does not act on a closed
        // chat.
        handler.removeCallbacksAndMessages(null);
    }

    private void postError(ApiError error) {
        // raise comes before postValue, so the pending flag is already set when the value is
        // delivered; postValue can be called from any thread, and when several values are posted
        // quickly only the latest may reach the observer.
        errorEvent.raise();
        errors.postValue(error);
    }

    @Override
    public void onSessionTimeout(String message) {
        // Each listener callback maps to one ApiError, and the message text is not kept.
        postError(ApiError.SESSION_TIMEOUT);
    }

    @Override
    public void onTimeout() {
        postError(ApiError.CONNECTION_TIMEOUT);
    }

    @Override
    public void onMalformedJson() {
        postError(ApiError.MALFORMED_JSON);
    }

    @Override
    public void onServerError(String message) {
        postError(ApiError.SERVER_ERROR);
    }

    @Override
    public void onServerUnreachable(String message) {
        postError(ApiError.SERVER_UNREACHABLE);
    }
}
