package writer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes an object as a header id with its body size, then fields each led by a header of its id
 * and size. A header is one int, size in the high 16 bits and id in the low; a size of 0xFFFF or
 * more is marked 0xFFFF and follows as a second int.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** Writes the object header with a size placeholder; returns where the body starts. */
    public static int beginHeader(Parcel dest, int id) {
        dest.writeInt(0xFFFF0000 | id);
        dest.writeInt(0);
        return dest.dataPosition();
    }

    public static void writeHeader(Parcel dest, int fieldId, int size) {
        if (size >= 0xFFFF) {
            dest.writeInt(0xFFFF0000 | fieldId);
            dest.writeInt(size);
        } else {
            dest.writeInt(size << 16 | fieldId);
        }
    }

    /** A null parcelable is left out. */
    public static void writeParcelable(Parcel dest, int fieldId, Parcelable value, int flags) {
        if (value == null) return;
        int start = beginHeader(dest, fieldId);
        value.writeToParcel(dest, flags);
        endHeader(dest, start);
    }

    /** Writes back the size of the body that started at start. */
    public static void endHeader(Parcel dest, int start) {
        int end = dest.dataPosition();
        dest.setDataPosition(start - 4);
        dest.writeInt(end - start);
        dest.setDataPosition(end);
    }
}
