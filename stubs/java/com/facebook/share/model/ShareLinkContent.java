package com.facebook.share.model;

import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's link share content.
 */
public final class ShareLinkContent {
    /**
     * Unlike the SDK's class, this stub has no getters, so nothing set through the builder can be
     * read back from the built content.
     */
    private final String contentTitle;
    private final Uri contentUrl;
    private final Uri imageUrl;
    private final String contentDescription;

    private ShareLinkContent(Builder builder) {
        this.contentTitle = builder.contentTitle;
        this.contentUrl = builder.contentUrl;
        this.imageUrl = builder.imageUrl;
        this.contentDescription = builder.contentDescription;
    }

    public static class Builder {
        private String contentTitle;
        private Uri contentUrl;
        private Uri imageUrl;
        private String contentDescription;

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
