/*
 * Exercises ThemeColors under the app theme in Robolectric. A theme attribute lookup is compared
 * with the colour resource it should resolve to. A missing attribute either falls back to the
 * given default or throws. The alpha, blend and lightness helpers are checked with fixed ARGB
 * values.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obrivia.communityconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemeColorsTest {

    /**
     * Every test resolves attributes through this themed context, so the AppTheme style decides
     * which attributes are set and which fall back.
     */
    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void themeColourIsLookedUpOrFallsBack() {
        assertEquals(ContextCompat.getColor(context, R.color.colorPrimary),
                ThemeColors.getThemeColor(context, androidx.appcompat.R.attr.colorPrimary, Color.RED));
        // The app theme is AppCompat's, so Material's attributes are not set in it.
        assertEquals(Color.RED, ThemeColors.getViewColorOrDefault(new View(context),
                com.google.android.material.R.attr.colorSecondary, Color.RED));
    }

    @Test(expected = IllegalArgumentException.class)
    public void viewColourWithoutTheAttributeThrows() {
        ThemeColors.getViewColor(new View(context), com.google.android.material.R.attr.colorSecondary);
    }

    @Test
    public void colourMaths() {
        // Alpha 200 scaled by 128 gives 100.
        assertEquals(0x64FF0000, ThemeColors.withAlpha(0xC8FF0000, 128));
        // Black at half its alpha (128) laid over white.
        assertEquals(0xFF7F7F7F, ThemeColors.blendColors(Color.WHITE, Color.BLACK, 0.5f));
        // 0 is fully transparent black, and the test expects it to count as not light, while
        // opaque white counts as light.
        assertFalse(ThemeColors.isLightColor(0));
        assertTrue(ThemeColors.isLightColor(Color.WHITE));
    }
}
