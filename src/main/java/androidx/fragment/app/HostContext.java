package androidx.fragment.app;

import android.content.Context;
import android.content.ContextWrapper;

/** The caller's context that ResultContract builds its Intent with. */
public class HostContext extends ContextWrapper {
    public HostContext(Context base) {
        super(base);
    }
}
