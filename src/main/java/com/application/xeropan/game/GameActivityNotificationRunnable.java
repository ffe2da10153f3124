/*
 * Pairs one NotificationDTO with the push notification handler so showing it can be scheduled as a
 * Runnable; the notification is fixed at construction, so each run shows that same one.
 */
package com.application.xeropan.game;

import com.application.xeropan.models.dto.NotificationDTO;

public final class GameActivityNotificationRunnable implements Runnable {
    private final GameActivity.PushNotificationCallback handler;
    private final NotificationDTO notification;

    public GameActivityNotificationRunnable(GameActivity.PushNotificationCallback handler, NotificationDTO notification) {
        this.handler = handler;
        this.notification = notification;
    }

    @Override
    public final void run() {
        this.handler.showNotification(this.notification);
    }
}
