/*
 * Abstract launch-and-parse contract: createIntent builds the Intent to start from an input, and
 * parseResult turns the returned Intent and result code into a result.
 */
package contract;

import android.content.Context;
import android.content.Intent;

import result.ImmediateResult;

public abstract class ResultContract {

    /**
     * 根据输入创建用于启动的意图。
     */
    public abstract Intent createIntent(Context context, Object input);

    /**
     * 将返回的意图和结果码解析为结果。
     */
    public abstract Object parseResult(Intent intent, int resultCode);

    /**
     * 默认不提供同步结果，返回 null。
     */
    public ImmediateResult getSynchronousResult(Context context, Object input) {
        return null;
    }
}
