package mxb.projects.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import mxb.projects.wsagenda.R;

/**
 * HSV colour dialog: a hue strip (top 360, bottom 0) and a saturation/value square for that hue.
 * onOk gives the chosen colour, onCancel comes on Cancel or back.
 */
public class MxColorPicker {

	public interface OnAmbilWarnaListener {
		void onCancel(MxColorPicker dialog);
		void onOk(MxColorPicker dialog, int color);
	}

	private final AlertDialog dialog;
	private final OnAmbilWarnaListener listener;
	private final View viewHue, viewCursor, viewTarget;
	private final SatBriView viewSatBri;
	private final float[] hsv = new float[3];

	public MxColorPicker(Context c, int color, OnAmbilWarnaListener l) {
		listener = l;
		Color.colorToHSV(color, hsv);

		View view = LayoutInflater.from(c).inflate(R.layout.mx_color_picker, null);
		viewHue = view.findViewById(R.id.ambilwarna_viewHue);
		viewSatBri = (SatBriView) view.findViewById(R.id.ambilwarna_viewSatBri);
		viewCursor = view.findViewById(R.id.ambilwarna_cursor);
		viewTarget = view.findViewById(R.id.ambilwarna_target);
		((ImageView) viewHue).setImageDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 }));
		viewSatBri.setHue(hsv[0]);

		viewHue.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = Math.max(0, Math.min(event.getY(), v.getMeasuredHeight() - 0.001f));
				hsv[0] = 360f - 360f / v.getMeasuredHeight() * y;
				if (hsv[0] == 360f) hsv[0] = 0f;
				viewSatBri.setHue(hsv[0]);
				moveCursor();
				return true;
			}
		});
		viewSatBri.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = Math.max(0, Math.min(event.getX(), v.getMeasuredWidth()));
				float y = Math.max(0, Math.min(event.getY(), v.getMeasuredHeight()));
				hsv[1] = x / v.getMeasuredWidth();
				hsv[2] = 1f - y / v.getMeasuredHeight();
				moveTarget();
				return true;
			}
		});

		dialog = new AlertDialog.Builder(c)
			.setTitle(R.string.title_colorPickerDialog)
			.setView(view)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					if (listener != null) listener.onOk(MxColorPicker.this, Color.HSVToColor(hsv));
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					if (listener != null) listener.onCancel(MxColorPicker.this);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					if (listener != null) listener.onCancel(MxColorPicker.this);
				}
			})
			.create();

		// cursors are placed once the views have their size
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				moveCursor();
				moveTarget();
			}
		});
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		if (dialog.isShowing())
			dialog.dismiss();
	}

	private void moveCursor() {
		float y = viewHue.getMeasuredHeight() - hsv[0] * viewHue.getMeasuredHeight() / 360f;
		viewCursor.setX(viewHue.getLeft() + (viewHue.getMeasuredWidth() - viewCursor.getMeasuredWidth()) / 2f);
		viewCursor.setY(viewHue.getTop() + y - viewCursor.getMeasuredHeight() / 2f);
	}

	private void moveTarget() {
		viewTarget.setX(viewSatBri.getLeft() + hsv[1] * viewSatBri.getMeasuredWidth() - viewTarget.getMeasuredWidth() / 2f);
		viewTarget.setY(viewSatBri.getTop() + (1f - hsv[2]) * viewSatBri.getMeasuredHeight() - viewTarget.getMeasuredHeight() / 2f);
	}


	/**
	 * The saturation (left to right) / value (top to bottom) square for the current hue.
	 */
	public static class SatBriView extends View {

		private Paint paint = new Paint();
		private float hue = 0f;

		public SatBriView(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public void setHue(float hue) {
			this.hue = hue;
			paint.setShader(null);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (paint.getShader() == null) {
				Shader value = new LinearGradient(0, 0, 0, getMeasuredHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
				Shader sat = new LinearGradient(0, 0, getMeasuredWidth(), 0, Color.WHITE,
						Color.HSVToColor(new float[] { hue, 1f, 1f }), Shader.TileMode.CLAMP);
				paint.setShader(new ComposeShader(value, sat, PorterDuff.Mode.MULTIPLY));
			}
			canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), paint);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			paint.setShader(null);
		}
	}
}
