/*
 * Lets the user edit a repeating shift pattern and write it onto a date range of the calendar.
 * Each grid cell is one pattern row from the projection provider, holding a first and a second
 * shift id, and is drawn with the colours of those shifts. A cell is edited either by tapping it,
 * which opens SelectTurnoActivity, or by arming a shift picker and tapping cells to paint them,
 * with every change written to the provider and followed by a full grid reload. Confirming starts
 * ApplyProjection, which walks the Datebar2x range day by day, cycling through the pattern rows up
 * to an optional end marker. Several static fields carry the picker state, the end marker and the
 * last touched cell between these steps.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.Datebar2x;
import mxb.projects.wsagenda.menubar.OnDatebar2xEventListener;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

/**
 * Serves as the click listener for the back button, both apply buttons and both shift picker
 * buttons wired in onCreate.
 */
public class ProjectionTurniActivity extends Activity implements OnClickListener {
	private static final String tag = "ProjectionTurniActivity";
	
	private final Context context = this;

	private Functions F;
	private MyPreferences Pref;
	
	/**
	 * A new instance is built in each ApplyProjection.onPreExecute, then dismissed in
	 * onPostExecute and in onPause.
	 */
	ProgressDialog progressDialog = null;
	
	private LinearLayout gridLayout;
	private GridView calendarView;
	private GridCellAdapter adapter;
	private Datebar2x datebar2x;

	/**
	 * Border width that set_gridCell uses for every cell background.
	 */
	private int STROKE_WIDTH = 1;
	/**
	 * Static, and set in onCreate from the layout background; it colours the title and paints the
	 * picker button while the picker holds -1.
	 */
	private static String BG_COLOR;
	/**
	 * Cell background colour from preferences, used as both gradient ends for a cell with no
	 * shift.
	 */
	private static String CELL_BG_COLOR;
	
	/**
	 * Parallel lists: arrayTurniColor at index i is the colour of the shift whose id is
	 * arrayTurniId at index i. Both are filled by setArrayTurni.
	 */
	private ArrayList<String> arrayTurniColor = new ArrayList<String>();
	private ArrayList<Integer> arrayTurniId = new ArrayList<Integer>();
	/**
	 * These three lists are parallel and indexed by grid position, filled by fillList in ascending
	 * _id order, and read by applyProjection and getProjectionSize.
	 */
	private ArrayList<Integer> arrayTurniProjectionId = new ArrayList<Integer>();
	private ArrayList<Integer> arrayTurniProjection_TurnoId = new ArrayList<Integer>();
	private ArrayList<Integer> arrayTurniProjection_Turno2Id = new ArrayList<Integer>();
	
	/**
	 * 1-based grid position passed to the last start_SelectTurnoActivity call, or -1 for a picker
	 * request. saveTurno copies it into end_of_pattern_id when the chosen shift is -2.
	 */
	private static int current_day_id = 0;
	/**
	 * Shift pair of the cell most recently touched. The touch listener fills it, and saveTurno
	 * reads it to keep the column it is not changing.
	 */
	private static GiorniHolder dati_giorno_selezionato = new GiorniHolder();

	/**
	 * Picker state: -2 means off, so a tapped cell opens the selector. Any other value is written
	 * straight into tapped cells, and -1 clears the column.
	 */
	private static int current_shiftPicker;
	/**
	 * Column the picker writes to: 1 for the first shift, any other value for the second.
	 */
	private static int current_shiftPicker_dest;
	private Button button_shiftPicker;
	private Button button_shift2Picker;
	
	/**
	 * 1-based grid position that ends the pattern, or 0 when no end is set. Cells after it are
	 * greyed out and skipped by getProjectionSize.
	 */
	private static int end_of_pattern_id;
	
	AlertDialog dialogConfirmApply;
	
	DatePickerDialog dialogDatePicker;
	
	/* AdMob & Balloon */
	AdMob adMob = null;
	Balloon balloon = null;
	/**
	 * Created lazily by start_showBalloon; onPause clears its pending callbacks.
	 */
	Handler handler = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, and Pref.setApplicationLanguage
		// runs before it so the inflated views use the chosen language.
		super.onCreate(savedInstanceState);

		// screen size
		DisplayTools.setScreenType(this);
		// remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		F = new Functions(this);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		
		setContentView(R.layout.activity_projection_turni);	
		
		/* Admob */
		adInit(this.getResources().getString(R.string.ad_list_projection_turni_unit_id));
		
		/* balloon */
		ImageView button_help = (ImageView) findViewById(R.id.button_menu_help);
		button_help.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(final View arg0) {
				showBalloon(true);
				return true;
			}
		});
		// Schedules the automatic tip balloon when tips are enabled; a long press on the help icon
		// shows it again from the first tip.
		start_showBalloon();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		// BG_COLOR must be set here, before the picker can hold -1 and before the title colour is
		// computed below.
		BG_COLOR = Functions.setLayoutBackground(context, layout);
		CELL_BG_COLOR = Pref.getSettingGridColor();
		
		gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
		calendarView = (GridView) findViewById(R.id.calendar);
		
		ImageView actionBar_back = (ImageView) findViewById(R.id.projection_turni_actionbar_back);
		actionBar_back.setOnClickListener(this);
		
		Button button_ok = (Button) findViewById(R.id.button_projection_turni_ok);
		button_ok.setOnClickListener(this);		
		
		Button button_ok_month = (Button) findViewById(R.id.button_projection_turni_ok_month);
		button_ok_month.setOnClickListener(this);
		if (LicenseTools.isDemo()) {
			button_ok_month.setTextColor(getResources().getColor(R.color.demo_text_color));
		}
		
		// Must run before the adapter is built, because fillList resets any shift id that has no
		// colour in these lists.
		setArrayTurni();
		
		String data_da = null;
		String data_a = null;
		// After a recreation the range saved in onSaveInstanceState is restored. On a fresh start
		// both dates are null and are passed to Datebar2x as they are.
		if (savedInstanceState != null) {
			data_da = savedInstanceState.getString("dataDa");
			data_a = savedInstanceState.getString("dataA");
		}
		datebar2x = new Datebar2x(this, this, data_da, data_a);
		datebar2x.setDateTextColor(Color.parseColor(F.getTextColorForPlainView(true)));
		datebar2x.setDatebar2xEventListener(new OnDatebar2xEventListener() {
			public void onDateSet(int res_id, String date) {
			}
		});
		datebar2x.setDateTextColor(Color.parseColor(F.getTextColorForPlainView(true)));
		
		/* shift pickers */
		button_shiftPicker = (Button) findViewById(R.id.projection_actionbar_shift_picker);
		button_shift2Picker = (Button) findViewById(R.id.projection_actionbar_shift2_picker);
		button_shiftPicker.setOnClickListener(this);
		button_shift2Picker.setOnClickListener(this);			
		// The picker always starts off, so the first tap on a cell opens the selector.
		set_shiftPicker(-2, 1);
		
		// The field is static, so without this reset an end marker from an earlier instance would
		// carry over.
		end_of_pattern_id = 0;
		
		if (MyPreferences.checkAnimations(context)) {
			AnimationTools.setAnimationForList(gridLayout);
		}	

		// The adapter constructor queries the pattern rows, so the grid is filled as soon as the
		// adapter is set.
		adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);		

		TextView projection_turni_title = (TextView) findViewById(R.id.projection_turni_title);
		projection_turni_title.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context, 
				BG_COLOR, getResources().getString(R.color.title_color_light), 
				getResources().getString(R.color.title_color_dark), 450, true)));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.projection_turni, menu);
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		// Saves the current range under the keys that onCreate reads back.
		super.onSaveInstanceState(icicle);	
		icicle.putString("dataDa", datebar2x.getDate(1));
		icicle.putString("dataA", datebar2x.getDate(2));
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.projection_actionbar_shift_picker:
				// When the picker is off, either button opens the selector in picker mode for its
				// own column. When the picker is on, either button switches it off, whichever
				// column it was armed for.
				if (current_shiftPicker == -2) {
					start_SelectTurnoActivity(-1, -1, 1);
					break;
				}
				set_shiftPicker(-2, 1);
				break;
			case R.id.projection_actionbar_shift2_picker:
				if (current_shiftPicker == -2) {
					start_SelectTurnoActivity(-1, -1, 2);
					break;
				}				
				set_shiftPicker(-2, 2);
				break;
			case R.id.projection_turni_actionbar_back:
				go_back();
				break;
			case R.id.button_projection_turni_ok_month:
				confirmApplyProjection("month");
				break;
			case R.id.button_projection_turni_ok:
				confirmApplyProjection("normal");
				break;
		}
	}
	
	public void go_back() {
		finish();
	}

	private void setArrayTurni() {
		// Both lists are cleared first, so calling this again replaces their contents instead of
		// appending to them.
		arrayTurniColor.clear();
		arrayTurniId.clear();
	    Uri todoUri = Uri.parse("" + ListProvider.TURNI_CONTENT_URI);
	    String[] projection = new String[] {"_id", "colore"}; 
	    Cursor cursor = getContentResolver().query(todoUri, projection, null , null, null); 
	    // With a null or empty cursor the lists stay empty, and getShiftColor then returns null
	    // for every id.
	    if (cursor != null && cursor.getCount() != 0) {
	    	cursor.moveToFirst();
	    	do {
	    		arrayTurniId.add(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
	    		arrayTurniColor.add(cursor.getString(cursor.getColumnIndexOrThrow("colore")));
	    	}
	    	while (cursor.moveToNext());
	    }
	    if (cursor != null) {
	    	cursor.close();
	    }
	}
	
	/**
	 * Looks up the position of the id in arrayTurniId and returns the colour at the same position,
	 * or null if the id is absent. For example, with ids [4, 7] and colours [red, green], id 7
	 * gives index 1 and so green, while id 9 gives null.
	 */
	private String getShiftColor(int id) {
		String s = null;
		if (arrayTurniId.size() == 0) return s;
		int i = arrayTurniId.indexOf(id);
		if (i >= 0) {
			s = arrayTurniColor.get(i);
		}		
		return s;
	}
	
	private void refreshGridCell() {
		// A fresh adapter runs fillList again, so the grid and the three projection lists both
		// reflect the provider after each write.
		adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String action;
		int turno_id;
		int giorno_id;
		int dest;
		// Only results for SELECT_TURNO_ACTIVITY_ID with action "ok" are handled. The extras keys
		// carry the package-name suffix, the same as the keys written in
		// start_SelectTurnoActivity.
		if (data != null) {
			if (requestCode == MainActivity.SELECT_TURNO_ACTIVITY_ID) {
				action = data.getExtras().getString("action"+this.getPackageName());
				dest = data.getExtras().getInt("destination"+this.getPackageName());
				if (action.equals("ok")) {
					turno_id = data.getExtras().getInt("turno_id"+this.getPackageName());
					giorno_id = data.getExtras().getInt("giorno_id"+this.getPackageName());
					// A giorno_id of -1 comes from a picker-button request, so the chosen shift
					// arms the picker for that column and no cell is written.
					if (giorno_id == -1) {
						set_shiftPicker(turno_id, dest);
						return;
					}
					// A turno_id of 0 saves nothing, but the grid is still reloaded.
					if (turno_id != 0) {
						saveTurno(giorno_id, turno_id, dest);
					}
					refreshGridCell();
					return;
				}
			}
		}
	}
	
	public void start_SelectTurnoActivity(int giorno_num, int giorno_id, int destination) {
		String giorno = "" + giorno_num;
		// The position is stored before launching, because the result does not carry it back and
		// saveTurno needs it to place the end marker.
		current_day_id = giorno_num;
		
		// Any destination below 1 falls back to the first column.
		if (destination < 1) {
			destination = 1;
		}
		
		Intent intent = new Intent(this, SelectTurnoActivity.class);
		intent.putExtra("caller"+this.getPackageName(), MainActivity.PROJECTION_TURNI_ACTIVITY_ID);
		// A giorno_num of -1 is picker mode: the day label becomes the "pick a shift" string and
		// giorno_id is sent as -1.
		if (giorno_num == -1) {
			intent.putExtra("giorno"+this.getPackageName(), getResources().getString(R.string.calendar_pick_a_shift).toString());
			intent.putExtra("giorno_id"+this.getPackageName(), -1);
		} else {
			intent.putExtra("giorno"+this.getPackageName(), giorno);
			intent.putExtra("turno_id"+this.getPackageName(), 0);
			intent.putExtra("giorno_id"+this.getPackageName(), giorno_id);
		}
		intent.putExtra("destination"+this.getPackageName(), destination);
		startActivityForResult(intent, MainActivity.SELECT_TURNO_ACTIVITY_ID);
	}
	

	/**
	 * A turno_id of -2 moves the end marker to current_day_id and writes nothing. Otherwise, for a
	 * positive row id, both columns are written, and a negative turno_id such as -1 is stored as
	 * 0. For example, if a cell holds 5 and 3, choosing shift 8 for dest 2 writes turno_id 5 and
	 * turno2_id 8.
	 */
	private void saveTurno(int giorno_id, int turno_id, int dest) {
		if (turno_id == -2) {
			end_of_pattern_id = current_day_id;
		} else {
			ContentValues values = new ContentValues();
			if (giorno_id > 0) {
				if (turno_id < 0) {
					turno_id = 0;
				}
				if (dest == 1) {
					values.put("turno_id", turno_id);
					// The other column is taken from dati_giorno_selezionato, which the touch
					// listener filled from the same cell. This way the update rewrites both
					// columns without losing the one that was not chosen.
					values.put("turno2_id", dati_giorno_selezionato.turno2_id);
				} else {
					values.put("turno_id", dati_giorno_selezionato.turno_id);
					values.put("turno2_id", (turno_id<0) ? 0 : turno_id);
				}
				Uri todoUri = Uri.parse(ListProvider.TURNI_PROJECTION_CONTENT_URI + "/" + giorno_id);
				getContentResolver().update(todoUri, values, null, null); 				
			}			
		}
	}
	
	/**
	 * Clears only the given column of one pattern row. A row id of 0 or below is ignored.
	 */
	private void resetTurno(int giorno_id, int dest) {
		ContentValues values = new ContentValues();
		if (giorno_id > 0) {
			if (dest == 1) {
				values.put("turno_id", 0);
			} else {
				values.put("turno2_id", 0);
			}
			Uri todoUri = Uri.parse(ListProvider.TURNI_PROJECTION_CONTENT_URI + "/" + giorno_id);
			getContentResolver().update(todoUri, values, null, null); 				
		}
	}


	/* generate projection */
	private class ApplyProjection extends AsyncTask<String, Void, String> {

		/**
		 * These values match the strings that onClick passes to confirmApplyProjection.
		 */
		public static final String MODE_NORMAL = "normal";
		public static final String MODE_MONTH = "month";

		/**
		 * Dates are fixed-width yyyyMMdd digit strings, so String.compareTo orders them by date:
		 * "20240131" sorts before "20240201".
		 */
		SimpleDateFormat formatter_db = new SimpleDateFormat("yyyyMMdd");

		String dateFrom;
		String dateTo;
		

		/**
		 * Counts the days processed, including days cleared in month mode. It is read on the UI
		 * thread in onProgressUpdate.
		 */
		int progressCnt = 0;
		/**
		 * Volatile because the cancel listener sets it on the UI thread while the background loop
		 * reads it.
		 */
		volatile boolean cancelled = false;
		
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the mode string, either MODE_NORMAL or MODE_MONTH.
			applyProjection(params[0]);
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			Toast.makeText(context, getResources().getString(R.string.projection_turni_end_working_text), Toast.LENGTH_SHORT).show();
			// Once the days have been rewritten, LocalAlarmFunctions.prepareForNextAlarm is called
			// before the dialog is closed.
			LocalAlarmFunctions.prepareForNextAlarm(context);			
			progressDialog.dismiss();		
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProjectionTurniActivity.this);
			// The range is read once here on the UI thread; applyProjection works only from these
			// two strings, and month mode moves dateFrom back to the first of its month.
			dateFrom = datebar2x.getDate(1);
			dateTo = datebar2x.getDate(2);
			Date df = null;
			Date dt = null;
			try {
				df = formatter_db.parse(dateFrom);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				dt = formatter_db.parse(dateTo);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The dialog maximum is the day count between the two ends of the range.
			int numero_giorni_totali = DateTimeTools.daysBetween(df, dt);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getResources().getString(R.string.projection_turni_working_text));
			progressDialog.setTitle(getResources().getString(R.string.projection_turni_working_title));
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMax(numero_giorni_totali);
			progressDialog.setProgress(numero_giorni_totali);
			// Cancelling the dialog, for example with the back key, calls cancelWork; the loop
			// stops at its next check, and any days already written stay written.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelWork();
				}
			});
			progressDialog.show();			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			progressDialog.setProgress(progressCnt);
		}
		
		private void cancelWork() {
			Toast.makeText(context, getResources().getString(R.string.projection_turni_working_cancel), Toast.LENGTH_SHORT).show();
			progressCnt = 1000;
			cancelled = true;
		}

	
		/**
		 * Writes the pattern onto the calendar from dateFrom, cycling through the first
		 * getProjectionSize() cells. The first day is always processed, dateTo itself is written
		 * too, and the loop also stops once progressCnt reaches 1000 or cancelWork has run,
		 * which is how cancelWork ends it early.
		 */
		private void applyProjection(String modo) {
			boolean modo_mese = false;
			// Pattern length, cut at the end marker when one is set.
			int num_giorni_loop = getProjectionSize();
			int loop_cont = 0;
			// The current shift set, passed to both insert_giorno and delete_giorno.
			int current_set_turni = MyPreferences.getSettingCurrentSetTurni(context);
	
			if (modo.equals(MODE_MONTH)) {
				modo_mese = true;
			}
			String anno = DateTimeTools.convert_data_format(dateFrom, "yyyyMMdd", "yyy");
			String mese = DateTimeTools.convert_data_format(dateFrom, "yyyyMMdd", "MM");
			String giorno = DateTimeTools.convert_data_format(dateFrom, "yyyyMMdd", "dd");
	
			int pYear = Integer.parseInt(anno);
			int pMonth = Integer.parseInt(mese) - 1;
			int pDay = 0;
	
			String currentDay;
			// Month mode starts from the first of dateFrom's month. For example, 20240315 gives
			// pYear 2024, pMonth 2 and currentDay "20240301".
			if (modo_mese) {
				pDay = 1;
				// pMonth is zero-based, the date string needs the calendar month
				currentDay = "" + (pMonth + 1);
				if (pMonth + 1 < 10) {
					currentDay = "0" + currentDay;
				}
				currentDay = pYear + currentDay + "01";
				dateFrom = currentDay;
			} else {
				pDay = Integer.parseInt(giorno);
				currentDay = dateFrom;
			}
			
			GregorianCalendar curCal = new GregorianCalendar();
			// curCal is kept on the same day as currentDay. GregorianCalendar months are
			// zero-based, so pMonth is passed as it is.
			curCal.set(pYear, pMonth, pDay);
	
			progressCnt = 0;
			
			do {
				progressCnt++;
				// With no pattern rows, every day in the range is deleted.
				if (arrayTurniProjection_TurnoId.size() == 0) {
					delete_giorno(currentDay, current_set_turni);
				} else {
					// A row with at least one positive shift id writes that day. A row with
					// neither deletes it, so empty pattern rows clear calendar days too.
					if (arrayTurniProjection_TurnoId.get(loop_cont) > 0 ||
							arrayTurniProjection_Turno2Id.get(loop_cont) > 0) {
						int turno_id = arrayTurniProjection_TurnoId.get(loop_cont);
						int turno2_id = arrayTurniProjection_Turno2Id.get(loop_cont);
						if (turno_id < 0) turno_id = 0;
						if (turno2_id < 0) turno2_id = 0;
						insert_giorno(currentDay, turno_id, turno2_id, current_set_turni);
					} else {
						delete_giorno(currentDay, current_set_turni);
					}
				}
	
				curCal.add(GregorianCalendar.DATE, 1);
	
				loop_cont++;
				// After the last pattern row the pattern starts again from row 0.
				if (loop_cont >= num_giorni_loop) {
					loop_cont = 0;
					// month mode: clear the remaining days up to the end of the month
					if (modo_mese && curCal.get(GregorianCalendar.DATE) != 1 && currentDay.compareTo(dateTo) < 0) {
						currentDay = formatter_db.format(curCal.getTime()).toString();
						do {
							delete_giorno(currentDay, current_set_turni);
							progressCnt++;
							publishProgress();							
	
							curCal.add(GregorianCalendar.DATE, 1);
							currentDay = formatter_db.format(curCal.getTime()).toString();
						} while (curCal.get(GregorianCalendar.DATE) > 1 && currentDay.compareTo(dateTo) <= 0);						
					}
				}					
				// currentDay is rebuilt from curCal on every pass, so the outer check always tests
				// the next day to write.
				currentDay = formatter_db.format(curCal.getTime()).toString();
				publishProgress();
			} while (currentDay.compareTo(dateTo) <= 0 && progressCnt < 1000 && !cancelled);
		}

		/**
		 * Builds a day record holding the two shifts, with a third shift of 0, id 0 and default
		 * extra fields, and passes it to StoredProcedures.updateRecordGiornoByDay.
		 */
		private void insert_giorno(String currentDay, int turno1_id, int turno2_id, int set_turni_id) {
			LogTools.printLog(tag, "insert_giorno ::: " + currentDay + ", t1=" + turno1_id + " t2=" + turno2_id, 10);
			GiorniData giorno = new GiorniData();
			giorno.giorno = currentDay;
			giorno.turno1_id = turno1_id;
			giorno.turno2_id = turno2_id;
			giorno.turno3_id = 0;
			giorno.set_turni_id = set_turni_id;
			giorno.extraAlarmOn = "off";
			giorno.extraAlarmOra = "00:00";
			giorno.extraNome = "";
			giorno.extraPagaOraria = 0;
			giorno.extraRingtone = "";
			giorno.id = 0;
			giorno.malattiaFlag = 0;
			giorno.minutiPermesso = 0;
			StoredProcedures.updateRecordGiornoByDay(context, giorno);			
		}
		
		private void delete_giorno(String currentDay, int set_turni_id) {
			LogTools.printLog(tag, "insert_giorno ::: " + currentDay + ", set=" + set_turni_id, 10);
 			// The delete is limited to the record for that date and the selection StoredProcedures
 			// builds for the shift set.
 			Uri todoUri = Uri.parse(ListProvider.GIORNI_GIORNO_CONTENT_URI + "/" + currentDay);
			getContentResolver().delete(todoUri, StoredProcedures.getSetTurniSelection(set_turni_id), null);
		}

	}
	
	/**
	 * Returns end_of_pattern_id when it lies between 1 and the row count, and the full row count
	 * otherwise. For example, with 14 rows an end marker of 7 gives 7, while a marker of 20 or 0
	 * gives 14.
	 */
	private int getProjectionSize() {
		int num_giorni = arrayTurniProjectionId.size();
		if (end_of_pattern_id != 0) {
			for (int i=arrayTurniProjectionId.size()-1; i>=0; i--) {
				if (end_of_pattern_id == i+1) {
					num_giorni = i + 1;
					break;
				}
			}
		}
		return num_giorni;
	}

	/**
	 * The confirmation shows the pattern length from getProjectionSize and the range in short
	 * display form. On confirm, ApplyProjection runs with the same mode after a 200 ms delay on a
	 * new Handler.
	 */
	private void confirmApplyProjection (final String mode) {
		String tit, msg, modo;
		int num_giorni;
		String periodo = DateTimeTools.convert_data_format(datebar2x.getDate(1), "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT)
				+ " -> " + DateTimeTools.convert_data_format(datebar2x.getDate(2), "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT);

		num_giorni = getProjectionSize();		
		modo = mode;
		if (modo.equals(ApplyProjection.MODE_NORMAL)) {
			tit = getResources().getString(R.string.projection_turni_dialog_title);
		} else {
			tit = getResources().getString(R.string.projection_turni_dialog_title_month);
		}

		msg = getResources().getString(R.string.projection_turni_dialog_text1) + 
					" " + num_giorni + "\n" +
					getResources().getString(R.string.projection_turni_dialog_text2) + "\n" +
					periodo;
		dialogConfirmApply = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(tit).setMessage(msg)		 
			.setPositiveButton(getResources().getString(R.string.projection_turni_dialog_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {  
						public void run() {
							new ApplyProjection().execute(modo);
						}
					}, 200);					
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), null)		
			.show();
	}

	/**
	 * Holds one item per pattern row, encoded as the string "id-turno1-turno2". The touch listener
	 * set in getView handles cell input.
	 */
	public class GridCellAdapter extends BaseAdapter implements OnClickListener {
		private ViewHolder holder;
		private final Context _context;
		private final List<String> list;

		public GridCellAdapter(Context context, int textViewResourceId) {
			super();
			_context = context;
			list = new ArrayList<String>();
			fillList();
		}

		/**
		 * Fills the adapter items and the activity's three projection lists in one pass, so they
		 * always share the same order and size.
		 */
		private int fillList() {
			arrayTurniProjectionId.clear();
			arrayTurniProjection_TurnoId.clear();
			arrayTurniProjection_Turno2Id.clear();
			Uri todoUri = Uri.parse("" + ListProvider.TURNI_PROJECTION_CONTENT_URI);
			String[] projection = new String[] {"_id", "turno_id", "turno2_id"};  
			// Rows come in ascending _id order, so grid position i is the same pattern row that
			// applyProjection uses at index i.
			Cursor cursor = getContentResolver().query(todoUri, projection, null , null, "turniProjection._id asc"); 
			if (cursor != null && cursor.getCount() != 0) {
				int num_giorni = cursor.getCount();
				cursor.moveToFirst();
				do {
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					int turno1_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
					int turno2_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
					// An id with no colour in the shift lists is set to 0 both in memory and in
					// the provider. This includes 0 itself when no shift has that id.
					if (getShiftColor(turno1_id) == null) {
						turno1_id = 0;
						resetTurno(id, 1);
					}
					if (getShiftColor(turno2_id) == null) {
						turno2_id = 0;
						resetTurno(id, 2);
					}					
					// For example, row 3 with shifts 5 and 0 becomes "3-5-0". The ids are never
					// negative here, because a negative id has no colour and is reset above, so
					// splitting on "-" always yields three parts.
					String turni = "" + id + "-" + turno1_id + "-" + turno2_id;
					list.add(turni);
					arrayTurniProjectionId.add(id);
					arrayTurniProjection_TurnoId.add(turno1_id);
					arrayTurniProjection_Turno2Id.add(turno2_id);
				}
				while (cursor.moveToNext());
				cursor.close();	    	
				// Returns the number of rows read, or 0 when the cursor is null or empty.
				return num_giorni;
			}		
			if (cursor != null) cursor.close();
			return 0;
		}


		@Override
		public int getCount() {
			return list.size();
		}


		@Override
		public String getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onClick(View v) {	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
		    // Recycled views reuse the ViewHolder kept as a tag, and the adapter's holder field is
		    // set to the holder of the cell being bound.
		    if (convertView == null) {
		        LayoutInflater mInflater = (LayoutInflater)_context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		        convertView = mInflater.inflate(R.layout.calendar_day_gridcell, parent, false);
		        holder = new ViewHolder();
		        
		    	holder.gridcell = (Button) convertView.findViewById(R.id.calendar_day_gridcell);				
		    	holder.turno2 = (Button) convertView.findViewById(R.id.calendar_day_turno2_pin);
		        
		        convertView.setTag(R.id.TAG_CALENDAR_LIST_HOLDER_ID, holder);
		    }
		    else { 
		        holder = (ViewHolder) convertView.getTag(R.id.TAG_CALENDAR_LIST_HOLDER_ID);
		    }				
		    
			// Listeners are attached again on each bind, and the touch listener reads the tags set
			// below for this position.
			holder.gridcell.setOnClickListener(this);
			
			holder.gridcell.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {			
					// Acts on ACTION_UP and returns false, so the event goes on to the normal
					// click handling.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						int day = (Integer) v.getTag(R.id.TAG_TURNI_PROJECTION_POSITION_ID);
						int id = (Integer) v.getTag(R.id.TAG_TURNI_PROJECTION_ID);
						dati_giorno_selezionato.turno_id = (Integer) v.getTag(R.id.TAG_TURNI_PROJECTION_TURNO_ID);
						dati_giorno_selezionato.turno2_id = (Integer) v.getTag(R.id.TAG_TURNI_PROJECTION_TURNO2_ID);
						// With the picker armed, the tapped cell is written at once and the grid
						// reloads; a picker value of -1 also requires a positive row id. With the
						// picker off, the selector opens for this cell's first column.
						if (current_shiftPicker > -2) {
							if (current_shiftPicker > -1 || id > 0) {
								saveTurno(id, current_shiftPicker, current_shiftPicker_dest);
								refreshGridCell();
							}
						}	else {
							start_SelectTurnoActivity(day, id, 1);
						}						
					}
					return false;
				}
			});
			
		    String[] day_data = list.get(position).split("-");
		    
		    int proj_id = Integer.parseInt(day_data[0]);
		    int proj_turno_id = Integer.parseInt(day_data[1]);
		    int proj_turno2_id = Integer.parseInt(day_data[2]);
		    
		    
			// The cell at end_of_pattern_id shows "END" instead of its 1-based number.
			if (end_of_pattern_id == ((position+1))) {
				holder.gridcell.setText("END");
			} else {
				holder.gridcell.setText("" + (position + 1));
			}
			// These tags carry the row id, shift ids and colours that both the touch listener and
			// set_gridCell read.
			holder.gridcell.setTag(R.id.TAG_TURNI_PROJECTION_POSITION_ID, position + 1);
			holder.gridcell.setTag(R.id.TAG_TURNI_PROJECTION_ID, proj_id);
			holder.gridcell.setTag(R.id.TAG_TURNI_PROJECTION_TURNO_ID, proj_turno_id);
			holder.gridcell.setTag(R.id.TAG_TURNI_PROJECTION_TURNO2_ID, proj_turno2_id);
			
			String turno_color = "";
			String turno2_color = "";
			// Colours are looked up only for positive ids; 0 keeps the empty string.
			if (proj_turno_id > 0) turno_color = getShiftColor(proj_turno_id);
			if (proj_turno2_id > 0) turno2_color = getShiftColor(proj_turno2_id);
			
			
			ImageView calendar_day_overtime_pin = (ImageView) convertView.findViewById(R.id.calendar_day_overtime_pin);
			calendar_day_overtime_pin.setVisibility(View.INVISIBLE);
			
			holder.gridcell.setTag(R.id.TAG_TURNI_PROJECTION_TURNO_COLOR_ID, turno_color);
			holder.gridcell.setTag(R.id.TAG_TURNI_PROJECTION_TURNO2_COLOR_ID, turno2_color);
			set_gridCell(holder.gridcell);
			// Cells after the end marker fall outside getProjectionSize, so applyProjection never
			// uses them; they get the demo text colour.
			if (end_of_pattern_id > 0 && position+1 > end_of_pattern_id) {
				holder.gridcell.setTextColor(getResources().getColor(R.color.demo_text_color));
			}
			return convertView;
		}

		/**
		 * Rebuilds the cell colours from its tags. The background is CELL_BG_COLOR, or a gradient
		 * from the shift colour when Functions.isLinkedShift accepts the first shift, or the
		 * orphan colour for a positive id that it rejects.
		 */
		public void set_gridCell(View gridview) {
			if (gridview == null) return;
			
			GiorniHolder giorno_data = new GiorniHolder();
			
			giorno_data.turno_id = (Integer) gridview.getTag(R.id.TAG_TURNI_PROJECTION_TURNO_ID);
			giorno_data.turno_color = (String) gridview.getTag(R.id.TAG_TURNI_PROJECTION_TURNO_COLOR_ID);
			giorno_data.turno2_id = (Integer) gridview.getTag(R.id.TAG_TURNI_PROJECTION_TURNO2_ID);
			giorno_data.turno2_color = (String) gridview.getTag(R.id.TAG_TURNI_PROJECTION_TURNO2_COLOR_ID);
			giorno_data.giorno_id = (Integer) gridview.getTag(R.id.TAG_TURNI_PROJECTION_ID);
						
			// background
			int[] colors = F.getIntGradientsFromStrings(CELL_BG_COLOR, CELL_BG_COLOR, true);
			int strokeWidth = STROKE_WIDTH;
			int strokeColor = Color.parseColor(F.getTextColorForPlainView(CELL_BG_COLOR, getResources().getString(R.color.button_shape_calendar_day_color), 
					getResources().getString(R.color.button_shape_calendar_day_color_dark), true));
			
			Button gridcell = (Button) gridview.findViewById(R.id.calendar_day_gridcell);
			if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)) {
				colors = F.getIntGradientsFromStrings(giorno_data.turno_color, getResources().getString(R.color.button_shape_calendar_day_endColor), true);
				gridcell.setTextColor(Color.parseColor(F.getTextColorForPlainView(giorno_data.turno_color, true)));
			} else {
				gridcell.setTextColor(Color.parseColor(F.getTextColorForPlainView(CELL_BG_COLOR, true)));
				if (giorno_data.turno_id > 0) {
					colors = Functions.getOrphanShiftColor();
				}
			}
			
			gridview.setBackgroundResource(R.drawable.calendar_button_selector);
			Functions.setBackgroundGradient(gridview, colors, strokeWidth, strokeColor);
			// set_turno2_background paints holder.turno2, which getView set for this same cell
			// just before this call.
			set_turno2_background(giorno_data, gridcell);		
		}

		/**
		 * The second-shift pin is shown only when turno2 passes Functions.isLinkedShift or is
		 * positive, and otherwise it is hidden.
		 */
		private void set_turno2_background(GiorniHolder giorno_data, Button gridcell) {
			int[] colors;
			int strokeWidth = 4;
			int strokeColor = Color.parseColor("#00000000");
			if (Functions.isLinkedShift(giorno_data.turno2_id, giorno_data.turno2_color)) {
				colors = F.getIntGradientsFromStrings(giorno_data.turno2_color, getResources().getString(R.color.button_shape_calendar_day_endColor), true);
				holder.turno2.setBackgroundResource(R.drawable.calendar_button_selector);
				Functions.setBackgroundGradient(holder.turno2, colors, strokeWidth, strokeColor);
				holder.turno2.setVisibility(View.VISIBLE);
			} else {
				if (giorno_data.turno2_id > 0) {
					colors = Functions.getOrphanShiftColor();
					holder.turno2.setBackgroundResource(R.drawable.calendar_button_selector);
					Functions.setBackgroundGradient(holder.turno2, colors, strokeWidth, strokeColor);
					holder.turno2.setVisibility(View.VISIBLE);
				} else {
					holder.turno2.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	/**
	 * Stores the picker state and repaints both picker buttons; each button's background is set
	 * before its gradient is applied.
	 */
	private void set_shiftPicker(int turno_id, int dest) {
		current_shiftPicker = turno_id;
		current_shiftPicker_dest = dest;

		String strCol;
		int[] colors_trasp = F.getIntGradientsFromStrings("#00000000", "#00000000", true);
		int[] colors;

		// The colour is transparent for -2, the layout background for -1, and the shift's own
		// colour otherwise.
		if (current_shiftPicker == -2) {
			strCol = "#00000000";
		} else {
			if (current_shiftPicker == -1) {
				strCol = BG_COLOR;
			} else {
				strCol = getShiftColor(current_shiftPicker);
			}
		}
		colors = F.getIntGradientsFromStrings(strCol, strCol, true);
		int strokeWidth = 2;
		int strokeColor = Color.parseColor(getResources().getString(R.color.button_shape_calendar_day_color));
		
		button_shiftPicker.setBackgroundResource(R.drawable.calendar_button_selector);
		button_shift2Picker.setBackgroundResource(R.drawable.calendar_button_selector);
		
		// Only the button for the armed column shows the colour; the other, or both when the
		// picker is off, is transparent.
		if (current_shiftPicker == -2) {
			Functions.setBackgroundGradient(button_shiftPicker, colors_trasp, strokeWidth, strokeColor);
			Functions.setBackgroundGradient(button_shift2Picker, colors_trasp, strokeWidth, strokeColor);
		} else {
			if (current_shiftPicker_dest == 1) {
				Functions.setBackgroundGradient(button_shiftPicker, colors, strokeWidth, strokeColor);
				Functions.setBackgroundGradient(button_shift2Picker, colors_trasp, strokeWidth, strokeColor);				
			} else {
				Functions.setBackgroundGradient(button_shiftPicker, colors_trasp, strokeWidth, strokeColor);
				Functions.setBackgroundGradient(button_shift2Picker, colors, strokeWidth, strokeColor);				
			}
		}
	}

	/**
	 * Opens the help screen at the page for this activity.
	 */
	public void start_HelpActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("idx"+this.getPackageName(), HelpActivity.HELP_PROJECTION);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Any open dialogs are dismissed so none stays attached to the paused activity.
		if (dialogDatePicker != null) {
			dialogDatePicker.dismiss();
		}
		if (dialogConfirmApply != null)	{
			dialogConfirmApply.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		
		if (adMob != null) {
			adMob.pause();
		}
		if (balloon != null) {
			balloon.pause();
		}
		// Removes the pending balloon post so the tip does not show after the pause.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		if (adMob != null) {
			adMob.resume();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		/* AdMob */
		if (adMob != null) {
			adMob.destroy();
		}
		/* Balloon */
		if (balloon != null) {
			balloon.destroy();
		}
	}
	
	/**
	 * The ad area is hidden when ads are not supported or when AdMob.adInit returns false.
	 */
	private void adInit(String unit_id) {
		if (!LicenseTools.isAdSupported()) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
			return;
		}
		
		/* AdMob */
		adMob = new AdMob(this, unit_id, this.getResources().getString(R.string.ad_main_test_device), "2");
		if (!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
			/* adView non inizializzata */
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		}
	}
	
	private void start_showBalloon() {
		// Tips are shown only when enabled, after Balloon.TIME_START_BALLOON_SECONDS, on the
		// handler that onPause clears.
		if (MyPreferences.checkTips(context)) {
			if (handler == null) handler = new Handler(); 
			handler.postDelayed(new Runnable() { 
				public void run() { 
					showBalloon(false);
				} 
			}, Balloon.TIME_START_BALLOON_SECONDS); 				
		}
	}
	
	/**
	 * With reset true, the stored balloon state for this screen is cleared first, so the tips run
	 * again from the start.
	 */
	private void showBalloon(boolean reset) {
		if (balloon == null) {
			balloon = new Balloon(this, this);
		}
		
		if (reset) {
			Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_TURNI_PROJECTION_IDS);
		}
		balloon.setAutoSlide(true);
		balloon.showBalloon(Balloon.BALLOON_TURNI_PROJECTION_IDS, 0);
	}

	/**
	 * Holds the views of one grid cell and is stored as a tag on its root view, so recycled cells
	 * skip findViewById; getView fills gridcell and turno2.
	 */
	private static class ViewHolder {
		TextView calendar_day_gridcell_text;
		Button gridcell;
		Button turno2;
		ImageView calendar_day_overtime_pin;
		ImageView calendar_day_shift_icon;
		TextView num_events_per_day;
	}
}
