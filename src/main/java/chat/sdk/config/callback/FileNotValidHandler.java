package chat.sdk.config.callback;

/**
 * Told by the chat page when a file chosen to be sent can't be sent (its type is not allowed or it
 * is too big); the host screen shows the "file not supported" popup.
 */
public interface FileNotValidHandler {
    void onFileNotValid();
}
