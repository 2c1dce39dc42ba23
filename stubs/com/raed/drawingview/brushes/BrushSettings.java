// Stand-in for the DrawingView library (com.raed.drawingview, not served): the selected brush, a
// size per brush and one colour for all brushes; views that show them are told of each change.
package com.raed.drawingview.brushes;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrushSettings {
    private final float[] sizes = new float[Brushes.COUNT];
    private final List<Runnable> changeListeners = new ArrayList<>();
    private int selectedBrush = Brushes.PEN;
    private int color = Color.BLACK;

    public BrushSettings() {
        Arrays.fill(sizes, 1f);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }

    public int getSelectedBrush() {
        return selectedBrush;
    }

    /** An id outside Brushes' range selects PEN. */
    public void setSelectedBrush(int brush) {
        selectedBrush = brush >= 0 && brush < Brushes.COUNT ? brush : Brushes.PEN;
        notifyChanged();
    }

    /** Size of the selected brush: 1 is the default width, 2 twice it, 0 the thinnest line. */
    public float getSelectedBrushSize() {
        return sizes[selectedBrush];
    }

    public void setSelectedBrushSize(float size) {
        sizes[selectedBrush] = Math.max(0f, size);
        notifyChanged();
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void notifyChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }
}
