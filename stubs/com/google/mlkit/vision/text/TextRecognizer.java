// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognizer (Google Play services'
// on-device model, not served here): runs Debian's tesseract (`tesseract IMAGE stdout -l deu`,
// packages tesseract-ocr and tesseract-ocr-deu) on the image off the main thread and returns its
// non-empty lines as Text through a play-services Task; a failed run fails the Task.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizer {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    public Task<Text> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> {
            File file = image.toFile();
            try {
                return new Text(recognize(file));
            } finally {
                file.delete();
            }
        });
    }

    private static String recognize(File file) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("tesseract", file.getPath(), "stdout", "-l", "deu")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        int exit = process.waitFor();
        if (exit != 0) {
            throw new IOException("tesseract exited with " + exit);
        }
        StringBuilder lines = new StringBuilder();
        for (String line : out.toString(StandardCharsets.UTF_8.name()).split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.append(lines.length() == 0 ? "" : "\n").append(line.trim());
            }
        }
        return lines.toString();
    }
}
