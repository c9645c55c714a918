/*
 * Draws section headers for a RecyclerView, with the provider deciding where sections begin and
 * how each is titled. getItemOffsets reserves a band of headerHeight above each section start, and
 * onDraw paints that section's title into the band. onDrawOver paints a sticky header at the top
 * of the list for the first visible item's section. That header shrinks upward as the next
 * section's first item reaches it.
 */
package app.ui.favorite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.app.utils.DimenUtils;

public class SectionDecoration extends RecyclerView.ItemDecoration {

    private SectionHeaders provider;
    private int headerHeight;
    /**
     * The paints and textBounds are created once and reused on every draw pass instead of being
     * built per frame.
     */
    private Paint backgroundPaint;
    private Paint textPaint;
    private Rect textBounds;

    public SectionDecoration(SectionHeaders provider) {
        this.provider = provider;
        headerHeight = DimenUtils.dpToPx(40);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#98A7BA"));
        textPaint.setTextSize(DimenUtils.dpToPx(14));
        textPaint.setAntiAlias(true);
        textBounds = new Rect();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildCount() == 0) return;

        int position = parent.getChildLayoutPosition(view);
        if (provider.isSectionStart(position)) {
            outRect.set(0, headerHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }

        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        for (int index = 0; index < childCount; index++) {
            View view = parent.getChildAt(index);
            int position = parent.getChildLayoutPosition(view);
            if (provider.isSectionStart(position)) {
                // A band is painted only if it lies wholly below the top padding. A section start
                // whose band would reach above the padding is left to the sticky header.
                if (view.getTop() - headerHeight - parent.getPaddingTop() >= 0) {
                    c.drawRect(left, view.getTop() - headerHeight, right, view.getTop(), backgroundPaint);

                    String title = provider.getSectionTitle(position);
                    textPaint.getTextBounds(title, 0, title.length(), textBounds);
                    // The baseline sits half the text height below the band's middle, which
                    // centres the text. With a 40-pixel band and text 10 pixels tall, it lands 15
                    // pixels above the item's top.
                    c.drawText(title, DimenUtils.dpToPx(15) + left,
                            (view.getTop() - headerHeight / 2f + (textBounds.height() / 2f)),
                            textPaint);
                }
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getChildCount() == 0) return;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Finding the first visible position needs a LinearLayoutManager, so other layout managers
        // get no sticky header.
        if (!(layoutManager instanceof LinearLayoutManager)) return;

        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        RecyclerView.ViewHolder firstHolder = parent.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        // No holder exists when nothing is laid out for that position, for example when
        // findFirstVisibleItemPosition returns NO_POSITION. In that case no sticky header is
        // drawn.
        if (firstHolder == null) return;

        View firstView = firstHolder.itemView;
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int paddingTop = parent.getPaddingTop();
        // The sticky header is pushed up when the next item starts a new section.
        if (provider.isSectionStart(firstVisibleItemPosition + 1)) {
            // The band's bottom follows the first item's bottom once that is nearer than
            // headerHeight. With headerHeight 40 and the item ending 25 pixels below the padding,
            // the band spans 25 pixels and the text moves up by 15.
            int top = paddingTop + Math.min(headerHeight, firstView.getBottom() - parent.getPaddingTop());
            c.drawRect(left, paddingTop, right, top, backgroundPaint);

            // The title is requested for the first visible position, which need not start a
            // section, so the provider has to return a title for any position.
            String title = provider.getSectionTitle(firstVisibleItemPosition);
            textPaint.getTextBounds(title, 0, title.length(), textBounds);
            c.drawText(title, DimenUtils.dpToPx(15) + left,
                    (top - headerHeight / 2f + (textBounds.height() / 2f)),
                    textPaint);

        } else {
            c.drawRect(left, paddingTop, right, paddingTop + headerHeight, backgroundPaint);

            String title = provider.getSectionTitle(firstVisibleItemPosition);
            textPaint.getTextBounds(title, 0, title.length(), textBounds);
            c.drawText(title, DimenUtils.dpToPx(15) + left,
                    paddingTop + headerHeight / 2f + (textBounds.height() / 2f),
                    textPaint);
        }
    }

    public interface SectionHeaders {
        /**
         * Called with layout positions while drawing and with firstVisibleItemPosition + 1, which
         * can be one past the last item.
         */
        boolean isSectionStart(int position);

        String getSectionTitle(int position);
    }
}
