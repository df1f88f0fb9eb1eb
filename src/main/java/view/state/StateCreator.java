/*
 * Reads a saved view state back from a parcel. The parcel holds only a nested superState, which
 * must be null. A parcel carrying a superState throws, and any other returns the one shared
 * EMPTY_STATE. The overload without a loader passes a null class loader.
 */
package view.state;

import android.os.Parcel;
import android.os.Parcelable;

/** Creator of AbsSavedState (id 1): a parcelled state reads back as EMPTY_STATE. */
@SuppressWarnings("rawtypes")
public final class StateCreator implements Parcelable.ClassLoaderCreator {
    public final int id;

    public StateCreator(int id) {
        this.id = id;
    }

    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader) {
        Parcelable superState = in.readParcelable(loader);
        if (superState != null) {
            throw new IllegalStateException("superState must be null");
        }
        return AbsSavedState.EMPTY_STATE;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        return createFromParcel(in, null);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AbsSavedState[size];
    }
}
