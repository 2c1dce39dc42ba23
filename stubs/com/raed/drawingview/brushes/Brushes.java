// Stand-in for the DrawingView library (com.raed.drawingview, not served): the brush ids that
// BrushSettings.setSelectedBrush takes (the app passes the row position of its brush list).
package com.raed.drawingview.brushes;

public final class Brushes {
    public static final int PEN = 0;
    public static final int PENCIL = 1;
    public static final int CALLIGRAPHY = 2;
    public static final int AIR_BRUSH = 3;
    public static final int ERASER = 4;

    static final int COUNT = 5;

    private Brushes() {
    }
}
