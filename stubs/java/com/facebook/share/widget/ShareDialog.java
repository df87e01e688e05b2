// Stand-in for the Facebook SDK's ShareDialog (sharing): show answers onCancel at once, unless a test first
// handed a post id with setNextResult (used once): then it answers onSuccess with that post id.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static String nextPostId;
    /** The content shown last, for tests. */
    public static ShareLinkContent lastShown;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /** Test hook: the next share succeeds with this post id. */
    public static void setNextResult(String postId) {
        nextPostId = postId;
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        lastShown = content;
        String postId = nextPostId;
        nextPostId = null;
        if (callback == null) return;
        if (postId != null) {
            callback.onSuccess(new Sharer.Result(postId));
        } else {
            callback.onCancel();
        }
    }
}
