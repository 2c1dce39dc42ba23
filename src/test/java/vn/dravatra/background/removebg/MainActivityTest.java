/*
 * Checks the home screen's start and its permission requests. Setup must store an open time no
 * earlier than the test began, and each action button, clicked in turn, must request permissions
 * with its own request code. getLastRequestedPermission keeps only the latest request, so each
 * assertion has to follow its own click.
 */
package vn.dravatra.background.removebg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cutewallpapersstudio.man.photo.editor.R;
import com.melvirex.notify.LatestOpenAppStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeRecordsOpenTimeAndAsksForEachActionsPermissions() {
        // Taken before the activity is built, so any time stored during setup is at least this.
        long before = System.currentTimeMillis();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(LatestOpenAppStore.getLatestOpenApp() >= before);
        ShadowActivity shadow = shadowOf(home);

        home.findViewById(R.id.btnFrames).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        // assertArrayEquals also checks the order in which the permissions are asked.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                request.requestedPermissions);

        home.findViewById(R.id.btnCamera).performClick();
        assertEquals(5, shadow.getLastRequestedPermission().requestCode);
        home.findViewById(R.id.btnGallery).performClick();
        assertEquals(4, shadow.getLastRequestedPermission().requestCode);
        home.findViewById(R.id.btnPaste).performClick();
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        home.findViewById(R.id.btnMyCutOuts).performClick();
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        home.findViewById(R.id.btnMyImages).performClick();
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);

        // Once granted, the action runs without asking again.
        shadow.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.btnPaste).performClick();
        // The code is still 1, from the btnMyImages click, which shows that paste made no new
        // request.
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
    }
}
