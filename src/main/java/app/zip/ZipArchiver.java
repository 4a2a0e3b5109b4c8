/*
 * Writes existing files into one flat ZIP under their bare file names, either to a path or to any
 * stream.
 */
package app.zip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs files into one ZIP archive; paths that are no existing file (such as "/KeinBeleg") are skipped. */
public class ZipArchiver {

    private static final String TAG = "ZipArchiver";

    public void zipToFile(ArrayList paths, String zipPath) throws FileNotFoundException {
        zipToStream(paths, new FileOutputStream(zipPath));
    }

    public void zipToStream(ArrayList paths, OutputStream out) {
        Set<String> names = new HashSet<>();
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Object path : paths) {
                File file = new File(String.valueOf(path));
                // Entries keep only the file name, so a second file with a name already used is
                // skipped; ZipOutputStream rejects duplicate entry names.
                if (!file.isFile() || !names.add(file.getName())) {
                    continue;
                }
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            Log.e(TAG, "ZIP not complete", e);
        }
    }
}
