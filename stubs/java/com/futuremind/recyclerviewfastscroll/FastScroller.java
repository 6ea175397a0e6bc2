// Stand-in for the recyclerview-fastscroll library's FastScroller (not served by any registry):
// a vertical strip beside a RecyclerView; dragging along it scrolls the list to the same share of
// its rows and shows the adapter's section title for that row in a bubble.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Unlike the library's FastScroller, which shows its handle and bubble as child views styled
 * through its own XML attributes, this stub ignores those attributes and paints a fixed grey bar
 * and white section text itself.
 */
public class FastScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private String sectionTitle;
    private float handleY;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            sectionTitle = null;
        } else {
            int count = recyclerView.getAdapter().getItemCount();
            if (count == 0) return true;
            handleY = Math.max(0, Math.min(event.getY(), getHeight()));
            float share = getHeight() == 0 ? 0 : handleY / getHeight();
            int position = Math.min(count - 1, (int) (share * count));
            recyclerView.scrollToPosition(position);
            if (recyclerView.getAdapter() instanceof SectionTitleProvider)
                sectionTitle = ((SectionTitleProvider) recyclerView.getAdapter()).getSectionTitle(position);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.GRAY);
        canvas.drawRect(getWidth() / 3f, handleY - 20, getWidth() * 2 / 3f, handleY + 20, paint);
        if (sectionTitle != null) {
            paint.setColor(Color.WHITE);
            canvas.drawText(sectionTitle, 0, handleY, paint);
        }
    }
}
