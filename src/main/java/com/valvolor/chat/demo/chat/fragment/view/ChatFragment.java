package com.valvolor.chat.demo.chat.fragment.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.valvolor.chat.core.api.SingleEventObserver;
import com.valvolor.chat.demo.chat.fragment.logic.ChatLogic;
import com.valvolor.chat.demo.chat.fragment.logic.ChatScreen;
import com.valvolor.chat.model.message.Message;

import java.util.List;

import app.config.AppConfig;
import app.ui.util.AnimationUtils2;
import app.ui.util.BottomSpaceDecoration;
import app.ui.util.EndlessScrollListener;
import app.ui.util.ScreenUtils;
import app.ui.util.StringTextWatcher;
import app.ui.util.TextViewStyler;
import chat.sdk.config.callback.FileNotValidHandler;
import chat.sdk.config.callback.MessageInputClickHandler;
import chat.sdk.config.media.camera.ImageCaptureHelper;
import kotlin.Unit;

/**
 * The classroom hub's "Messages" page: the class's conversation (AppConfig's chat id) with the
 * message input at the bottom. The page connects when its view is made and disconnects when the
 * view goes (ChatLogic). Send sends the typed text; the attachment button asks the host screen
 * for the source (MessageInputClickHandler) and the host hands the choice back: camera
 * (onCameraPermissionAccepted, result 172 -> sendImage), gallery (onGalleryPermissionAccepted,
 * result 300 -> shareFiles) or files (onFilesPermissionAccepted, result 301 -> sendFiles). Files
 * that can't be sent go to the host's FileNotValidHandler. Older messages load while scrolling
 * up; entering the page again fetches what came meanwhile. A long press on an own message offers
 * to delete it.
 */
public class ChatFragment extends Fragment implements ChatScreen, MessageAdapter.MessageClickListener {

    public static final int GALLERY_REQUEST_CODE = 300;
    public static final int FILES_REQUEST_CODE = 301;
    private static final float BUBBLE_WIDTH_RATIO = 0.75f;

    private MessageInputClickHandler messageInputClickHandler;
    private FileNotValidHandler fileNotValidHandler;

    private ChatLogic logic;
    private MessageAdapter messageAdapter;
    private RecyclerView recyclerView;
    private EditText messageInput;
    private TextView sendButton;
    private View emptyView;
    private View notAvailableView;
    private String lastNewestId;

    public ChatFragment() {
    }

    /**
     * The host's handlers of the attachment button and of files that can't be sent.
     */
    public void setCallbacks(MessageInputClickHandler messageInputClickHandler, FileNotValidHandler fileNotValidHandler) {
        this.messageInputClickHandler = messageInputClickHandler;
        this.fileNotValidHandler = fileNotValidHandler;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classroom_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.chatRecyclerView);
        messageInput = view.findViewById(R.id.chatMessageInput);
        sendButton = view.findViewById(R.id.chatSendButton);
        ImageView attachButton = view.findViewById(R.id.chatAttachButton);
        emptyView = view.findViewById(R.id.chatEmptyView);
        notAvailableView = view.findViewById(R.id.chatNotAvailable);
        TextView emptyTitle = view.findViewById(R.id.chatEmptyTitle);
        TextView emptyDescription = view.findViewById(R.id.chatEmptyDescription);
        TextViewCompat.setTextAppearance(emptyTitle, AppConfig.INSTANCE.getEmptyHeaderStyle());
        TextViewCompat.setTextAppearance(emptyDescription, AppConfig.INSTANCE.getEmptyDescriptionStyle());
        TextViewStyler.INSTANCE.applyButtonStyle(requireContext(), sendButton);

        int screenWidth = ScreenUtils.INSTANCE.getScreenWidth(requireActivity());
        messageAdapter = new MessageAdapter(requireContext(), Math.round(screenWidth * BUBBLE_WIDTH_RATIO), this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BottomSpaceDecoration(getResources().getDimensionPixelSize(R.dimen.interest_item_margin_small)));
        recyclerView.setAdapter(messageAdapter);
        // Socket batches reach the adapter directly (PostMessagesRunnable); the empty text follows.
        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onMessagesChanged();
            }
        });
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager, null) {
            @Override
            public void onLoadMore(int page, int totalItemCount, @NonNull RecyclerView view) {
                if (logic != null) {
                    logic.loadPage(page);
                }
            }
        });

        sendButton.setEnabled(false);
        messageInput.addTextChangedListener(new StringTextWatcher(text -> {
            sendButton.setEnabled(!text.trim().isEmpty());
            return Unit.INSTANCE;
        }));
        sendButton.setOnClickListener(v -> {
            if (logic != null) {
                logic.sendText(messageInput.getText().toString());
                messageInput.setText("");
            }
        });
        attachButton.setOnClickListener(v -> {
            if (messageInputClickHandler != null) {
                messageInputClickHandler.onAttachmentClick();
            }
        });

        logic = new ChatLogic(requireContext(), this, messageAdapter, new LoadingController(view.findViewById(R.id.chatLoading)));
        logic.errors().observe(getViewLifecycleOwner(), new SingleEventObserver<>(logic.errorEvent(), apiError -> {
            if (isAdded() && !logic.isJoined()) {
                onChatNotAvailable();
            }
        }));
        logic.connect();
    }

    @Override
    public void onDestroyView() {
        if (logic != null) {
            logic.disconnect();
            logic = null;
        }
        super.onDestroyView();
    }

    @Override
    public ChatLogic getLogic() {
        return logic;
    }

    @Override
    public void onChatNotAvailable() {
        if (notAvailableView != null) {
            emptyView.setVisibility(View.GONE);
            notAvailableView.setVisibility(View.VISIBLE);
            messageInput.setEnabled(false);
        }
    }

    @Override
    public void onMessagesChanged() {
        if (emptyView == null) {
            return;
        }
        boolean empty = messageAdapter.isEmpty();
        if (empty && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
            AnimationUtils2.Companion.fadeIn(emptyView, 300L, 0L, () -> Unit.INSTANCE, () -> Unit.INSTANCE);
        } else if (!empty) {
            emptyView.setVisibility(View.GONE);
            // Only a new newest message brings the list down to it; older pages keep the position.
            Message newest = messageAdapter.getNewestMessage();
            String newestId = newest != null ? newest.getId() : null;
            if (newestId != null && !newestId.equals(lastNewestId)) {
                lastNewestId = newestId;
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onFileNotValid() {
        if (fileNotValidHandler != null) {
            fileNotValidHandler.onFileNotValid();
        }
    }

    @Override
    public void onAttachmentClick(Message message) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getAttachmentUrl())));
    }

    @Override
    public void onOwnMessageLongClick(final Message message) {
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.classroom_chat_delete_question)
                .setPositiveButton(R.string.classroom_chat_delete, (dialog, which) -> {
                    if (logic != null) {
                        logic.deleteMessage(message);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The page became the selected one: what came meanwhile is fetched and marked as read.
     */
    public void onEnterChatPage() {
        if (logic != null) {
            logic.catchUp();
            logic.markRead(messageAdapter.getNewestMessage());
        }
    }

    /**
     * Another page was selected: the input stops typing.
     */
    public void onLeaveChatPage() {
        if (messageInput != null) {
            messageInput.clearFocus();
        }
    }

    /**
     * The camera was chosen: the camera app writes a new photo (result 172 to the host).
     */
    public void onCameraPermissionAccepted() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = ImageCaptureHelper.Companion.createCaptureIntent(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, ImageCaptureHelper.REQUEST_CODE);
        }
    }

    /**
     * The gallery was chosen: pictures are picked (result 300 to the host).
     */
    public void onGalleryPermissionAccepted() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(Intent.createChooser(intent, null), GALLERY_REQUEST_CODE);
    }

    /**
     * Files were chosen: documents are picked (result 301 to the host).
     */
    public void onFilesPermissionAccepted() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, FILES_REQUEST_CODE);
    }

    /**
     * The photo taken with the camera.
     */
    public void sendImage(Uri uri) {
        if (logic != null) {
            logic.sendFile(uri);
        }
    }

    /**
     * Files picked with the file picker.
     */
    public void sendFiles(List<Uri> files) {
        if (logic != null) {
            logic.sendFiles(files);
        }
    }

    /**
     * Pictures picked from the gallery.
     */
    public void shareFiles(List<Uri> uris) {
        if (logic != null) {
            logic.sendFiles(uris);
        }
    }
}
