/*
 * Walks from the home screen's About button to AboutActivity, checking that the started intent
 * targets it, that the action bar title is "About us" and the version field shows "2.0.26", and
 * that the Up item (android.R.id.home) finishes the screen. The button id comes from another
 * package's R class; the version view's id comes from this package's.
 */
package com.solvenor.catcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.dravatra.background.removebg.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void homeOpensAboutWhichShowsTheVersionName() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(com.cutewallpapersstudio.man.photo.editor.R.id.btnAbout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the home screen recorded, so any extras it set reach the About
        // screen.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("About us", about.getSupportActionBar().getTitle().toString());
        assertEquals("2.0.26", ((TextView) about.findViewById(R.id.tvVersionValue)).getText().toString());

        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
