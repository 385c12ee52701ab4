// Stand-in support (not the real Firebase library): what the plain stand-ins of Firebase Auth, Messaging,
// Analytics, Storage and Google Sign-In share: the running Application and completing a Task on the main
// looper, the way the real services report results.
package com.google.firebase;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;

public final class StubRuntime {
    private StubRuntime() {
    }

    /** The running Application (what the real libraries get from their init provider). */
    public static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    public static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs work on the main looper and completes the returned task with its result or exception. */
    public static <T> Task<T> onMain(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        postToMain(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
