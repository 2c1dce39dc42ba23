/*
 * Adds to PointF an in-place normalize and a signed angle in degrees from one direction to
 * another.
 */
package com.example.samplestickerapp.stickermaker.erase.erase;

import android.graphics.PointF;

public class Vector2D extends PointF
{
    public Vector2D() {
    }
    
    public Vector2D(final float x, final float y) {
        super(x, y);
    }
    
    // Normalizes both vectors and returns the difference of their angles in degrees.
    public static float angleBetween(Vector2D v, Vector2D v2) {
        // Both arguments are changed in place. Going from (1,0) to (0,1) gives 90, and the reverse
        // gives -90. Results are not wrapped, so they can lie anywhere from -360 to 360.
        v.normalize();
        v2.normalize();
        return (float)((Math.atan2(v2.y, v2.x) - Math.atan2(v.y, v.x)) * (180 / Math.PI));
    }
    
    public void normalize() {
        // A zero-length vector divides 0 by 0, so both components become NaN.
        final float sqrt = (float)Math.sqrt(this.x * this.x + this.y * this.y);
        this.x /= sqrt;
        this.y /= sqrt;
    }
}
