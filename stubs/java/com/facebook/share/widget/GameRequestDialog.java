// Stand-in for the Facebook SDK's GameRequestDialog (inviting friends): show answers onCancel at once, unless a
// test first handed a result with setNextResult (used once): then it answers onSuccess with it.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    private static Result nextResult;
    /** The content shown last, for tests. */
    public static GameRequestContent lastShown;

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    /** Test hook: the next request succeeds with this request id and these recipients. */
    public static void setNextResult(String requestId, List<String> recipients) {
        nextResult = new Result(requestId, recipients);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        lastShown = content;
        Result result = nextResult;
        nextResult = null;
        if (callback == null) return;
        if (result != null) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
    }

    public static final class Result {
        private final String requestId;
        private final List<String> requestRecipients;

        Result(String requestId, List<String> requestRecipients) {
            this.requestId = requestId;
            this.requestRecipients = requestRecipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
