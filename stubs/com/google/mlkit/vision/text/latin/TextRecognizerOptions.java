// Stand-in for ML Kit's com.google.mlkit.vision.text.latin.TextRecognizerOptions (Google Play
// services' on-device text recognition, not served here): Latin script, read as German by tesseract.
package com.google.mlkit.vision.text.latin;

public class TextRecognizerOptions {

    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}
