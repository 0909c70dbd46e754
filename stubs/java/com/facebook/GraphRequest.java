// Stand-in for the Facebook SDK (a social service, not rebuilt). Runs off the main thread and calls back on it,
// answering from graph_data.json beside it: "me" or "{id}" (fields id, name, picture) and
// "{id}/friends|taggable_friends|invitable_friends" pages (limit, after / before cursors, paging).
// No token or an unknown id or edge gives a response with an error.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final int DEFAULT_LIMIT = 25;

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private Bundle mParameters = new Bundle();
    private Callback mCallback;

    /** graphPath may carry a query (a=1&b=2): it becomes parameters. */
    public GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        Uri uri = Uri.parse(graphPath);
        mAccessToken = accessToken;
        mGraphPath = uri.getPath();
        for (String name : uri.getQueryParameterNames()) {
            mParameters.putString(name, uri.getQueryParameter(name));
        }
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void executeAsync() {
        executeBatchAsync(this);
    }

    public static void executeBatchAsync(GraphRequest... requests) {
        executeBatchAsync(new GraphRequestBatch(requests));
    }

    public static void executeBatchAsync(final GraphRequestBatch requests) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            for (GraphRequest request : requests) {
                GraphResponse response = request.answer();
                main.post(() -> {
                    if (request.mCallback != null) {
                        request.mCallback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private GraphResponse answer() {
        try {
            if (mAccessToken == null) {
                return error("An active access token must be used");
            }
            JSONObject users;
            try (InputStream in = GraphRequest.class.getResourceAsStream("graph_data.json")) {
                users = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("users");
            }
            String[] path = mGraphPath.replaceFirst("^/+", "").split("/");
            String id = path[0].equals("me") ? mAccessToken.getUserId() : path[0];
            if (id == null || !users.has(id)) {
                return error("Unknown user: " + id);
            }
            if (path.length == 1) {
                return new GraphResponse(this, person(users, id, mParameters.getString("fields", "id,name")), null);
            }
            JSONArray ids = users.getJSONObject(id).optJSONArray(path[1]);
            if (ids == null) {
                return error("Unknown edge: " + path[1]);
            }
            int limit = Integer.parseInt(mParameters.getString("limit", String.valueOf(DEFAULT_LIMIT)));
            int start = 0;
            int end;
            if (mParameters.containsKey("after")) {
                start = Integer.parseInt(mParameters.getString("after")) + 1;
                end = Math.min(ids.length(), start + limit);
            } else if (mParameters.containsKey("before")) {
                end = Integer.parseInt(mParameters.getString("before"));
                start = Math.max(0, end - limit);
            } else {
                end = Math.min(ids.length(), limit);
            }
            JSONArray data = new JSONArray();
            for (int i = start; i < end; i++) {
                data.put(person(users, ids.getString(i), "id,name"));
            }
            JSONObject paging = new JSONObject();
            if (start < end) {
                paging.put("cursors", new JSONObject().put("before", String.valueOf(start)).put("after", String.valueOf(end - 1)));
            }
            String page = "/" + id + "/" + path[1] + "?limit=" + limit;
            if (end < ids.length()) {
                paging.put("next", page + "&after=" + (end - 1));
            }
            if (start > 0) {
                paging.put("previous", page + "&before=" + start);
            }
            return new GraphResponse(this, new JSONObject().put("data", data).put("paging", paging), null);
        } catch (Exception e) {
            return error(e.toString());
        }
    }

    private static JSONObject person(JSONObject users, String id, String fields) throws Exception {
        JSONObject user = users.getJSONObject(id);
        JSONObject person = new JSONObject();
        for (String field : fields.split(",")) {
            if (field.equals("id")) {
                person.put("id", id);
            } else if (field.equals("picture")) {
                person.put("picture", new JSONObject().put("data", new JSONObject().put("url", user.getString("picture"))));
            } else {
                person.put(field, user.opt(field));
            }
        }
        return person;
    }

    private GraphResponse error(String message) {
        return new GraphResponse(this, null, new FacebookRequestError(message));
    }

    @Override
    public String toString() {
        return "{Request: graphPath: " + mGraphPath + ", parameters: " + mParameters + "}";
    }
}
