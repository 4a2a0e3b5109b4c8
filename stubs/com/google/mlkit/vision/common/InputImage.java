// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (Google Play services' on-device
// vision, not served here): holds the image for the tesseract-backed TextRecognizer stand-in.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputImage {

    private final Bitmap bitmap;
    private final File file;

    private InputImage(Bitmap bitmap, File file) {
        this.bitmap = bitmap;
        this.file = file;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, null);
    }

    /** Reads the image now, as ML Kit does; an unreadable Uri throws IOException. */
    public static InputImage fromFilePath(Context context, Uri imageUri) throws IOException {
        File file = File.createTempFile("inputimage", ".img");
        try (InputStream in = context.getContentResolver().openInputStream(imageUri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + imageUri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return new InputImage(null, file);
    }

    /** The image as a file that tesseract can read. */
    public File toFile() throws IOException {
        if (file != null) {
            return file;
        }
        File png = File.createTempFile("inputimage", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
