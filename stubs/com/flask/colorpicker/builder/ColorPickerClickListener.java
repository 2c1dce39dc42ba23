// Stand-in for the QuadFlask colour picker (com.flask.colorpicker, not served): the OK listener of
// the colour-picker dialog.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    /** allColors holds the colours the dialog offers for editing; here the one selected colour. */
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
