/*
 * Draws an optional band of colour down the left side of a RelativeLayout, on top of its children.
 * The setters store the band's offsets and width, and drawLeft sets the colour and asks for a
 * redraw. Nothing appears until the width is positive and the colour is not fully transparent.
 */
package mxb.projects.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout with a vertical band of colour on its left edge, drawn over the children.
 * The paddings and the width are in px.
 */
public class ColorLabelRelativeLayout extends RelativeLayout {

	/**
	 * Each constructor makes this paint transparent, so no band shows until drawLeft is called.
	 */
	private Paint paint = new Paint();
	private int labelHorizontalPadding = 0, labelVerticalPadding = 0, labelWidth = 0;

	public ColorLabelRelativeLayout(Context c) {
		super(c);
		paint.setColor(Color.TRANSPARENT);
	}

	public ColorLabelRelativeLayout(Context c, AttributeSet attrs) {
		super(c, attrs);
		paint.setColor(Color.TRANSPARENT);
	}

	public ColorLabelRelativeLayout(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		paint.setColor(Color.TRANSPARENT);
	}

	public void setLabelHorizontalPadding(int px) { labelHorizontalPadding = px; }
	public void setLabelVerticalPadding(int px) { labelVerticalPadding = px; }
	/**
	 * Stores the value as given. dispatchDraw uses it in px, the same as the two padding values.
	 */
	public void setLabelWidthDpi(int px) { labelWidth = px; }

	public void drawLeft(int color) {
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The band is drawn after super.dispatchDraw, so it covers the children. Example:
		// horizontal padding 4, width 6 and vertical padding 2 on a layout 100 px high draw the
		// rectangle from (4,2) to (10,98).
		super.dispatchDraw(canvas);
		if (labelWidth > 0 && Color.alpha(paint.getColor()) > 0)
			canvas.drawRect(labelHorizontalPadding, labelVerticalPadding,
					labelHorizontalPadding + labelWidth, getHeight() - labelVerticalPadding, paint);
	}
}
