// Stand-in for the Facebook SDK (a social service, not rebuilt).
package com.facebook.share.model;

public final class GameRequestContent {

    private final String mMessage;
    private final String mTitle;
    private final String mTo;

    private GameRequestContent(Builder builder) {
        mMessage = builder.mMessage;
        mTitle = builder.mTitle;
        mTo = builder.mTo;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTo() {
        return mTo;
    }

    public static final class Builder {
        private String mMessage;
        private String mTitle;
        private String mTo;

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setTo(String to) {
            mTo = to;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
