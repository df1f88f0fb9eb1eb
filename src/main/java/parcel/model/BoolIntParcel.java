/*
 * Parcelable value holding a flag and a priority, written as a header-framed block with field 1
 * the flag as 1 or 0 and field 2 the priority.
 */
package parcel.model;

import android.os.Parcel;
import android.os.Parcelable;

import creator.ParcelCreator;

import safeparcel.AbstractSafeParcelable;

import writer.ParcelWriter;

public final class BoolIntParcel extends AbstractSafeParcelable {
   public static final Parcelable.Creator<BoolIntParcel> CREATOR = new ParcelCreator(21);
   public final boolean enabled;
   public final int priority;

   /**
    * The constructor takes priority first, the reverse of the field numbering used in
    * writeToParcel.
    */
   public BoolIntParcel(int priority, boolean enabled) {
      this.enabled = enabled;
      this.priority = priority;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int start = ParcelWriter.beginHeader(dest, ParcelCreator.HEADER_ID);
      ParcelWriter.writeHeader(dest, 1, 4);
      dest.writeInt(this.enabled ? 1 : 0);
      ParcelWriter.writeHeader(dest, 2, 4);
      dest.writeInt(this.priority);
      ParcelWriter.endHeader(dest, start);
   }
}
