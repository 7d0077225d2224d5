package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's game request content: title, message and the recipients' ids
 * ("to", comma separated).
 */
public final class GameRequestContent {
    /**
     * Only the recipients can be read back in this stub; the SDK's class also returns the title
     * and the message.
     */
    private final String title;
    private final String message;
    private final String to;

    private GameRequestContent(Builder builder) {
        this.title = builder.title;
        this.message = builder.message;
        this.to = builder.to;
    }

    public String getTo() {
        return to;
    }

    public static class Builder {
        private String title;
        private String message;
        private String to;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
