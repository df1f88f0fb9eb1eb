/*
 * Base class for saved view state that wraps a parent's saved state. writeToParcel stores it first
 * and the parcel constructor reads it back first, so subclasses must write their own fields after
 * calling super.writeToParcel and read them after the super constructor.
 */
package view.state;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AbsSavedState implements Parcelable {
    // 空状态常量，用于 superState 为 null 时的标记
    public static final EmptyState EMPTY_STATE = new EmptyState();

    public final Parcelable superState;

    // 空状态通常用于描述 superState 为 null 的情况
    public AbsSavedState() {
        superState = null;
    }

    public AbsSavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // 如果 superState 是空状态，则存储为 null
        this.superState = (superState != EMPTY_STATE) ? superState : null;
    }

    /**
     * A null entry read from the parcel becomes EMPTY_STATE, while the Parcelable constructor
     * turns EMPTY_STATE into null, so the stored value depends on which constructor built the
     * object.
     */
    public AbsSavedState(Parcel source, ClassLoader loader) {
        Parcelable superState = source.readParcelable(loader);
        // 如果 readParcelable 返回 null，则可能为空状态
        this.superState = (superState != null) ? superState : EMPTY_STATE;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(superState, flags);
    }

    public static final Parcelable.Creator<AbsSavedState> CREATOR =
            new StateCreator(1);
}
