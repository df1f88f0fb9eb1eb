/*
 * Exercises the parcel models, their creators and ParcelWriter's layout directly on Parcel
 * objects. written serialises a value and rewinds the parcel, so a creator reads it from the
 * start. The tests cover a round trip of each model and reading one model's bytes as the other.
 * They also cover skipping unknown fields, rejecting a foreign header, AbsSavedState's null rules
 * and ResultContract's default.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import contract.ResultContract;

import creator.ParcelCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import parcel.model.BoolIntParcel;
import parcel.model.IntBoolParcel;
import parcel.model.PendingIntentParcel;

import view.state.AbsSavedState;

import writer.ParcelWriter;

@RunWith(RobolectricTestRunner.class)
public class ParcelModelsTest {
    /**
     * Writing leaves the position at the end, so without the rewind a reader would start past the
     * data.
     */
    private static Parcel written(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void intAndBooleanModelsRoundTripInTheirOwnFieldOrder() {
        BoolIntParcel boolInt = BoolIntParcel.CREATOR.createFromParcel(written(new BoolIntParcel(7, true)));
        assertEquals(7, boolInt.priority);
        assertTrue(boolInt.enabled);
        IntBoolParcel intBool = IntBoolParcel.CREATOR.createFromParcel(written(new IntBoolParcel(9, true)));
        assertEquals(9, intBool.code);
        assertTrue(intBool.enabled);

        // The layouts are reversed: BoolIntParcel's field 1 is its boolean, IntBoolParcel's its int.
        IntBoolParcel crossed = IntBoolParcel.CREATOR.createFromParcel(written(new BoolIntParcel(0, true)));
        // Worked through: BoolIntParcel(0, true) writes its boolean as 1 in field 1 and its int 0
        // in field 2. IntBoolParcel reads field 1 as its int, giving 1, and field 2 as its
        // boolean, giving false.
        assertEquals(1, crossed.code);
        assertFalse(crossed.enabled);
        assertEquals(3, BoolIntParcel.CREATOR.newArray(3).length);
    }

    @Test
    public void pendingIntentModelRoundTrips() {
        PendingIntent pendingIntent = PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 4,
                new Intent("yh.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntentParcel read = PendingIntentParcel.CREATOR.createFromParcel(written(new PendingIntentParcel(pendingIntent)));
        assertEquals(pendingIntent, read.pendingIntent);
        // A null PendingIntent survives the round trip as null.
        assertNull(PendingIntentParcel.CREATOR.createFromParcel(written(new PendingIntentParcel(null))).pendingIntent);
    }

    @Test
    public void readerSkipsUnknownFieldsAndRefusesAWrongHeader() {
        Parcel parcel = Parcel.obtain();
        // The object is built by hand: field 5 of size 8 holds a long, field 2 of size 4 holds 42,
        // and the int 77 follows after the object.
        int start = ParcelWriter.beginHeader(parcel, ParcelCreator.HEADER_ID);
        ParcelWriter.writeHeader(parcel, 5, 8);
        parcel.writeLong(-1L);
        ParcelWriter.writeHeader(parcel, 2, 4);
        parcel.writeInt(42);
        ParcelWriter.endHeader(parcel, start);
        parcel.writeInt(77);
        parcel.setDataPosition(0);
        // The reader skips field 5's eight bytes by their size and takes field 2 as
        // BoolIntParcel's int. It then stops at the body's end, so 77 is the next int read.
        assertEquals(42, BoolIntParcel.CREATOR.createFromParcel(parcel).priority);
        assertEquals(77, parcel.readInt());

        Parcel wrong = Parcel.obtain();
        // The object has an empty body and id 1234, which does not match HEADER_ID, so the reader
        // throws and names 1234.
        ParcelWriter.endHeader(wrong, ParcelWriter.beginHeader(wrong, 1234));
        wrong.setDataPosition(0);
        Exception refused = assertThrows(IllegalArgumentException.class, () -> BoolIntParcel.CREATOR.createFromParcel(wrong));
        assertTrue(refused.getMessage(), refused.getMessage().contains("1234"));
    }

    /**
     * Exposes AbsSavedState's two constructors, one taking a superState and one reading from a
     * parcel.
     */
    private static final class State extends AbsSavedState {
        State(Parcelable superState) {
            super(superState);
        }

        State(Parcel source) {
            super(source, null);
        }
    }

    @Test
    public void savedStateKeepsItsNullRulesAndReadsBackAsEmptyState() {
        // A null superState is refused, while EMPTY_STATE as superState is stored as null.
        assertThrows(IllegalArgumentException.class, () -> new State((Parcelable) null));
        assertNull(new State(AbsSavedState.EMPTY_STATE).superState);
        // A parcel with no superState reads back as EMPTY_STATE, not as null.
        assertSame(AbsSavedState.EMPTY_STATE, new State(written(AbsSavedState.EMPTY_STATE)).superState);
        // The creator returns the one shared EMPTY_STATE instance rather than a new object.
        assertSame(AbsSavedState.EMPTY_STATE, AbsSavedState.CREATOR.createFromParcel(written(new State(AbsSavedState.EMPTY_STATE))));

        Parcel withSuperState = written(new State(new Bundle()));
        // A Bundle as superState makes StateCreator throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> AbsSavedState.CREATOR.createFromParcel(withSuperState));
    }

    @Test
    public void resultContractHasNoSynchronousResultByDefault() {
        // Only the two abstract methods are implemented, so getSynchronousResult is the inherited
        // default, which answers null.
        ResultContract contract = new ResultContract() {
            @Override
            public Intent createIntent(Context context, Object input) {
                return new Intent(context, Object.class);
            }

            @Override
            public Object parseResult(Intent intent, int resultCode) {
                return resultCode;
            }
        };
        assertNull(contract.getSynchronousResult(RuntimeEnvironment.getApplication(), "in"));
    }
}
