// Stand-in for Firebase Storage's FirebaseStorage (a working replacement, not the real library): a bucket is a
// folder. Objects live under the folder named by the system property "app.storage.dir" (default
// ${java.io.tmpdir}/app-storage), as <dir>/<bucket>/<path>.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    public static final String STORAGE_DIR_PROPERTY = "app.storage.dir";

    private final File bucketDir;

    private FirebaseStorage(File bucketDir) {
        this.bucketDir = bucketDir;
    }

    /** "gs://bucket" names the bucket; the URL's host is the bucket's folder name. */
    public static FirebaseStorage getInstance(String url) {
        String bucket = Uri.parse(url).getHost();
        if (bucket == null || bucket.isEmpty()) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + url);
        }
        String dir = System.getProperty(STORAGE_DIR_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "app-storage").getPath());
        return new FirebaseStorage(new File(dir, bucket));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    File fileFor(String path) {
        return new File(bucketDir, path);
    }
}
