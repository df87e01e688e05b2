// Stand-in for cocos2d-x's JavaScript bridge (the game engine): instead of running the script
// in the game, it logs it under the tag "cocos2d-x", so a run can read what the game was told.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static int evalString(String value) {
        Log.i(Cocos2dxActivity.TAG, "evalString: " + value);
        // Always 1 here, whatever the script; the engine's evalString is native and runs it.
        return 1;
    }
}
