/*
 * Wires the buttons of a menu bar layout found in the given activity and tracks whether the bar is
 * shown. Each action button hides the bar first, then reports its BUTTON_ constant through
 * onButtonAction if a listener is set. The share button hides without animation, and a long press
 * on help reports BUTTON_BALLOON. Showing and hiding go through AnimationTools with the slide
 * direction from the constructor, while layout_visibile records the state the open button toggles
 * on. A LAYOUT_FIXED bar has no open button, hides its close button and ignores hide requests.
 */
package mxb.projects.wsagenda.menubar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mxb.projects.utils.AnimationTools;
import mxb.projects.wsagenda.R;

/**
 * Managing menu bar - handle click events - support event listener
 * 
 */
public class Menubar {

	public static final String tag = "Menubar";

	// ==============================================================================================
	// -------------------------------------------------------------
	// -------------------------------------------- Layout - interface

	// Menubar closeBtn - provide an open button to show bar, activity must implement openBtn and set in constructor
	private final ImageView openBtn, closeBtn, backBtn, helpBtn, calendarBtn, agendaBtn, settingsBtn, reportBtn,
			shareBtn, listNoteBtn, addNotaBtn;
	/**
	 * Values sent to onButtonAction and read by setButtonVisibility. No shown callback sends
	 * BUTTON_CLOSE.
	 */
	public static final int BUTTON_CLOSE = -1;
	public static final int BUTTON_BACK = 1;
	public static final int BUTTON_HELP = 2;
	public static final int BUTTON_SETTINGS = 3;
	public static final int BUTTON_REPORT = 4;
	public static final int BUTTON_CALENDAR = 5;
	public static final int BUTTON_AGENDA = 6;
	public static final int BUTTON_LIST_NOTE = 7;
	public static final int BUTTON_ADD_NOTA = 8;
	public static final int BUTTON_BALLOON = 9;
	public static final int BUTTON_SHARE = 10;

	private final RelativeLayout layout;
	/**
	 * Starts true, so the layout is taken to be visible at construction; start_hidden flips it
	 * right away.
	 */
	private boolean layout_visibile = true;
	/**
	 * Compared only against LAYOUT_FIXED, so LAYOUT_HIDDABLE and LAYOUT_AUTO_HIDDABLE behave alike
	 * in this class.
	 */
	private int layout_type;

	public static final int LAYOUT_HIDDABLE = 0;
	public static final int LAYOUT_AUTO_HIDDABLE = 1;
	public static final int LAYOUT_FIXED = 2; // sempre in view! no open / close btn
	public static final int DEFAULT_PORTRAIT_SLIDE = 12;
	public static final int DEFAULT_LANDSCAPE_SLIDE = 12;
	/**
	 * Passed unchanged to every AnimationTools call.
	 */
	private int layout_slide_direction;
	// --------------------------------------------------

	private final Context context;

	OnMenubarEventListener mListener;

	// ----------------------------------------------------------------------------------------------------

	public Menubar(Context context, Activity activity, int button_open_res_id, int layoutType, int layoutSlideDirection,
				   boolean start_hidden) {
		this.context = context;

		layout_type = layoutType;
		layout_slide_direction = layoutSlideDirection;

		layout = (RelativeLayout)activity.findViewById(R.id.menubar_layout);

		// The open button lives outside the bar layout and is looked up by the caller's id. An id
		// of zero or below, or a fixed layout, leaves openBtn null.
		if (layout_type != LAYOUT_FIXED && button_open_res_id > 0) {
			openBtn = (ImageView)activity.findViewById(button_open_res_id);
			openBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles on the recorded state, not on the view's actual visibility.
					if (layout_visibile)
						hideLayout(false);
					else
						showLayout(false);
				}
			});
		} else
			openBtn = null;

		// -----------------------
		closeBtn = (ImageView)activity.findViewById(R.id.menubar_close);
		// In a fixed layout the close button gets no listener and is removed from the layout.
		if (layout_type != LAYOUT_FIXED) {
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideLayout(false);
				}
			});
		} else
			closeBtn.setVisibility(View.GONE);

		// -----------------------
		backBtn = (ImageView)activity.findViewById(R.id.menubar_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bar hides before the listener runs; in a fixed layout the hide does nothing.
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_BACK);
			}
		});

		// -----------------------
		helpBtn = (ImageView)activity.findViewById(R.id.menubar_help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_HELP);
			}
		});

		helpBtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_BALLOON);
				// Returning true consumes the long press, so the normal click handler does not
				// also fire.
				return true;
			}
		});

		// -----------------------
		listNoteBtn = (ImageView)activity.findViewById(R.id.menubar_list_note);
		listNoteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_LIST_NOTE);
			}
		});

		// -----------------------
		addNotaBtn = (ImageView)activity.findViewById(R.id.menubar_add_nota);
		addNotaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_ADD_NOTA);
			}
		});

		// -----------------------
		calendarBtn = (ImageView)activity.findViewById(R.id.menubar_calendar);
		calendarBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_CALENDAR);
			}
		});

		// -----------------------
		agendaBtn = (ImageView)activity.findViewById(R.id.menubar_agenda);
		agendaBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_AGENDA);
			}
		});

		// -----------------------
		settingsBtn = (ImageView)activity.findViewById(R.id.menubar_settings);
		settingsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_SETTINGS);
			}
		});

		// -----------------------
		shareBtn = (ImageView)activity.findViewById(R.id.menubar_share);
		reportBtn = (ImageView)activity.findViewById(R.id.menubar_report);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other buttons, share hides the bar without animation.
				hideLayout(true);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_SHARE);
			}
		});

		// -----------------------
		reportBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLayout(false);
				if (mListener != null)
					mListener.onButtonAction(BUTTON_REPORT);
			}
		});

		// Starts hidden without animation; has no effect in a fixed layout.
		if (start_hidden)
			hideLayout(true);
	}

	public void setMenubarEventListener(OnMenubarEventListener eventListener) {
		mListener = eventListener;
	}

	/** hide animation is disabled if disable_animation is true */
	public void hideLayout(boolean disable_animation) {
		// The guard keeps a hidden bar from replaying the hide animation.
		if (layout_visibile && layout_type != LAYOUT_FIXED) {
			AnimationTools.showHideLayout(context, layout_slide_direction, layout, 1,
					disable_animation, 0, 0);
			layout_visibile = false;
		}

	}

	public void showLayout(boolean disable_animation) {
		// No guard here: the show animation runs even if the bar is already visible or fixed.
		AnimationTools.showHideLayout(context, layout_slide_direction, layout, 2,
				disable_animation, 0, 0);
		layout_visibile = true;
	}

	public boolean isVisible() {
		// Returns the recorded state, which showLayout and hideLayout keep in step with their
		// calls.
		return layout_visibile;
	}

	// ------------------------------------------------------------------------------------

	public void setButtonVisibility(int button_id, int view_status) {
		// Ids with no case, such as BUTTON_CLOSE and BUTTON_BALLOON, are ignored, and the open
		// button cannot be changed here.
		switch (button_id) {
			case BUTTON_BACK:
				backBtn.setVisibility(view_status);
				break;
			case BUTTON_HELP:
				helpBtn.setVisibility(view_status);
				break;
			case BUTTON_LIST_NOTE:
				listNoteBtn.setVisibility(view_status);
				break;
			case BUTTON_ADD_NOTA:
				addNotaBtn.setVisibility(view_status);
				break;
			case BUTTON_CALENDAR:
				calendarBtn.setVisibility(view_status);
				break;
			case BUTTON_AGENDA:
				agendaBtn.setVisibility(view_status);
				break;
			case BUTTON_SETTINGS:
				settingsBtn.setVisibility(view_status);
				break;
			case BUTTON_SHARE:
				shareBtn.setVisibility(view_status);
				break;
			case BUTTON_REPORT:
				reportBtn.setVisibility(view_status);
				break;
		}
	}

	// =======================================================================================
	// ---------------- BEGIN - END SECTION - onPause/onResume
	public void pause() {

		// Pausing delegates to destroy.
		destroy();
	}

	public void destroy() {

	}

	public void resume() {

	}


}
