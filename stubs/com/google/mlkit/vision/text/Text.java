// Stand-in for ML Kit's com.google.mlkit.vision.text.Text (Google Play services' on-device text
// recognition, not served here): the lines tesseract read from the image.
package com.google.mlkit.vision.text;

public class Text {

    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
