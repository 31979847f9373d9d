// Stand-in for Play services vision's text line: its elements are the line's words.
package com.google.android.gms.vision.text;

import java.util.ArrayList;
import java.util.List;

public class Line implements Text {
    private final String value;
    private final List<Element> elements = new ArrayList<>();

    public Line(String value) {
        this.value = value;
        for (String word : value.trim().split("\\s+")) {
            if (!word.isEmpty()) elements.add(new Element(word));
        }
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<Element> getComponents() {
        return elements;
    }
}
