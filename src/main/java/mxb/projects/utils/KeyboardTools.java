package mxb.projects.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Watches the activity's content view and tells the listener when the soft keyboard appears or
 * leaves. The value passed with it is the keyboard's top y in the content view's coordinates.
 */
public class KeyboardTools {

	private OnKeyboardVisibilityListener mListener;
	private boolean visible = false;

	public KeyboardTools(Activity activity) {
		final View root = activity.findViewById(android.R.id.content);
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int screenHeight = root.getRootView().getHeight();
				// more than 15% of the screen hidden: the keyboard is up
				boolean isVisible = screenHeight - r.bottom > screenHeight * 0.15;
				if (isVisible != visible) {
					visible = isVisible;
					int[] location = new int[2];
					root.getLocationOnScreen(location);
					if (mListener != null)
						mListener.onVisibilityChanged(visible, r.bottom - location[1]);
				}
			}
		});
	}

	public void setKeyboardListener(OnKeyboardVisibilityListener listener) {
		mListener = listener;
	}

	public static void hideKeyboard(Context c, EditText field) {
		InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
	}
}
