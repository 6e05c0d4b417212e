/*
 * Checks PackageAccess against the Robolectric package manager. The app reads its own label, icon,
 * uid ownership, instant-app status and granted permissions, and a name that is not installed is
 * looked up.
 */
package app.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Process;

import androidx.core.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageAccessTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh PackageAccess on the shared Robolectric application.
     */
    private final PackageAccess access = new PackageAccess(app);

    @Test
    public void ownPackageIsReadAndBelongsToOwnUid() throws Exception {
        Pair<CharSequence, Drawable> labelAndIcon = access.getApplicationLabelAndIcon(app.getPackageName());
        // The label is the one the application declares, read back through PackageAccess.
        assertEquals("Community Connect", labelAndIcon.first.toString());
        assertNotNull(labelAndIcon.second);
        assertTrue(access.isPackageOfUid(Process.myUid(), app.getPackageName()));
        // Ownership is checked against the exact uid, so a uid one above the app's own does not
        // match.
        assertFalse(access.isPackageOfUid(Process.myUid() + 1, app.getPackageName()));
        assertFalse(access.isCallerInstantApp());
    }

    @Test
    public void callingPermissionFollowsWhatWasGranted() {
        // Only INTERNET is granted through the shadow, so CAMERA, which is never granted, must
        // come back as denied.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertEquals(PackageManager.PERMISSION_GRANTED, access.checkCallingOrSelfPermission(Manifest.permission.INTERNET));
        assertEquals(PackageManager.PERMISSION_DENIED, access.checkCallingOrSelfPermission(Manifest.permission.CAMERA));
    }

    @Test(expected = PackageManager.NameNotFoundException.class)
    public void unknownPackageHasNoLabel() throws Exception {
        // A package that is not installed surfaces NameNotFoundException to the caller instead of
        // a default label.
        access.getApplicationLabel("no.such.app");
    }
}
