// Stand-in for Play services vision's text recognizer. There is no camera: a test (the device's
// part) calls TextRecognizer.deliverText("...", ...) to hand text, one TextBlock per string, to the
// processor of the recognizer built last. Delivery runs on the caller's thread.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;
import com.google.android.gms.vision.Detector;

public class TextRecognizer extends Detector<TextBlock> {
    private static TextRecognizer latest;

    private TextRecognizer() {
    }

    /** Answers whether a processor took the text. */
    public static boolean deliverText(String... blocks) {
        SparseArray<TextBlock> items = new SparseArray<>();
        for (int i = 0; i < blocks.length; i++) items.put(i, new TextBlock(blocks[i]));
        return latest != null && latest.deliver(items);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            latest = new TextRecognizer();
            return latest;
        }
    }
}
