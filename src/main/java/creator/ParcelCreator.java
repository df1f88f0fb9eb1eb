/*
 * Parses the field-tagged layout that ParcelWriter writes into one of three models, picked by the
 * id given at construction. It checks the object header and reads the body size, then walks the
 * field headers up to the body's end. Field 1 is read as a PendingIntent for id 22; otherwise
 * fields 1 and 2 are read as ints. Any id other than 21 or 22 builds an IntBoolParcel.
 */
package creator;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.model.BoolIntParcel;
import parcel.model.IntBoolParcel;
import parcel.model.PendingIntentParcel;

/**
 * Reads back what ParcelWriter wrote, for the model chosen by id: 21 BoolIntParcel, 22
 * PendingIntentParcel, 23 IntBoolParcel. Unknown field ids are skipped.
 */
@SuppressWarnings("rawtypes")
public final class ParcelCreator implements Parcelable.Creator {
    public static final int HEADER_ID = 20293;
    public final int id;

    public ParcelCreator(int id) {
        this.id = id;
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        int header = in.readInt();
        // Only the low 16 bits hold the id. A mismatch throws and names the id that was found.
        if ((header & 0xFFFF) != HEADER_ID) {
            throw new IllegalArgumentException("Expected object header " + HEADER_ID + ", got " + (header & 0xFFFF));
        }
        int bodySize = readSize(in, header);
        // end is absolute, so when the loop exits the parcel sits just past the object, and
        // whatever follows it reads correctly.
        int end = in.dataPosition() + bodySize;
        // BoolIntParcel has the boolean as field 1; IntBoolParcel has it as field 2.
        int boolFieldId = id == 21 ? 1 : 2;
        int intField = 0;
        boolean boolField = false;
        PendingIntent pendingIntent = null;
        while (in.dataPosition() < end) {
            int fieldHeader = in.readInt();
            int size = readSize(in, fieldHeader);
            int next = in.dataPosition() + size;
            int field = fieldHeader & 0xFFFF;
            if (id == 22 && field == 1) {
                pendingIntent = PendingIntent.CREATOR.createFromParcel(in);
            } else if (field == 1 || field == 2) {
                int value = in.readInt();
                if (field == boolFieldId) {
                    boolField = value != 0;
                } else {
                    intField = value;
                }
            }
            // Jumping to the field's recorded end skips unknown fields and any bytes of a field
            // that were not read.
            in.setDataPosition(next);
        }
        switch (id) {
            case 21:
                return new BoolIntParcel(intField, boolField);
            case 22:
                return new PendingIntentParcel(pendingIntent);
            default:
                return new IntBoolParcel(intField, boolField);
        }
    }

    private static int readSize(Parcel in, int header) {
        // For example, 0x00040002 gives size 4 for field 2, while 0xFFFF0005 means the size
        // follows as the next int.
        return (header & 0xFFFF0000) == 0xFFFF0000 ? in.readInt() : header >>> 16;
    }

    @Override
    public final Object[] newArray(int size) {
        switch (id) {
            case 21:
                return new BoolIntParcel[size];
            case 22:
                return new PendingIntentParcel[size];
            default:
                return new IntBoolParcel[size];
        }
    }
}
