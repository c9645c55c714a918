// Stand-in for com.open.tube.ui.widget.Indicator, a page indicator view from a library that no
// registry reachable here serves: a row of dots, one for each page, centred, with the current
// page's dot dark and the others light.
package com.open.tube.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class Indicator extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float dot;
  private int total;
  private int current;

  public Indicator(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    dot = 6 * getResources().getDisplayMetrics().density;
  }

  public void setTotal(int total) {
    this.total = total;
    invalidate();
  }

  /** The page, counted from 0. */
  public void setCurrent(int current) {
    this.current = current;
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) Math.ceil(dot * 2) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Dots of diameter `dot` with a gap of one diameter between them.
    float left = (getWidth() - (total * 2 - 1) * dot) / 2;
    float y = getPaddingTop() + dot;
    for (int i = 0; i < total; i++) {
      paint.setColor(i == current ? 0xFF333333 : 0xFFCCCCCC);
      canvas.drawCircle(left + i * 2 * dot + dot / 2, y, dot / 2, paint);
    }
  }
}
