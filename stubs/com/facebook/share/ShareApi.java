/*
 * Stand-in for the Facebook SDK's ShareApi (see com.facebook.CallbackManager): no server is
 * reached. A share is kept in the list of published posts and handed to its callback as shared.
 */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.List;

public final class ShareApi {
    public static final List<SharePhotoContent> published = new ArrayList<>();

    private ShareApi() {
    }

    public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
        published.add(content);
        // Post id counts shares: first is "1".
        callback.onSuccess(new Sharer.Result(String.valueOf(published.size())));
    }
}
