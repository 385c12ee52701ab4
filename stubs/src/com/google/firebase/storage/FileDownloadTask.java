// Stand-in for Firebase Storage's FileDownloadTask (part of a working replacement of Firebase Storage, not the
// real library): copies a stored object out of the storage folder into a local file.
package com.google.firebase.storage;

import java.io.File;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public FileDownloadTask(File stored, File destination) {
        startCopy(stored, destination);
    }

    @Override
    protected TaskSnapshot snapshot() {
        return new TaskSnapshot();
    }

    public static class TaskSnapshot extends StorageTask.Snapshot {
    }
}
