// Stand-in for Play services vision's recognized text: a value and its parts (block > line > element).
package com.google.android.gms.vision.text;

import java.util.List;

public interface Text {
    String getValue();

    List<? extends Text> getComponents();
}
