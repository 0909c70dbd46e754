// Stand-in for the Facebook SDK (a social service, not rebuilt): a Graph answer, or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    public enum PagingDirection { NEXT, PREVIOUS }

    private final GraphRequest mRequest;
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    public GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        mRequest = request;
        mJSONObject = jsonObject;
        mError = error;
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    /** The request for the page that paging's next / previous link names; null where there is none. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        JSONObject paging = mJSONObject == null ? null : mJSONObject.optJSONObject("paging");
        String link = paging == null ? null : paging.optString(direction == PagingDirection.NEXT ? "next" : "previous", null);
        return link == null ? null : new GraphRequest(mRequest.getAccessToken(), link, null);
    }

    @Override
    public String toString() {
        return "{Response: " + (mError != null ? mError : mJSONObject) + "}";
    }
}
