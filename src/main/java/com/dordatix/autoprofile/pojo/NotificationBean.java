/*
 * Holds one immutable auto profile notification: the detected state and its on/off status, the
 * channel to post on, the title and message, an optional banner image and the id to post under.
 * Values collect in the mutable Builder. build checks them before copying every field into the
 * bean. So any bean that exists carries a non-null state and status, a non-empty channel, title
 * and message, and a positive id.
 */
package com.dordatix.autoprofile.pojo;

import android.text.TextUtils;

import com.dordatix.autoprofile.exception.InsufficientDataException;
import com.dordatix.autoprofile.utils.AppConstants;

/**
 * Data of one auto profile notification; made through {@link Builder}.
 */
public class NotificationBean {

    private final AppConstants.AutoProfileState state;
    private final AppConstants.AutoProfileStatus status;
    private final String channelId;
    private final String channelName;
    private final String title;
    private final String message;
    private final String bannerImage;
    private final int notificationId;

    /**
     * Copies field by field from the builder, so later setter calls on the same builder do not
     * change a bean that is already built.
     */
    private NotificationBean(Builder builder) {
        state = builder.state;
        status = builder.status;
        channelId = builder.channelId;
        channelName = builder.channelName;
        title = builder.title;
        message = builder.message;
        bannerImage = builder.bannerImage;
        notificationId = builder.notificationId;
    }

    public AppConstants.AutoProfileState getState() {
        return state;
    }

    public AppConstants.AutoProfileStatus getStatus() {
        return status;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Setters return the builder for chaining and accept any value, nulls included; nothing is
     * checked until build.
     */
    public static class Builder {

        private AppConstants.AutoProfileState state;
        private AppConstants.AutoProfileStatus status;
        private String channelId;
        private String channelName;
        private String title;
        private String message;
        private String bannerImage;
        /**
         * Stays 0 when setNotificationId is never called, and build rejects 0, so the id must be
         * set explicitly.
         */
        private int notificationId;

        public Builder setState(AppConstants.AutoProfileState state) {
            this.state = state;
            return this;
        }

        public Builder setStatus(AppConstants.AutoProfileStatus status) {
            this.status = status;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBannerImage(String bannerImage) {
            this.bannerImage = bannerImage;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        /**
         * Throws when a field the notification needs is missing; the banner image is optional.
         */
        public NotificationBean build() throws InsufficientDataException {
            // Checks run in order and stop at the first failure: a builder missing both status and
            // title reports only the state and status message.
            if (state == null || status == null) {
                throw new InsufficientDataException("state and status are required");
            }
            // TextUtils.isEmpty treats null and an empty string alike, so an empty channel id
            // fails just like an unset one.
            if (TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)) {
                throw new InsufficientDataException("channel id and channel name are required");
            }
            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(message)) {
                throw new InsufficientDataException("title and message are required");
            }
            // Negative ids fail too; for example setNotificationId(-5) throws, while 1 passes.
            if (notificationId <= 0) {
                throw new InsufficientDataException("notification id must be above zero");
            }
            return new NotificationBean(this);
        }
    }
}
