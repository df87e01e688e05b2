// Stand-in for the Facebook SDK's LoginManager (sign-in): logging in answers onCancel at once, unless a test
// first handed a token with setNextToken (used once): then it answers onSuccess with that token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static String nextToken;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next log-in succeeds with this token. */
    public static void setNextToken(String token) {
        nextToken = token;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String token = nextToken;
        nextToken = null;
        if (callback == null) return;
        if (token != null) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else {
            callback.onCancel();
        }
    }

    public void logOut() {
    }
}
