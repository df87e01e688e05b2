// Stand-in for android.support.multidex (a support library not served as a plain jar):
// a JVM loads every class itself, so there is no secondary dex to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {
    public static void install(Context context) {
    }
}
