package mxb.projects.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import mxb.projects.wsagenda.Functions;

/**
 * ImageView that writes its content description over its image: the word of a button whose image
 * is a plain shape. The word is dark on a light shape and white on a dark one, and shrinks to fit
 * inside the paddings. Hiding the view hides its word.
 */
public class WordImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageView(Context c, AttributeSet attrs) {
		super(c, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence word = getContentDescription();
		Drawable d = getDrawable();
		if (word == null || d == null)
			return;
		int shape = Color.WHITE;
		if (d instanceof ColorDrawable)
			shape = ((ColorDrawable) d).getColor();
		else if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			shape = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
		int[] rgb = Functions.hex2Rgb(shape);
		paint.setColor(0.2126f * rgb[0] + 0.7152f * rgb[1] + 0.0722f * rgb[2] > 122 ? 0xFF212121 : Color.WHITE);
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		paint.setTextSize(size);
		float room = getWidth() - getPaddingLeft() - getPaddingRight();
		float width = paint.measureText(word, 0, word.length());
		if (width > room)
			paint.setTextSize(size * room / width);
		float x = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
		float y = (getHeight() + getPaddingTop() - getPaddingBottom() - paint.ascent() - paint.descent()) / 2f;
		canvas.drawText(word, 0, word.length(), x, y, paint);
	}
}
