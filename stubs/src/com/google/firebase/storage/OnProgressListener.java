// Stand-in for Firebase Storage's OnProgressListener (part of a working replacement of Firebase Storage, not
// the real library): told each time a transfer moves on, on the main looper.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
