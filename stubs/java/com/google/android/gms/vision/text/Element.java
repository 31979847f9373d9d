// Stand-in for Play services vision's text element: one word.
package com.google.android.gms.vision.text;

import java.util.Collections;
import java.util.List;

public class Element implements Text {
    private final String value;

    public Element(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<Text> getComponents() {
        return Collections.emptyList();
    }
}
