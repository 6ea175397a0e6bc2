// Stand-in for the vu-meter library's VuMeterView (not served by any registry): bars in the set
// colour that move while resumed and hold still while paused.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private final Paint paint = new Paint();
    private final float[] bars = {0.5f, 0.9f, 0.3f};
    private final Random random = new Random();
    private boolean playing;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < bars.length; i++) bars[i] = 0.2f + 0.8f * random.nextFloat();
            invalidate();
            if (playing) postDelayed(this, 120);
        }
    };

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Starts the bars; with animate false they jump to new heights once and hold. */
    public void resume(boolean animate) {
        removeCallbacks(step);
        playing = animate;
        post(step);
    }

    public void pause() {
        playing = false;
        removeCallbacks(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (bars.length * 2f - 1);
        for (int i = 0; i < bars.length; i++)
            canvas.drawRect(i * 2 * w, getHeight() * (1 - bars[i]), i * 2 * w + w, getHeight(), paint);
    }
}
