// Stand-in for Firebase Storage's StorageReference (a working replacement, not the real library): a path in a
// bucket folder of FirebaseStorageClient.
package unnamed;

import android.net.Uri;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.UploadTask;

import java.io.File;

public class StorageRef {
    private final FirebaseStorageClient client;
    private final String path;

    StorageRef(FirebaseStorageClient client, String path) {
        this.client = client;
        this.path = path;
    }

    public StorageRef child(String pathString) {
        String child = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (child.isEmpty()) throw new IllegalArgumentException("childName cannot be empty");
        return new StorageRef(client, path.isEmpty() ? child : path + "/" + child);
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
