/*
 * Shows one CEO message on an island avatar with a fading speech bubble. init stores the activity
 * and wires the taps; bindCeo fetches the message list through WebServerService_ and hands the
 * first entry to bindNotification, which fills both texts and shows or hides the avatar. The
 * notification field is the shared state that every show, hide and tap check reads. Once
 * showRefreshedCeoMessage sets the pushed flag, fetch results no longer rebind the view, so a
 * pushed message outlives any list that arrives after it.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.CeoMessageHideEvent;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.AnimationHelper;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The CEO's avatar on the island with a speech bubble for the CEO's messages. Tapping the avatar
 * opens or closes the bubble. Closing a shown bubble posts CeoMessageHideEvent.
 */
public class CeoMessageView extends FrameLayout {

    /**
     * ceoMessageLoaded receives whatever message the view keeps after a fetch: the pushed one, the
     * first fetched one, or null.
     */
    public interface CeoMessageListener {
        void ceoMessageLoaded(NotificationDTO notificationDTO);

        void onError(RetrofitError error);
    }

    private static final int BUBBLE_FADE_DURATION = 300;

    private View ceoAvatar;
    private View ceoBubble;
    private TextView ceoBubbleTitle;
    private TextView ceoBubbleText;
    /**
     * Null until init runs. While null, fetch results are always applied, because the finishing
     * check only runs when an activity is set.
     */
    private XActivity activity;
    /**
     * Null means no avatar, and showCeoBubble does nothing. hasNotifications and the avatar tap
     * read this field.
     */
    private NotificationDTO notification;
    /**
     * Set only by showRefreshedCeoMessage and never cleared here, so after one push every later
     * fetch keeps the pushed message.
     */
    private boolean pushed;

    public CeoMessageView(Context context) {
        super(context);
        inflateViews();
    }

    public CeoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public CeoMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.view_ceo_message, this);
        ceoAvatar = findViewById(R.id.ceoAvatar);
        ceoBubble = findViewById(R.id.ceoBubble);
        ceoBubbleTitle = findViewById(R.id.ceoBubbleTitle);
        ceoBubbleText = findViewById(R.id.ceoBubbleText);
        // Both views start hidden, so nothing shows until bindNotification gets a non-null
        // message.
        ceoBubble.setVisibility(View.GONE);
        ceoAvatar.setVisibility(View.GONE);
    }

    public void init(XActivity activity) {
        this.activity = activity;
        // Taps do nothing until init runs. With the bubble closed and no message, a tap on the
        // avatar changes nothing.
        ceoAvatar.setOnClickListener(v -> {
            if (ceoBubble.getVisibility() == View.VISIBLE) {
                hideCeoBubbleAtScrolling();
            } else if (notification != null) {
                showCeoBubble();
            }
        });
        ceoBubble.setOnClickListener(v -> hideCeoBubbleAtScrolling());
    }

    public boolean hasNotifications() {
        return notification != null;
    }

    /**
     * Loads the CEO messages; the first one is kept and reported, or null when there is none. A
     * message a push opened stays and is reported instead.
     */
    public void bindCeo(final CeoMessageListener listener) {
        WebServerService_.getInstance_(getContext()).getCeoMessages(new Callback<List<NotificationDTO>>() {
            @Override
            public void success(List<NotificationDTO> notificationDTOS, Response response) {
                // When the screen is closing, the view is left untouched and the listener is not
                // told.
                if (activity != null && activity.isFinishing()) {
                    return;
                }
                // Even when a pushed message blocks the rebind, the listener is still told, and it
                // gets the pushed message.
                if (!pushed) {
                    // A list of three messages keeps only the first. A null or empty list binds
                    // null, which hides both the avatar and the bubble.
                    bindNotification(notificationDTOS != null && !notificationDTOS.isEmpty() ? notificationDTOS.get(0) : null);
                }
                if (listener != null) {
                    listener.ceoMessageLoaded(notification);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    private void bindNotification(NotificationDTO notificationDTO) {
        notification = notificationDTO;
        if (notificationDTO == null) {
            ceoAvatar.setVisibility(View.GONE);
            ceoBubble.setVisibility(View.GONE);
            return;
        }
        // The bubble's visibility is not touched here, so an open bubble stays open and shows the
        // new texts.
        ceoAvatar.setVisibility(View.VISIBLE);
        ceoBubbleTitle.setText(notificationDTO.getTitle());
        ceoBubbleText.setText(notificationDTO.getDescription());
    }

    public void showCeoBubble() {
        // An open bubble is left as it is, so repeated calls do not restart the fade-in.
        if (notification == null || ceoBubble.getVisibility() == View.VISIBLE) {
            return;
        }
        // Alpha goes to zero before the view becomes visible, so the bubble never appears at full
        // opacity before the fade starts.
        ceoBubble.setAlpha(0f);
        ceoBubble.setVisibility(View.VISIBLE);
        ceoBubble.animate().alpha(1f).setDuration(BUBBLE_FADE_DURATION).start();
    }

    /**
     * Closes the bubble when it is open (a scroll or touch on the island, a login, a jump).
     */
    public void hideCeoBubbleAtScrolling() {
        // A closed bubble posts no hide event.
        if (ceoBubble.getVisibility() != View.VISIBLE) {
            return;
        }
        // The bubble only becomes GONE when the fade ends, so until then the checks above still
        // treat it as open.
        AnimationHelper.alphaFadeOutAnimation(ceoBubble, BUBBLE_FADE_DURATION, new AnimationHelper.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                ceoBubble.setVisibility(View.GONE);
            }
        });
        // The event is posted at once, not after the fade ends.
        ServiceBus.triggerEvent(new CeoMessageHideEvent());
    }

    /**
     * A CEO message that arrived by push replaces the shown one and opens the bubble; a CEO list
     * arriving later leaves it.
     */
    public void showRefreshedCeoMessage(NotificationDTO notificationDTO) {
        // The flag is set before binding, so a fetch that completes afterwards cannot replace this
        // message. A null argument hides both views, and showCeoBubble then returns at once.
        pushed = true;
        bindNotification(notificationDTO);
        showCeoBubble();
    }
}
