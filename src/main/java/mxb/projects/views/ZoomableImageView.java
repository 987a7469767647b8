/*
 * Shows an image fitted to the view and lets the user pinch-zoom it between the fitted size and
 * five times that size, and drag it around. Every transform goes into one Matrix, applied through
 * the MATRIX scale type. fitImage resets that matrix whenever the size or the drawable changes.
 * The scale listener and the move handler post changes onto it, and fixTranslation then moves the
 * image back so no gap shows. zoom holds the factor relative to the fitted size, and that value is
 * what keeps pinching between 1x and 5x.
 */
package mxb.projects.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image, then zooms (pinch, 1x to 5x) and pans under the fingers.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;

	/**
	 * Built by a field initialiser. fitImage checks it for null because ImageView's constructor
	 * can call setImageDrawable before this class's field initialisers have run.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * lastX and lastY hold the tracked finger's previous position, so each move pans by the
	 * difference.
	 */
	private float zoom = 1f, lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public ZoomableImageView(Context c) {
		super(c);
		init(c);
	}

	public ZoomableImageView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}

	public ZoomableImageView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		init(c);
	}

	private void init(Context c) {
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(c, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the factor so zoom stays within [1, MAX_ZOOM]. At zoom 4, a pinch factor
				// of 2 is cut to 5/4 = 1.25, giving zoom 5. At zoom 1.2, a factor of 0.5 is raised
				// to 1/1.2, giving zoom 1.
				float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
				zoom *= factor;
				// Scales around the fingers' focus point so the content under them stays in place.
				// fixTranslation then centres the image or closes gaps.
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	/** Fits and centres the image in the view, back to zoom 1. */
	private void fitImage() {
		Drawable d = getDrawable();
		// A width or height of 0 means the view is not laid out yet. onSizeChanged calls this
		// method again once a size is known.
		if (d == null || matrix == null || getWidth() == 0 || getHeight() == 0)
			return;
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 200x100 image in a 400x400 view gives scale min(2, 4) = 2, which makes it
		// 400x200, moved down by (400-200)/2 = 100.
		float scale = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.setScale(scale, scale);
		matrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
		zoom = 1f;
		setImageMatrix(matrix);
	}

	/** Keeps the image over the view: centred when smaller, no gaps at the edges when larger. */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		// Reads the current scale and translation. fix turns them into the dx and dy corrections.
		float[] v = new float[9];
		matrix.getValues(v);
		float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X], h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
		float dx = fix(v[Matrix.MTRANS_X], getWidth(), w), dy = fix(v[Matrix.MTRANS_Y], getHeight(), h);
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/**
	 * Returns how far to move along one axis. Content no larger than the view is centred: view
	 * 400, content 200, trans 30 gives 70. Larger content may not leave a gap: with view 400 and
	 * content 800, trans 50 gives -50, and trans -500 lies below -400, so it gives 100.
	 */
	private static float fix(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize)
			return (viewSize - contentSize) / 2 - trans;
		if (trans > 0)
			return -trans;
		if (trans < viewSize - contentSize)
			return viewSize - contentSize - trans;
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event first. Panning is skipped while it reports a pinch
		// in progress.
		scaleDetector.onTouchEvent(event);
		int idx = event.getActionIndex();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				// after a finger leaves, follow one that stays
				idx = (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && idx == 0) ? 1 : 0;
				lastX = event.getX(idx);
				lastY = event.getY(idx);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!scaleDetector.isInProgress()) {
					// Panning follows pointer 0 only.
					matrix.postTranslate(event.getX(0) - lastX, event.getY(0) - lastY);
					fixTranslation();
				}
				// lastX and lastY are updated even during a pinch, so a pan that follows it does
				// not jump.
				lastX = event.getX(0);
				lastY = event.getY(0);
				break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
