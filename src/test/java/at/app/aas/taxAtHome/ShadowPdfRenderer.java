/*
 * A Robolectric shadow that stands in for PdfRenderer and its Page by using PDFBox. The
 * constructor loads all bytes of the descriptor into one PDDocument. openPage builds a real Page
 * object and gives its shadow that shared document and the page index, and the size and render
 * methods read from both. The renderer shadow owns the document: Page.close does nothing and only
 * the renderer's close frees it, so pages cannot render after that.
 */
package at.app.aas.taxAtHome;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/** The device's PdfRenderer (pdfium, absent under Robolectric): pages are read and drawn with PDFBox. */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @RealObject private PdfRenderer real;
    private PDDocument doc;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // Reads the descriptor from its current position to the end into memory, then parses those
        // bytes.
        doc = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return doc.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Page has no public constructor, so it is built by reflection; ShadowPage's empty
        // __constructor__ takes the place of the native open, and every page method reads the two
        // fields set next.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.doc = doc;
        shadow.index = index;
        return page;
    }

    @Implementation
    protected void close() {
        try {
            doc.close();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        PDDocument doc;
        int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            // PDF points from the media box, truncated: an A4 box of 595.28 × 841.89 points gives
            // 595 × 841.
            return (int) doc.getPage(index).getMediaBox().getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) doc.getPage(index).getMediaBox().getHeight();
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            BufferedImage image;
            try {
                // The scale is the bitmap width over the page width; a 1190-pixel bitmap for a
                // 595-point page gives 2.0. clip, transform and mode are not applied.
                image = new PDFRenderer(doc).renderImage(index, (float) bitmap.getWidth() / getWidth());
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            // Clamping to both sizes keeps the copy inside the bitmap and the image when rounding
            // makes their sizes differ by a pixel.
            int w = Math.min(image.getWidth(), bitmap.getWidth());
            int h = Math.min(image.getHeight(), bitmap.getHeight());
            // getRGB returns packed ARGB ints with row stride w, which setPixels writes from the
            // bitmap's top-left corner.
            bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
