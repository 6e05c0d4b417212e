/*
 * Checks that the app's resources resolve together with the AppCompat library's under Robolectric:
 * the app name string, and the AppTheme style read through a themed context wrapper. The plain
 * Application keeps the app's own startup out of the check.
 */
package com.obrivia.communityconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.TypedArray;
import android.view.ContextThemeWrapper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's job: the app's resources linked with the libraries' and loaded by Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void appThemeInheritsAppCompatWithoutActionBar() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Community Connect", app.getString(R.string.app_name));
        ContextThemeWrapper themed = new ContextThemeWrapper(app, R.style.AppTheme);
        TypedArray a = themed.obtainStyledAttributes(new int[] {
                androidx.appcompat.R.attr.windowActionBar, androidx.appcompat.R.attr.colorPrimary});
        // getBoolean falls back to true, so this passes only when the theme sets windowActionBar
        // to false, not when it leaves it unset.
        assertTrue(!a.getBoolean(0, true));
        assertTrue(a.hasValue(1));
        a.recycle();
    }
}
