// Stand-in for Play services vision's text block: its lines are the value's text lines.
package com.google.android.gms.vision.text;

import java.util.ArrayList;
import java.util.List;

public class TextBlock implements Text {
    private final String value;
    private final List<Line> lines = new ArrayList<>();

    public TextBlock(String value) {
        this.value = value;
        for (String line : value.split("\n")) lines.add(new Line(line));
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<Line> getComponents() {
        return lines;
    }
}
