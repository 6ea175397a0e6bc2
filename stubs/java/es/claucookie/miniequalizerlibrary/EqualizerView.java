// Stand-in for the mini-equalizer library's EqualizerView (not served by any registry): three
// bars that rise and fall while animating and stay still once stopped.
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * This stub ignores the library's foreground colour and animation duration attributes: the bars
 * are always white and jump to random heights every 150 ms.
 */
public class EqualizerView extends View {
    private final Paint paint = new Paint();
    private final float[] bars = {0.4f, 0.8f, 0.6f};
    private final Random random = new Random();
    private boolean animating;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < bars.length; i++) bars[i] = 0.2f + 0.8f * random.nextFloat();
            invalidate();
            if (animating) postDelayed(this, 150);
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void animateBars() {
        if (animating) return;
        animating = true;
        post(step);
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(step);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (bars.length * 2f - 1);
        for (int i = 0; i < bars.length; i++)
            canvas.drawRect(i * 2 * w, getHeight() * (1 - bars[i]), i * 2 * w + w, getHeight(), paint);
    }
}
