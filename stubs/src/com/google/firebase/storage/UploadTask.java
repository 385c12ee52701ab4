// Stand-in for Firebase Storage's UploadTask (part of a working replacement of Firebase Storage, not the real
// library): copies a local file into the storage folder.
package com.google.firebase.storage;

import java.io.File;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public UploadTask(File source, File target) {
        startCopy(source, target);
    }

    @Override
    protected TaskSnapshot snapshot() {
        return new TaskSnapshot();
    }

    public static class TaskSnapshot extends StorageTask.Snapshot {
    }
}
