/*
 * Installs, at application start, a process-wide handler for uncaught exceptions that logs the
 * message and a file:line trace through NativeHelper.log, then calls NativeHelper.exitApp.
 * onCreate registers the shared static handler as the default for every thread.
 */
package com.pridetra;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.pridetra.ext.NativeHelper;

public class BaseApplication extends MultiDexApplication {
    public static final Thread.UncaughtExceptionHandler MyExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            if (ex == null)  NativeHelper.log("Handler Uncaught Exception");
            else {
                NativeHelper.log("Handler Uncaught Exception:" + ex.getMessage());
                StackTraceElement[] stacks = ex.getStackTrace();
                StringBuilder sb = new StringBuilder();
                sb.append("Exception:");
                if (stacks != null && stacks.length > 0) {
                    // Each frame adds only its file name and line number, such as "\n
                    // Foo.java:42", with no class or method name.
                    for (StackTraceElement line : stacks) {
                        if (line != null)
                            sb.append(String.format("\n    %s:%d", line.getFileName(), line.getLineNumber()));
                    }
                }
                NativeHelper.log(sb.toString());
            }
            // Reached in both branches, including a null throwable.
            NativeHelper.exitApp();
        }};

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Log.d("debug", "Start Application");
            // Any exception thrown while installing is swallowed by the empty catch, so startup
            // continues without the handler.
            Thread.setDefaultUncaughtExceptionHandler(MyExceptionHandler);
        }
        catch (Exception ec ) {}
    }
}
