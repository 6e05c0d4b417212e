/*
 * Checks that setViewTreeOwner stores the owner as a tag on the view under
 * R.id.page_lifecycle_owner, and that a second call replaces the first.
 */
package viewtag;

import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.savedstate.SavedStateRegistry;

import com.obrivia.communityconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewTreeOwnerKtTest {

    /**
     * Each call makes a new owner over the same activity, so two owners differ only by identity,
     * which is what assertSame tests.
     */
    private static ViewLifecycleOwner ownerOf(final ComponentActivity activity) {
        return new ViewLifecycleOwner() {
            @Override
            public Lifecycle getLifecycle() {
                return activity.getLifecycle();
            }

            @Override
            public SavedStateRegistry getStateHolder() {
                return activity.getSavedStateRegistry();
            }
        };
    }

    @Test
    public void ownerIsTaggedOnTheViewAndALaterOneReplacesIt() {
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        View view = new View(activity);
        ViewTreeOwnerKt.setViewTreeOwner(view, ownerOf(activity));
        ViewLifecycleOwner second = ownerOf(activity);
        ViewTreeOwnerKt.setViewTreeOwner(view, second);

        ViewLifecycleOwner tagged = (ViewLifecycleOwner) view.getTag(R.id.page_lifecycle_owner);
        assertSame(second, tagged);
        // Both owners return the same registry, so this line checks the forwarding, not which
        // owner was tagged.
        assertSame(activity.getSavedStateRegistry(), tagged.getStateHolder());
    }
}
