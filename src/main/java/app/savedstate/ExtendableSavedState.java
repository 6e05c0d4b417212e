/*
 * Saved view state that carries a map of named Bundles through a Parcel along with the parent
 * state. writeToParcel writes the count, then every key, then every value in the same index order.
 * The private parcel constructor reads them back in that order to rebuild the map. CREATOR routes
 * both creation paths to that constructor.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
    /**
     * Public and mutable; whatever it holds when writeToParcel runs is what gets saved.
     */
    public final SimpleArrayMap<String, Bundle> states;

    public ExtendableSavedState(final Parcelable superState) {
        super(superState);
        states = new SimpleArrayMap<>();
    }

    private ExtendableSavedState(final Parcel parcel, final ClassLoader classLoader) {
        super(parcel, classLoader);
        // Reads must mirror writeToParcel exactly, as count, key array, value array, so that
        // keys[i] pairs with values[i].
        final int size = parcel.readInt();
        final String[] keys = new String[size];
        parcel.readStringArray(keys);
        final Bundle[] values = new Bundle[size];
        parcel.readTypedArray(values, Bundle.CREATOR);
        states = new SimpleArrayMap<>(size);
        for (int i = 0; i < size; ++i) {
            states.put(keys[i], values[i]);
        }
    }

    @Override
    public String toString() {
        return "ExtendableSavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " states=" + states
                + "}";
    }

    @Override
    public void writeToParcel(final Parcel outParcel, final int flags) {
        super.writeToParcel(outParcel, flags);
        // Keys and values are copied into parallel arrays by index, so the pairing survives the
        // round trip; an empty map writes a zero count and two empty arrays.
        final int size = states.size();
        outParcel.writeInt(size);
        final String[] keys = new String[size];
        final Bundle[] values = new Bundle[size];
        for (int i = 0; i < size; ++i) {
            keys[i] = states.keyAt(i);
            values[i] = states.valueAt(i);
        }
        outParcel.writeStringArray(keys);
        outParcel.writeTypedArray(values, 0);
    }

    /**
     * A Creator implementation that works with a ClassLoader.
     */
    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {

        @Override
        public ExtendableSavedState createFromParcel(final Parcel in, final ClassLoader loader) {
            return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(final Parcel in) {
            // Without a loader, the parent state is read with a null ClassLoader.
            return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(final int size) {
            return new ExtendableSavedState[size];
        }
    };
}
