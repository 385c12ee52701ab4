// Stand-in for Firebase Storage's StorageTask (part of a working replacement of Firebase Storage, not the real
// library): a Task whose listener methods return the task itself, with progress listeners. The file copy runs
// on a background thread; success, failure and progress listeners run on the main looper, like the real ones.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.StubRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for a Firebase Storage transfer, but unlike the real StorageTask the transfer is only
 * a local file copy. Copies run one at a time on a single daemon worker thread, and each finishes
 * by setting a TaskCompletionSource that all state and listener calls delegate to. The snapshots
 * carry no byte counts, where the real ones report bytes transferred and total. The task offers no
 * cancel, pause or resume, so isCanceled stays false here.
 */
public abstract class StorageTask<T extends StorageTask.Snapshot> extends Task<T> {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "stub-storage");
        thread.setDaemon(true);
        return thread;
    });

    private final TaskCompletionSource<T> source = new TaskCompletionSource<>();
    private final List<OnProgressListener<? super T>> progressListeners = new CopyOnWriteArrayList<>();

    /** A task's state as its listeners get it; the app reads nothing from it. */
    public static class Snapshot {
    }

    protected abstract T snapshot();

    /** Copies from into to (replacing it) on the worker thread, then completes this task. */
    protected final void startCopy(File from, File to) {
        WORKER.execute(() -> {
            try {
                if (!from.isFile()) {
                    throw new FileNotFoundException("Object does not exist at location: " + from);
                }
                File parent = to.getAbsoluteFile().getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                File partial = new File(to.getPath() + ".part");
                try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        T progress = snapshot();
                        StubRuntime.postToMain(() -> {
                            for (OnProgressListener<? super T> listener : progressListeners) {
                                listener.onProgress(progress);
                            }
                        });
                    }
                }
                if (to.exists() && !to.delete() || !partial.renameTo(to)) {
                    partial.delete();
                    throw new IOException("cannot write " + to);
                }
                source.setResult(snapshot());
            } catch (Exception e) {
                source.setException(e);
            }
        });
    }

    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public boolean isComplete() {
        return source.getTask().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return source.getTask().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        return source.getTask().isCanceled();
    }

    @Override
    public T getResult() {
        return source.getTask().getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return source.getTask().getResult(type);
    }

    @Override
    public Exception getException() {
        return source.getTask().getException();
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        source.getTask().addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        source.getTask().addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        source.getTask().addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        source.getTask().addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        source.getTask().addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        source.getTask().addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        source.getTask().addOnCompleteListener(listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnCanceledListener(OnCanceledListener listener) {
        source.getTask().addOnCanceledListener(listener);
        return this;
    }
}
