/*
 * Sizes the view to a video aspect ratio once that ratio is positive and the parent gives a
 * non-empty box: resizeMode 0 shrinks the measured box to that ratio, while 1 keeps the full box
 * and scales the view to cover it. The setters re-layout only when a value changes.
 */
package player;

import android.content.Context;
import android.view.TextureView;

import common.PlayerStateRunnable;

public final class AspectRatioTextureView extends TextureView {
    public float aspectRatio = 0f;
    public int resizeMode = 0;

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int wSpec, int hSpec) {
        super.onMeasure(wSpec, hSpec);

        // A ratio of 0, the initial value, keeps the parent's measurement unchanged.
        if (aspectRatio <= 0f) return;

        int measuredW = getMeasuredWidth();
        int measuredH = getMeasuredHeight();
        if (!(measuredW > 0 && measuredH > 0)) return;

        float surfaceAspectRatio = (float) measuredW / (float) measuredH;
        // Only fill mode scales, so a scale left from an earlier fill measure is undone first.
        setScaleX(1f);
        setScaleY(1f);
        switch (resizeMode) {
            case 0:
                // 适应模式：保持视频宽高比
                if (aspectRatio > surfaceAspectRatio) {
                    // Example: a 1080x1920 box with ratio 16/9 (1.78 above 0.5625) gives height
                    // 1080/1.78 = 607.
                    measuredH = (int) (measuredW / aspectRatio);
                } else {
                    measuredW = (int) (measuredH * aspectRatio);
                }
                break;
            case 1:
                // 填充模式：保持视频宽高比，缩放铺满
                if (aspectRatio > surfaceAspectRatio) {
                    // Same box in fill mode: scaleX = 1.78/0.5625, about 3.16, so the view covers
                    // the box in both directions.
                    setScaleX(aspectRatio / surfaceAspectRatio);
                    setScaleY(1f);
                } else {
                    setScaleX(1f);
                    setScaleY(surfaceAspectRatio / aspectRatio);
                }
                break;
        }
        // Fill mode keeps the size from super.onMeasure.
        if (resizeMode == 0) setMeasuredDimension(measuredW, measuredH);

        // Posted only after a measure that passes both guards.
        post(new PlayerStateRunnable(6, this));
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }
}
