package com.application.xeropan.profile.controller;

import android.content.Context;
import android.text.format.DateUtils;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.InAppNotificationGroupDTO;
import com.application.xeropan.models.dto.InAppNotificationsDTO;
import com.application.xeropan.models.dto.InAppNotificationsWrapperDTO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Sorts the pages of in-app notifications into day sections (today, yesterday, earlier). A page
 * whose first notifications belong to the section shown last continues that section; a new day
 * opens a new section. The list itself is filled by the two abstract methods.
 */
public abstract class InAppNotificationProvider {

    /**
     * Placeholder rows shown while the first page loads.
     */
    private static final int MOCK_NOTIFICATION_COUNT = 6;

    private final Context context;
    /**
     * The title of the section shown last; null before the first section.
     */
    private String lastSectionTitle;

    public InAppNotificationProvider(Context context) {
        this.context = context;
    }

    public abstract void insertNewNotificationSection(InAppNotificationGroupDTO group);

    public abstract void insertNotificationsToLastSection(List<InAppNotificationsDTO> item);

    /**
     * Sorts one page into sections, keeping the server's order.
     */
    public void processNotifications(InAppNotificationsWrapperDTO wrapper) {
        if (wrapper == null || wrapper.getNotifications() == null) {
            return;
        }
        List<InAppNotificationsDTO> batch = new ArrayList<>();
        String batchTitle = null;
        for (InAppNotificationsDTO notification : wrapper.getNotifications()) {
            String title = getSectionTitle(notification.getCreatedAt());
            if (batchTitle != null && !batchTitle.equals(title)) {
                flush(batchTitle, batch);
                batch = new ArrayList<>();
            }
            batchTitle = title;
            batch.add(notification);
        }
        if (batchTitle != null) {
            flush(batchTitle, batch);
        }
    }

    private void flush(String title, List<InAppNotificationsDTO> batch) {
        if (title.equals(lastSectionTitle)) {
            insertNotificationsToLastSection(batch);
        } else {
            lastSectionTitle = title;
            insertNewNotificationSection(new InAppNotificationGroupDTO(title, batch));
        }
    }

    /**
     * One section of empty notifications, which the list draws as placeholders.
     */
    public void createMockInAppNotificationsForLoading(String title) {
        List<InAppNotificationsDTO> mocks = new ArrayList<>();
        for (int i = 0; i < MOCK_NOTIFICATION_COUNT; i++) {
            mocks.add(new InAppNotificationsDTO());
        }
        insertNewNotificationSection(new InAppNotificationGroupDTO(title, mocks));
    }

    /**
     * Forgets the sections, so the next page starts a new one.
     */
    public void clear() {
        lastSectionTitle = null;
    }

    private String getSectionTitle(Date createdAt) {
        if (createdAt == null) {
            return context.getString(R.string.in_app_notifications_section_earlier);
        }
        if (DateUtils.isToday(createdAt.getTime())) {
            return context.getString(R.string.in_app_notifications_section_today);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar created = Calendar.getInstance();
        created.setTime(createdAt);
        if (yesterday.get(Calendar.YEAR) == created.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == created.get(Calendar.DAY_OF_YEAR)) {
            return context.getString(R.string.in_app_notifications_section_yesterday);
        }
        return context.getString(R.string.in_app_notifications_section_earlier);
    }
}
