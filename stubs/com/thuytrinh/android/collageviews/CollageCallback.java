// Stand-in for the collage-views library (com.thuytrinh.android.collageviews, not served): what a
// CollageView tells its host about touches on its cards.
package com.thuytrinh.android.collageviews;

public interface CollageCallback {
    /** A finger went down on the card, before any move or tap is known. */
    void onCardTouched(CardView cardView);

    /** The card was tapped: touched and let go without moving, scaling or rotating it. */
    void onCardClicked(CardView cardView);

    /** The collage was tapped where no card lies. */
    void onEmptyClicked();
}
