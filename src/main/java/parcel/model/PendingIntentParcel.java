/*
 * Parcelable wrapper for one PendingIntent, written as field 1 of a header-framed block; the start
 * position from beginHeader is handed to endHeader to close it.
 */
package parcel.model;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import creator.ParcelCreator;

import safeparcel.AbstractSafeParcelable;

import writer.ParcelWriter;

public final class PendingIntentParcel extends AbstractSafeParcelable {
   public static final Parcelable.Creator<PendingIntentParcel> CREATOR = new ParcelCreator(22);
   public final PendingIntent pendingIntent;

   public PendingIntentParcel(PendingIntent pi) {
      this.pendingIntent = pi;
   }

   @Override
   public final void writeToParcel(Parcel dest, int flags) {
      int start = ParcelWriter.beginHeader(dest, ParcelCreator.HEADER_ID);
      // The caller's flags are passed through unchanged to the nested parcelable write.
      ParcelWriter.writeParcelable(dest, 1, this.pendingIntent, flags);
      ParcelWriter.endHeader(dest, start);
   }
}
