package mxb.projects.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import mxb.projects.wsagenda.R;

/**
 * A list row swiped sideways slides out and collapses. onConfirm comes when the swipe is accepted,
 * onDismiss once the row is gone; the Undoable it returns is offered in a popup. Undo calls
 * undo(); the popup timing out, a new swipe (single undo mode) or discardUndo() call discard().
 * With multiUndo the dismissed rows pile up and the button undoes them all.
 */
public class SwipeDismissListViewTouchListenerWithUndo implements View.OnTouchListener {

	public interface OnDismissCallback {
		Undoable onConfirm(AbsListView listView, int position);
		Undoable onDismiss(AbsListView listView, int position);
	}

	public static abstract class Undoable {
		public abstract void undo();
		public String getTitle() { return null; }
		public void discard() {}
	}

	private static final int UNDO_TIMEOUT = 5000;

	private AbsListView mListView;
	private OnDismissCallback mCallback;
	private boolean mMultiUndo;
	private int mSlop, mMinFlingVelocity, mMaxFlingVelocity;
	private long mAnimationTime;

	private float mDownX, mDownY;
	private boolean mSwiping = false, mPaused = false;
	private int mDownPosition = AbsListView.INVALID_POSITION;
	private View mDownView;
	private VelocityTracker mVelocityTracker;

	private ArrayList<Undoable> mUndoActions = new ArrayList<Undoable>();
	private PopupWindow mUndoPopup;
	private TextView mUndoText;
	private Button mUndoButton;
	private Handler mHandler = new Handler();
	private Runnable mTimeout = new Runnable() {
		public void run() { discardUndo(); }
	};

	public SwipeDismissListViewTouchListenerWithUndo(AbsListView listView, OnDismissCallback callback, boolean multiUndo) {
		mListView = listView;
		mCallback = callback;
		mMultiUndo = multiUndo;
		ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
		mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
		mAnimationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

		View v = LayoutInflater.from(listView.getContext()).inflate(R.layout.undo_popup, null);
		mUndoText = (TextView) v.findViewById(R.id.text);
		mUndoButton = (Button) v.findViewById(R.id.undo);
		mUndoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHandler.removeCallbacks(mTimeout);
				for (int i = mUndoActions.size() - 1; i >= 0; i--)
					mUndoActions.get(i).undo();
				mUndoActions.clear();
				mUndoPopup.dismiss();
			}
		});
		mUndoPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** Swipes are ignored while the list scrolls. */
	public AbsListView.OnScrollListener makeScrollListener() {
		return new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			}
			public void onScroll(AbsListView view, int first, int visible, int total) {}
		};
	}

	/** Discards every pending Undoable now and hides the popup. */
	public void discardUndo() {
		mHandler.removeCallbacks(mTimeout);
		ArrayList<Undoable> pending = new ArrayList<Undoable>(mUndoActions);
		mUndoActions.clear();
		for (Undoable u : pending)
			u.discard();
		if (mUndoPopup.isShowing())
			mUndoPopup.dismiss();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int width = mListView.getWidth();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				if (mPaused)
					return false;
				// the row under the finger; the event is left to the list and the row
				Rect rect = new Rect();
				int[] loc = new int[2];
				mListView.getLocationOnScreen(loc);
				int x = (int) event.getRawX() - loc[0], y = (int) event.getRawY() - loc[1];
				mDownView = null;
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View child = mListView.getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains(x, y)) {
						mDownView = child;
						break;
					}
				}
				if (mDownView != null) {
					mDownX = event.getRawX();
					mDownY = event.getRawY();
					mDownPosition = mListView.getPositionForView(mDownView);
					mVelocityTracker = VelocityTracker.obtain();
					mVelocityTracker.addMovement(event);
				}
				return false;
			}
			case MotionEvent.ACTION_MOVE: {
				if (mVelocityTracker == null || mPaused)
					break;
				mVelocityTracker.addMovement(event);
				float deltaX = event.getRawX() - mDownX, deltaY = event.getRawY() - mDownY;
				if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
					mSwiping = true;
					mListView.requestDisallowInterceptTouchEvent(true);
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mListView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mDownView.setTranslationX(deltaX);
					mDownView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				if (mVelocityTracker == null)
					break;
				boolean dismiss = false, dismissRight = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && mSwiping) {
					float deltaX = event.getRawX() - mDownX;
					mVelocityTracker.addMovement(event);
					mVelocityTracker.computeCurrentVelocity(1000);
					float vx = mVelocityTracker.getXVelocity(), absVx = Math.abs(vx), absVy = Math.abs(mVelocityTracker.getYVelocity());
					if (Math.abs(deltaX) > width / 2) {
						dismiss = true;
						dismissRight = deltaX > 0;
					} else if (mMinFlingVelocity <= absVx && absVx <= mMaxFlingVelocity && absVy < absVx) {
						dismiss = (vx < 0) == (deltaX < 0);
						dismissRight = vx > 0;
					}
				}
				if (dismiss && mDownPosition != AbsListView.INVALID_POSITION) {
					final View view = mDownView;
					final int position = mDownPosition;
					mCallback.onConfirm(mListView, position);
					view.animate().translationX(dismissRight ? width : -width).alpha(0).setDuration(mAnimationTime)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								performDismiss(view, position);
							}
						});
				} else if (mSwiping) {
					mDownView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
				}
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mDownView = null;
				mDownPosition = AbsListView.INVALID_POSITION;
				mSwiping = false;
				break;
			}
		}
		return false;
	}

	/** Collapses the row, then hands it to onDismiss and offers the undo. */
	private void performDismiss(final View view, final int position) {
		view.animate().setListener(null);
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		final int originalHeight = view.getHeight(), originalLpHeight = lp.height;
		ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mMultiUndo)
					discardUndo();
				Undoable undoable = mCallback.onDismiss(mListView, position);
				// the row view is recycled by the list
				view.setAlpha(1f);
				view.setTranslationX(0);
				lp.height = originalLpHeight;
				view.setLayoutParams(lp);
				if (undoable != null) {
					mUndoActions.add(undoable);
					showUndoPopup();
				}
			}
		});
		animator.start();
	}

	private void showUndoPopup() {
		mUndoText.setText(mUndoActions.get(mUndoActions.size() - 1).getTitle());
		mUndoButton.setText(mUndoActions.size() > 1 ? R.string.undoall : R.string.undo);
		if (!mUndoPopup.isShowing()) {
			int margin = (int) (16 * mListView.getResources().getDisplayMetrics().density);
			mUndoPopup.showAtLocation(mListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, margin);
		}
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, UNDO_TIMEOUT);
	}
}
