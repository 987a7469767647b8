/*
 * Shows a sequence of tip balloons over an activity, each tip being a 1-based index into a
 * string-array resource, and records in shared preferences which tips were already seen. A Balloon
 * instance finds its overlay views in the constructor, then callers pass a group of ids to
 * showBalloon, which picks the tip, positions and animates the layout and starts a dismiss timer.
 * The timer either hides the balloon or, in auto-slide mode, marks it as seen and schedules the
 * next unseen id of the same group. The next, previous and stop buttons and a tap on the balloon
 * drive the same methods. One Handler and one pending Runnable are shared by all of these delays.
 */
package mxb.projects.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import mxb.projects.wsagenda.R;

public class Balloon {

	public final static String tag = "Balloon";
	
	/**
	 * A seen status is stored in the preference file named by BALLOON_PREFERENCE, under the key
	 * formed by this prefix plus the id, e.g. id 12 gives "balloon12".
	 */
	public final static String BALLOON_PREFERENCE = "balloon_pref";
	public final static String BALLOON_PREFERENCE_ROOT_ID = "balloon";
	/**
	 * An id with no stored value reads back as 0, so a tip never recorded counts as STATUS_NEW.
	 */
	public final static int STATUS_NEW     = 0;
	public final static int STATUS_SHOWN  = 1;
	
	/**
	 * Selects how showBalloon(int[], int) picks a tip from the group: the first unseen one, or a
	 * random one.
	 */
	public final static int MODE_SEQUENCE  = 0;
	public final static int MODE_RANDOM  = 1;
	
	/**
	 * Delays in seconds, multiplied by 1000 before posting; they are static and public, so a
	 * change affects every instance.
	 */
	public static int TIME_DISMISS_SECONDS = 5;
	public static int TIME_NEXT_BALLOON_SECONDS = 2;
	public static int TIME_FORCE_NEXT_BALLOON_SECONDS = 1;
	public static int TIME_START_BALLOON_SECONDS = 3;

	/**
	 * Only one Runnable is tracked at a time: the dismiss timer and the delayed next/previous
	 * display replace each other here.
	 */
	private Handler refreshHandler = null;
	private Runnable refreshRunnable = null;
	/**
	 * 0 means no balloon is on screen; dismissBalloon resets it to 0, and showBalloon sets it.
	 */
	private int current_balloon_id = 0;
	private int[] current_balloon_ids = null;
	/**
	 * Position of the shown tip within current_balloon_ids, used for the "n/total" page text and
	 * for the visibility of the arrow buttons.
	 */
	private int current_balloon_ids_idx = 0;
	private boolean auto_slide = false;
	/**
	 * Factors that scale the dp coordinates read from resources; the constructor chooses them from
	 * the screen size.
	 */
	private float rapporto_dpi_w = 1;
	private float rapporto_dpi_h = 1;
	private boolean fixCenter = true;
	
	/**
	 * Static arrays refilled by setBalloonArray in every constructor; only their lengths matter,
	 * because the ids are assigned consecutively from them.
	 */
	public static int[] BALLOON_MENU_IDS = new int[10]; // dove "10" rappresenta il numero di balloon previsto
	public static int[] BALLOON_CALENDAR_IDS = new int[7]; // dove "7" rappresenta il numero di balloon previsto
	public static int[] BALLOON_LIST_NOTE_IDS = new int[6]; // dove "6" rappresenta il numero di balloon previsto
	public static int[] BALLOON_EDIT_NOTA_IDS = new int[6]; // dove "6" rappresenta il numero di balloon previsto
	public static int[] BALLOON_SETTINGS_IDS = new int[7]; // dove "7" rappresenta il numero di balloon previsto
	public static int[] BALLOON_LIST_TURNI_IDS = new int[3]; // dove "3" rappresenta il numero di balloon previsto
	public static int[] BALLOON_EDIT_TURNO_IDS = new int[4]; // dove "4" rappresenta il numero di balloon previsto
	public static int[] BALLOON_TURNI_PROJECTION_IDS = new int[3]; // dove "3" rappresenta il numero di balloon previsto
	public static int[] BALLOON_REPORT_IDS = new int[1]; // dove "1" rappresenta il numero di balloon previsto
	public static int[] BALLOON_SHARE_IDS = new int[4]; // dove "4" rappresenta il numero di balloon previsto
	public static int[] BALLOON_CALENDAR_EXTENDED_IDS = new int[9]; // dove "9" rappresenta il numero di balloon previsto
	
	private final Context context;
	private final Activity activity;
	private final RelativeLayout layout;
	private final ImageView image;
	private final TextView text;
	private final TextView pageText;
	private final ImageView buttonNext;
	private final ImageView buttonPrev;
	
	/**
	 * Requires the activity layout to contain all the balloon views looked up here; a missing view
	 * makes findViewById return null and setting its listener throws.
	 */
	public Balloon(final Context _context, Activity _activity) {
		context = _context;
		activity = _activity;
		
		// imposta l'elenco dei balloon
		setBalloonArray();
		
		// prepara il balloon da mostrare
		layout = (RelativeLayout) activity.findViewById(R.id.balloon_layout);
		image = (ImageView) activity.findViewById(R.id.balloon_image);
		text = (TextView) activity.findViewById(R.id.balloon_text);
		pageText = (TextView) activity.findViewById(R.id.balloon_page_text);
		// imposta il click sul balloon dismess
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setPreferenceBalloonId(context, current_balloon_id, STATUS_SHOWN);
				setAutoSlide(false);
				dismissBalloon();
			}
		});
		// imposta il click sul balloon next/prev/stop
		final ImageView buttonStop = (ImageView) activity.findViewById(R.id.balloon_stop_button);
		// Stop marks every id of the current group as seen, so the group will not start again;
		// with no group set, resetPreferenceBalloon marks every tip in the resource array.
		buttonStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setAutoSlide(false);
				dismissBalloon();
				resetPreferenceBalloon(context, STATUS_SHOWN, current_balloon_ids);
			}
		});
		buttonNext = (ImageView) activity.findViewById(R.id.balloon_next_button);
		// Next uses the short forced delay; since showNextBalloon marks the current tip as seen,
		// the sequence scan then lands on the following unseen id.
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showNextBalloon(TIME_FORCE_NEXT_BALLOON_SECONDS);
			}
		});
		buttonPrev = (ImageView) activity.findViewById(R.id.balloon_prev_button);
		buttonPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPrevBalloon();
			}
		});
		
		// impostazioni di inizializzazione
		layout.setVisibility(View.GONE);

		// operazioni di normalizzazione della grafica in base ai DPI del device
		if (DisplayTools.isSize_LARGE(context) && DisplayTools.getScreenDensity(context) == 160) {
			// Large screens with density 160 get a wider horizontal and vertical scale that
			// depends on orientation; other large or extra-large screens use 1.5 on both axes, and
			// any other screen uses 1.
			if (DisplayTools.getOrientation(context) == 1) {
				rapporto_dpi_w = 2.2f;
				rapporto_dpi_h = 1.8f;
			} else {
				rapporto_dpi_w = 2.2f;
				rapporto_dpi_h = 1.5f;
			}
		} else if (DisplayTools.isSize_XLARGE(context) || DisplayTools.isSize_LARGE(context)){
			rapporto_dpi_w = 1.5f;
			rapporto_dpi_h = rapporto_dpi_w;
		} else {
			rapporto_dpi_w = 1;
			rapporto_dpi_h = rapporto_dpi_w;
		}

		
	} // balloon
	
	/**
	 * Numbers all tips consecutively across the groups in declaration order, so menu gets 1..10,
	 * calendar 11..17, list note 18..23, and so on up to calendar extended 52..60; changing a
	 * group's array length shifts the ids of every later group.
	 */
	private void setBalloonArray() {
		
		int i;
		int id = 1;
		
		for (i=0; i<BALLOON_MENU_IDS.length; i++) {
			BALLOON_MENU_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_CALENDAR_IDS.length; i++) {
			BALLOON_CALENDAR_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_LIST_NOTE_IDS.length; i++) {
			BALLOON_LIST_NOTE_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_EDIT_NOTA_IDS.length; i++) {
			BALLOON_EDIT_NOTA_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_SETTINGS_IDS.length; i++) {
			BALLOON_SETTINGS_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_LIST_TURNI_IDS.length; i++) {
			BALLOON_LIST_TURNI_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_EDIT_TURNO_IDS.length; i++) {
			BALLOON_EDIT_TURNO_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_TURNI_PROJECTION_IDS.length; i++) {
			BALLOON_TURNI_PROJECTION_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_REPORT_IDS.length; i++) {
			BALLOON_REPORT_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_SHARE_IDS.length; i++) {
			BALLOON_SHARE_IDS[i] = id;
			id++;
		}
		
		for (i=0; i<BALLOON_CALENDAR_EXTENDED_IDS.length; i++) {
			BALLOON_CALENDAR_EXTENDED_IDS[i] = id;
			id++;
		}
		
	} // setBalloonArray
	
	/**
	 * Marks the current tip as seen before dismissing it, so the later MODE_SEQUENCE scan skips it
	 * and finds the next unseen id of the group.
	 */
	public void showNextBalloon(int time) {
		if (current_balloon_id > 0) {
			setPreferenceBalloonId(context, current_balloon_id, STATUS_SHOWN);
			dismissBalloon();
		}
		// dismissBalloon calls stop_dismissTimer, which nulls the handler, so a new one is usually
		// created here.
		if (refreshHandler == null)
			refreshHandler = new Handler();
			
		refreshRunnable = new Runnable() {
			public void run() {
				if (current_balloon_ids != null)
					showBalloon(current_balloon_ids, MODE_SEQUENCE);
			} // run()
		};
		refreshHandler.postDelayed(refreshRunnable, time * 1000);		
	} // showNextBalloon
	
	/**
	 * Shows the tip before the current one in the group without checking its seen status, after
	 * the forced delay.
	 */
	public void showPrevBalloon() {
		if (current_balloon_id <= 0) {
			return;
		}
		
		// Saved before dismissBalloon, because dismissBalloon resets current_balloon_id to 0.
		int cur_tip_id = current_balloon_id;
		dismissBalloon();
		
		if (current_balloon_ids == null) {
			return;
		}
		
		// If the current id is not in the group or is its first element, the index falls back to 0
		// and current_balloon_id stays 0, so the delayed showBalloon(0) only turns auto-slide off.
		current_balloon_ids_idx = 0;
		for (int i=(current_balloon_ids.length-1); i >= 0; i--) {
			if (current_balloon_ids[i] == cur_tip_id && i > 0) {
				current_balloon_id = current_balloon_ids[i-1];
				current_balloon_ids_idx = i-1;
				break;
			}
		}
		
		if (refreshHandler == null)
			refreshHandler = new Handler();		
			
		refreshRunnable = new Runnable() {
			public void run() {
				showBalloon(current_balloon_id);
			} // run()
		};
		refreshHandler.postDelayed(refreshRunnable, TIME_FORCE_NEXT_BALLOON_SECONDS * 1000);
		
	} // showPrevBalloon
	
	public void setAutoSlide(boolean auto) {
		auto_slide = auto;
	} // setAutoSlide
	
	/**
	 * Remembers the group for next/previous/stop, chooses a tip by mode and delegates to
	 * showBalloon(int); it returns at once when the first id is not positive.
	 */
	public void showBalloon(int[] tip_ids, int tabMode) {
		if (tip_ids[0] <= 0)
			return;
				
		int tip_id = 0; 

		current_balloon_ids = tip_ids;
		
		// Random mode keeps the randomly drawn tip only if it is still unseen; otherwise it falls
		// through to the sequence scan below.
		if (tabMode == MODE_RANDOM) {
			int min = 0;
			Random random = new Random();
			int idx = random.nextInt(tip_ids.length - min) + min;
			tip_id = tip_ids[idx];
			current_balloon_ids_idx = idx;
			// se il balloon casuale e' gia' stato mostrato, cerca il primo nuovo
			if (!isNewBalloon(context,tip_id))
				tabMode = MODE_SEQUENCE;
		}
		
		// Takes the first unseen id in array order; if every id is already seen, tip_id stays 0
		// and showBalloon(0) stops auto-slide without showing anything.
		if (tabMode == MODE_SEQUENCE) {
			for (int i=0; i<tip_ids.length; i++) {
				if (isNewBalloon(context,tip_ids[i])) {
					tip_id = tip_ids[i];
					current_balloon_ids_idx = i;
					break;
				}
			}
		}
		
		showBalloon(tip_id);
	} // showBalloon
	
	public void fixBalloonToCenter(boolean centered) {
		fixCenter = centered;
	} // fixBalloonToCenter
	
	/**
	 * The id is a 1-based index into balloon_array_values and into the direction and coordinate
	 * arrays; orientation 0 selects the plain arrays, any other value the _land ones.
	 */
	public void showBalloon(int tip_id) {
		
		if (tip_id <= 0) {
			setAutoSlide(false);
			return;
		}
		// Set before the range check below, so an id past the end of the text array still counts
		// as the current balloon.
		current_balloon_id = tip_id;
		
		String[] tipsArray = context.getResources().getStringArray(R.array.balloon_array_values);

		int orientation = DisplayTools.getOrientation(context);

		int array_balloon_array_direction_id;
		if (orientation == 0)
			array_balloon_array_direction_id = R.array.balloon_array_direction;
		else
			array_balloon_array_direction_id = R.array.balloon_array_direction_land;
		
		int array_balloon_array_dpi_x_id;
		if (orientation == 0)
			array_balloon_array_dpi_x_id = R.array.balloon_array_dpi_x;
		else
			array_balloon_array_dpi_x_id = R.array.balloon_array_dpi_x_land;

		int array_balloon_array_dpi_y_id;
		if (orientation == 0)
			array_balloon_array_dpi_y_id = R.array.balloon_array_dpi_y;
		else
			array_balloon_array_dpi_y_id = R.array.balloon_array_dpi_y_land;
		
		if (tip_id > tipsArray.length) {
			return;
		}
		
		// eventuale imposta i numeri di pagina
		if (current_balloon_ids != null) {
			// The page label is 1-based, e.g. index 2 in a group of 7 gives "3/7"; prev is hidden
			// on the first tip and next on the last.
			pageText.setText((new StringBuilder(Integer.toString(current_balloon_ids_idx+1)).append("/").append(Integer.toString(current_balloon_ids.length)).toString()));
			pageText.setVisibility(View.VISIBLE);
			if (current_balloon_ids_idx == 0) {
				buttonPrev.setVisibility(View.INVISIBLE);
				buttonNext.setVisibility(View.VISIBLE);
			} else {
				buttonPrev.setVisibility(View.VISIBLE);
				if (current_balloon_ids_idx == (current_balloon_ids.length-1))
					buttonNext.setVisibility(View.INVISIBLE);
				else
					buttonNext.setVisibility(View.VISIBLE);
			}
		} else {
			buttonNext.setVisibility(View.INVISIBLE);
			buttonPrev.setVisibility(View.INVISIBLE);
			pageText.setVisibility(View.INVISIBLE);
		}
		
		// imposta l'immagine del balloon
		String[] posArray = context.getResources().getStringArray(array_balloon_array_direction_id);
		// Direction and coordinate arrays shorter than the text array fall back to the entry of
		// the first tip.
		int pos_idx = (tip_id-1);
		if (pos_idx >= posArray.length)
			pos_idx = 0;
		String position;
		// With fixCenter, which is true by default, the direction array is ignored and the plain
		// balloon0 image is centred.
		if (fixCenter)
			position = "center";
		else
			position = posArray[pos_idx];
		// Each named direction selects one of two images, either as is or passed through
		// BitmapTools.flip with a code; any unrecognised value gets balloon0.
		if (position.compareTo("top_left") == 0) {
			image.setImageBitmap(AssetsTools.getBitmapFromAsset(context, "balloon1.png", false));
		} else if (position.compareTo("top_right") == 0) {
			image.setImageBitmap(BitmapTools.flip(AssetsTools.getBitmapFromAsset(context, "balloon1.png", false), 2));
		} else if (position.compareTo("bottom_left") == 0) {
			image.setImageBitmap(BitmapTools.flip(AssetsTools.getBitmapFromAsset(context, "balloon1.png", false), 1));
		} else if (position.compareTo("bottom_right") == 0) {
			image.setImageBitmap(BitmapTools.flip(AssetsTools.getBitmapFromAsset(context, "balloon1.png", false), 3));
		} else if (position.compareTo("mid_top_left") == 0) {
			image.setImageBitmap(AssetsTools.getBitmapFromAsset(context, "balloon2.png", false));
		} else if (position.compareTo("mid_top_right") == 0) {
			image.setImageBitmap(BitmapTools.flip(AssetsTools.getBitmapFromAsset(context, "balloon2.png", false), 2));
		} else if (position.compareTo("mid_bottom_left") == 0) {
			image.setImageBitmap(BitmapTools.flip(AssetsTools.getBitmapFromAsset(context, "balloon2.png", false), 1));
		} else if (position.compareTo("mid_bottom_right") == 0) {
			image.setImageBitmap(BitmapTools.flip(AssetsTools.getBitmapFromAsset(context, "balloon2.png", false), 3));
		} else
			image.setImageBitmap(AssetsTools.getBitmapFromAsset(context, "balloon0.png", false));

		float px;
		float py;
		if (position.compareTo("center") == 0) {
			// Before the first layout pass the image reports width 0, so the
			// balloon_width/balloon_height dimensions are used instead.
			px = image.getWidth();
			py = image.getHeight();
			if (px == 0) {
				px = context.getResources().getDimension(R.dimen.balloon_width);
				py = context.getResources().getDimension(R.dimen.balloon_height);
			}
			if (DisplayTools.isSize_XLARGE(context)) {
				if (DisplayTools.getOrientation(context) == 1) {
					// Extra-large screens centre within fixed sizes chosen by orientation; other
					// screens use the real screen size, e.g. width 1080 and balloon 400 give x =
					// 340.
					px = (1200-px)/2;
					py = (720-py)/2;
				} else {
					px = (720-px)/2;
					py = (1200-py)/2;
				}
			} else {
				px = (DisplayTools.getScreenWidth(context) - px)/2;
				py = (DisplayTools.getScreenHeight(context) - py)/2;
			}
		} else {
			String[] posArrayX = context.getResources().getStringArray(array_balloon_array_dpi_x_id);
			String[] posArrayY = context.getResources().getStringArray(array_balloon_array_dpi_y_id);
			int coord_idx = (tip_id-1);
			if (coord_idx >= posArrayX.length)
				coord_idx = 0;
			// If parsing fails, a coordinate not yet parsed keeps 10 dp; a value of "100" with a
			// ratio of 1.5 becomes 150 dp before conversion to pixels.
			float dpi_x = 10;
			float dpi_y = 10;
			try {
				dpi_x = Float.parseFloat(posArrayX[coord_idx]) * rapporto_dpi_w;
				dpi_y = Float.parseFloat(posArrayY[coord_idx]) * rapporto_dpi_h;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			px = ConversionTools.convertDpToPixel(dpi_x, context);
			py = ConversionTools.convertDpToPixel(dpi_y, context);
		}
		
		// setX/setY place the layout at absolute pixel offsets inside its parent, so the
		// coordinates are the balloon's top-left corner.
		layout.setX(px);
		layout.setY(py);
		text.setText(tipsArray[tip_id-1].toString());

		AnimationTools.showHideLayout(context, 15, layout, 2, false, 0, 0);
		
		// Every display restarts the dismiss timer, replacing whatever Runnable was pending.
		start_dismissTimer();
		
	} // showBalloon
	
	/**
	 * Always cancels the pending timer first, then hides the layout only if a balloon is current.
	 */
	public void dismissBalloon() {
		stop_dismissTimer();
		if (current_balloon_id == 0)
			return;
		AnimationTools.showHideLayout(context, 15, layout, 1, false, 0, 0);
		current_balloon_id = 0;
	} // dismissBalloon
	
	/**
	 * Cancels any pending Runnable before posting, so at most one timer runs; when it fires,
	 * auto-slide moves on after TIME_NEXT_BALLOON_SECONDS, otherwise the balloon closes.
	 */
	private void start_dismissTimer() {
		if (refreshHandler != null) {
			if (refreshRunnable != null)
				refreshHandler.removeCallbacks(refreshRunnable);
		} else
			refreshHandler = new Handler();
		refreshRunnable = new Runnable() {
			public void run() {
				if (auto_slide)
					showNextBalloon(TIME_NEXT_BALLOON_SECONDS);
				else
					dismissBalloon();
			} // run()
		};
		refreshHandler.postDelayed(refreshRunnable, TIME_DISMISS_SECONDS * 1000);
	} // start_dismissTimer
	
	/**
	 * Dropping both references makes the next scheduling method create a fresh Handler on the
	 * calling thread's looper.
	 */
	private void stop_dismissTimer() {
		if (refreshHandler != null) {
			if (refreshRunnable != null)
				refreshHandler.removeCallbacks(refreshRunnable);
		}
		refreshHandler = null;
		refreshRunnable = null;
	} // stop_dismissTimer
	
	/**
	 * A null group means every tip, ids 1 to the length of the text array; otherwise only the
	 * given ids are written, each with its own commit.
	 */
	public static void resetPreferenceBalloon(final Context context, int status, int[] tip_ids) {
		int i;
		if (tip_ids == null) {
			String[] tipsArray = context.getResources().getStringArray(R.array.balloon_array_values);
			for (i=1; i<=tipsArray.length; i++) {
				setPreferenceBalloonId(context, i, status);
			}
		} else {
			for (i=0; i<tip_ids.length; i++) {
				setPreferenceBalloonId(context, tip_ids[i], status);
			}
		}
	} // resetPreferenceBalloon
	
	/**
	 * Reads the stored status, with 0 (STATUS_NEW) for ids never written.
	 */
	public static int getPreferenceBalloonId(final Context context, int balloon_id) {
	    SharedPreferences prefs = context.getSharedPreferences(BALLOON_PREFERENCE, Context.MODE_PRIVATE);
	    return prefs.getInt((BALLOON_PREFERENCE_ROOT_ID+Integer.toString(balloon_id)), 0);
	} // getPreferenceBalloonId
	public int getPreferenceBalloonId(int balloon_id) {
		return getPreferenceBalloonId(context, balloon_id);
	} // getPreferenceBalloonId
	
	/**
	 * commit writes synchronously on the calling thread, so the status is stored before the next
	 * read.
	 */
	public static void setPreferenceBalloonId(final Context context, int balloon_id, int status) {
	    SharedPreferences prefs = context.getSharedPreferences(BALLOON_PREFERENCE, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt((BALLOON_PREFERENCE_ROOT_ID+Integer.toString(balloon_id)), status);
        editor.commit();
	} // setPreferenceBalloonId
	public void setPreferenceBalloonId(int balloon_id, int status) {
		setPreferenceBalloonId(context, balloon_id, status);
	} // setPreferenceBalloonId
	
	/**
	 * New means the stored status is exactly 0; any other stored value counts as seen.
	 */
	public static boolean isNewBalloon(final Context context, int balloon_id) {
		return (getPreferenceBalloonId(context, balloon_id) == 0);
	} // isNewBalloon
	
	/**
	 * Turns auto-slide off before dismissing, so no pending Runnable can schedule another balloon.
	 */
	public void destroy() {
		setAutoSlide(false);
		dismissBalloon();
	} // destroy
	
	/**
	 * Pausing fully stops the balloon; resume restores nothing, so the caller must call
	 * showBalloon again.
	 */
	public void pause() {
		destroy();
	} // pause
	
	public void resume() {
		
	} // resume
	
} // balloon class
