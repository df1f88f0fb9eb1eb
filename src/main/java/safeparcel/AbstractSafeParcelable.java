package safeparcel;

import android.os.Parcelable;

/** Parcelable base of the models that ParcelWriter lays out field by field. */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
