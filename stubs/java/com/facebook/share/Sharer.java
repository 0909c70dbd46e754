// Stand-in for the Facebook SDK (a social service, not rebuilt).
package com.facebook.share;

public interface Sharer {

    final class Result {

        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        @Override
        public String toString() {
            return "{Sharer.Result postId:" + mPostId + "}";
        }
    }
}
