package chat.sdk.config.callback;

/**
 * Told by the chat page when the attachment button of the message input is tapped; the host
 * screen asks where the file comes from (camera, gallery, files) and hands the choice back to the
 * chat page (onCameraPermissionAccepted / onGalleryPermissionAccepted / onFilesPermissionAccepted).
 */
public interface MessageInputClickHandler {
    void onAttachmentClick();
}
