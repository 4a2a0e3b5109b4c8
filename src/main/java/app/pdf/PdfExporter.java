/*
 * getInstance lazily creates one shared exporter; convert parses the HTML with jsoup, converts it
 * to a W3C DOM and renders it into the given file, resolving relative references against the
 * file's folder. convert is synchronized, so calls run one after another, and busy is true while
 * one runs.
 */
package app.pdf;

import android.content.Context;
import android.util.Log;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Turns the report's HTML into a PDF file (openhtmltopdf on PDFBox). Images are read from their
 * file:// addresses. One conversion at a time; callers poll {@link #isBusy()}.
 */
public class PdfExporter {

    private static final String TAG = "PdfExporter";
    private static PdfExporter instance;

    /**
     * volatile so a thread polling isBusy sees the change without taking the lock.
     */
    private volatile boolean busy = false;

    public static synchronized PdfExporter getInstance() {
        if (instance == null) {
            instance = new PdfExporter();
        }
        return instance;
    }

    public synchronized void convert(Context context, String html, File out) {
        busy = true;
        try (OutputStream stream = new FileOutputStream(out)) {
            File parent = out.getParentFile();
            String baseUri = parent != null ? parent.toURI().toString() : null;
            PdfRendererBuilder builder = new PdfRendererBuilder();
            builder.useFastMode();
            builder.withW3cDocument(new W3CDom().fromJsoup(Jsoup.parse(html)), baseUri);
            builder.toStream(stream);
            builder.run();
        } catch (Exception e) {
            // Failures are only logged; the already opened file may be left empty or partial.
            Log.e(TAG, "PDF not written: " + out, e);
        } finally {
            busy = false;
        }
    }

    public boolean isBusy() {
        return busy;
    }
}
