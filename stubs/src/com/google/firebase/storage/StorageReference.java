// Stand-in for Firebase Storage's StorageReference (a working replacement, not the real library): a path in a
// bucket folder of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class StorageReference {
    private final FirebaseStorage client;
    private final String path;

    StorageReference(FirebaseStorage client, String path) {
        this.client = client;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (child.isEmpty()) throw new IllegalArgumentException("childName cannot be empty");
        return new StorageReference(client, path.isEmpty() ? child : path + "/" + child);
    }

    /** Uploads a local file (file: Uri) to this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(new File(uri.getPath()), client.fileFor(path));
    }

    /** Downloads this path into a local file. */
    public FileDownloadTask getFile(File destination) {
        return new FileDownloadTask(client.fileFor(path), destination);
    }
}
