/*
 * TextureView that, once given an aspect ratio, shrinks its measured size to the largest box of
 * that ratio fitting inside the space offered.
 */
package es.gartetix.pgplanning.pgtime.views.AccessControl.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    /**
     * Ratio terms; if either is zero, the view takes the full offered size.
     */
    public int ratioWidth = 0;
    public int ratioHeight = 0;


    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Example: with 1080x1920 offered and ratio 4:3, 1920*4/3 = 2560 is wider than 1080,
            // so the size becomes 1080x810. Integer division truncates.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }

}
