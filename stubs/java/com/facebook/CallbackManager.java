// Stand-in for the Facebook SDK's CallbackManager (sign-in and sharing): the stand-in dialogs answer at once,
// so nothing waits here for an activity result.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
