/*
 * Runs work on the Android main thread through one Handler bound to the main Looper. Because run,
 * runLater and cancel all share sHandler, cancel can remove anything still queued by the post
 * calls.
 */
package com.callarel.thermcore.app.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Description：主线程工具，所有post都走同一个Handler，cancel才能移除尚未执行的runLater
 */
public final class MainThread {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    /** 当前是否在主线程 */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 在主线程时立刻执行，否则post到主线程 */
    public static void run(Runnable runnable) {
        if (isMainThread()) {
            // On the main thread the runnable runs before run returns, so nothing is queued and
            // cancel cannot stop it.
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    /** post到主线程，稍后执行 */
    public static void runLater(Runnable runnable) {
        sHandler.post(runnable);
    }

    /** 延迟delayMs毫秒后在主线程执行 */
    public static void runLater(Runnable runnable, long delayMs) {
        sHandler.postDelayed(runnable, delayMs);
    }

    /** 移除尚未执行的runnable */
    public static void cancel(Runnable runnable) {
        // Removes every queued posting of this exact Runnable instance.
        sHandler.removeCallbacks(runnable);
    }
}
