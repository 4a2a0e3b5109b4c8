// Stand-in for ML Kit's com.google.mlkit.vision.text.TextRecognition (Google Play services'
// on-device text recognition, not served here): hands out the tesseract-backed TextRecognizer.
package com.google.mlkit.vision.text;

import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

public class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer();
    }
}
