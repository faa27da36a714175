/*
 * A ShapeDrawable that fills its shape white, then paints a grey bar across the full canvas width
 * from the top down to the height field.
 */
package com.zendelia.visx.sdk.adview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

public class BrowserControlBackground extends ShapeDrawable {

    public final Paint paint;
    /**
     * Starts at 0, which draws no grey bar until a caller sets it.
     */
    public int height;

    public BrowserControlBackground() {
        this.paint = new Paint();
        this.paint.setColor(0xffAAAAAA);
        this.paint.setStyle(Paint.Style.FILL);

        this.getPaint().setColor(0xffffffff);
        this.getPaint().setStyle(Paint.Style.FILL);
    }

    @Override public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.drawRect(0, 0, canvas.getWidth(), this.height, this.paint);
    }
}
