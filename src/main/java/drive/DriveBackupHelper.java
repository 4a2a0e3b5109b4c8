package drive;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Backs up a file to Google Drive and restores a picked file, off the main thread.
 */
public class DriveBackupHelper {
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Drive drive;

    public DriveBackupHelper(Drive drive) {
        this.drive = drive;
    }

    /**
     * Uploads a copy of the file to Drive under the given name; the task gives the new Drive file's id.
     */
    public Task<String> uploadFile(String name, String mimeType, java.io.File file) {
        return Tasks.call(executor, () -> {
            File metadata = new File().setName(name).setMimeType(mimeType);
            return drive.files().create(metadata, new FileContent(mimeType, file)).execute().getId();
        });
    }

    /**
     * Copies the content of the picked file over the target file; the task gives the picked file's name and a
     * message for the user.
     */
    public Task<Pair<String, String>> restoreFile(ContentResolver contentResolver, Uri uri, java.io.File target) {
        return Tasks.call(executor, () -> {
            String name = uri.getLastPathSegment();
            try (Cursor cursor = contentResolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
            try (InputStream in = contentResolver.openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("Cannot open " + uri);
                }
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            return Pair.create(name, "Datenbank wiederhergestellt: " + name);
        });
    }

    /**
     * An intent that lets the user pick a file to open (the caller sets its MIME type).
     */
    public Intent createPickerIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
