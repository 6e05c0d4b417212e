/*
 * Checks that the per-key bundle map in ExtendableSavedState survives a full round trip through a
 * Parcel. Two keyed bundles, one holding an int and one empty, are written, the parcel is rewound
 * and read back through CREATOR, and then the restored map, its values and its superstate are
 * compared.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtendableSavedStateTest {

    @Test
    public void bundlesPerKeySurviveAParcel() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle first = new Bundle();
        first.putInt("position", 3);
        state.states.put("list", first);
        state.states.put("pager", new Bundle());

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Writing leaves the data position at the end of what was written, so without rewinding to
        // 0 CREATOR would start reading past the data.
        parcel.setDataPosition(0);
        ExtendableSavedState restored = ExtendableSavedState.CREATOR.createFromParcel(parcel);

        assertEquals(2, restored.states.size());
        assertEquals(3, restored.states.get("list").getInt("position"));
        assertEquals(0, restored.states.get("pager").size());
        assertSame(AbsSavedState.EMPTY_STATE, restored.getSuperState());
    }
}
