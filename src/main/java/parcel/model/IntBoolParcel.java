/*
 * Parcelable value holding a code and a flag, written as a header-framed block with field 1 the
 * code and field 2 the flag as 1 or 0.
 */
package parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import creator.ParcelCreator;

import safeparcel.AbstractSafeParcelable;

import writer.ParcelWriter;

public final class IntBoolParcel extends AbstractSafeParcelable {
   public static final Parcelable.Creator<IntBoolParcel> CREATOR = new ParcelCreator(23);
   public final int code;
   public final boolean enabled;

   public IntBoolParcel(int code, boolean enabled) {
      this.code = code;
      this.enabled = enabled;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      // The field order is the reverse of BoolIntParcel's, so the two layouts are not
      // interchangeable even though each holds one int and one boolean.
      int start = ParcelWriter.beginHeader(dest, ParcelCreator.HEADER_ID);
      ParcelWriter.writeHeader(dest, 1, 4);
      dest.writeInt(this.code);
      ParcelWriter.writeHeader(dest, 2, 4);
      dest.writeInt(this.enabled ? 1 : 0);
      ParcelWriter.endHeader(dest, start);
   }
}
