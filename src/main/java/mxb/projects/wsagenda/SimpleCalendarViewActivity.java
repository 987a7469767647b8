/*
 * Shows a month grid of days with their shifts, notes, overtime and on-call ranges, fills a detail
 * panel for the selected day, and lets the user assign shifts by tapping cells with a "brush".
 * Data is read from the content provider into index-aligned lists by setArrayTurni, setArrayGiorno
 * and setArrayReperibilita. Each rebuild creates a new GridCellAdapter, which replaces
 * calendarGrid and stores a GiorniHolder for each cell in that cell's view tags. Focusing a cell
 * paints it as selected and fills the panel. Every child activity is started for result, and
 * onActivityResult reloads the lists it affects and rebuilds the grid. Month changes arrive from
 * the Datebar through updateDisplayDate.
 */
package mxb.projects.wsagenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import mxb.projects.gcalendarUtils.GCalendarEventItem;
import mxb.projects.gcalendarUtils.GoogleCalendarTools;
import mxb.projects.utils.AdMob;
import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.BitmapTools;
import mxb.projects.utils.CalendarGrid;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.PhotoSaver;
import mxb.projects.views.ColorLabelRelativeLayout;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.Datebar;
import mxb.projects.wsagenda.menubar.Menubar;
import mxb.projects.wsagenda.menubar.OnDatebarEventListener;
import mxb.projects.wsagenda.menubar.OnMenubarEventListener;
import mxb.projects.wsagenda.pref.MyPreferences;
import mxb.projects.wsagenda.services.LocalAlarmFunctions;

/**
 * Implements the activity click listener for the detail panel buttons and the two shift-picker
 * buttons. Grid cell taps are handled separately, by the touch listener that GridCellAdapter
 * installs on each cell.
 */
public class SimpleCalendarViewActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Points at the activity itself, so anonymous listeners and the inner adapter can pass the
	 * activity rather than the application context they are given.
	 */
	private final Context context = this;
	private static final String tag = "SimpleCalendarViewActivity";
	/**
	 * Static, and overwritten in onCreate from preferences before any adapter is built. It is
	 * passed to CalendarGrid to decide the column order, so it must be set before the first
	 * GridCellAdapter is created.
	 */
	private static int START_WITH_DAY = Calendar.SUNDAY;
	
	/**
	 * Created in onCreate before setContentView. Also supplies the cell fill colour, the current
	 * shift set and the visibility flags for the cell icons.
	 */
	private MyPreferences Pref;

	/**
	 * Helper instance used for gradient arrays, contrast text colours and alarm icons. It is
	 * created in onCreate, and every painting method uses it.
	 */
	private Functions F;
	/**
	 * Set by a cell's long-click listener and consumed by the next ACTION_UP on the same cell,
	 * which then opens shift selection instead of the notes. While it is set, a tap does not apply
	 * the brush.
	 */
	private boolean longPressOnCell_IsActive = false;
	/**
	 * On the first ACTION_MOVE of a gesture this becomes true and the start point is stored. Later
	 * moves compare against that point, and every ACTION_UP resets all three values.
	 */
	private boolean dragOnCell_IsActive = false; 
	private float startXPosition = 0, startYPosition = 0;

	/**
	 * Replaced by each GridCellAdapter constructor. setArrayReperibilita reads its start and end
	 * dates, so it must be assigned before that method is first called, which the constructor
	 * ensures.
	 */
	public CalendarGrid calendarGrid;
    
	/**
	 * Input pattern given to DateTimeTools.convert_data_format for the "day-month-year" string
	 * that getView builds for each cell. The converted output is the yyyyMMdd form used in the
	 * tags and in the lists.
	 */
	private static final String FORMAT_DATE_GRIDCELL_TAG = "d-MM-yyy";
	// Data raccolta nelle classi anonime degli Events delle gridview
	private int currentGiornoId;
	/**
	 * The selected day as yyyyMMdd. It is cleared by resetUserSelection when the month changes,
	 * and the detail buttons do nothing while it is null.
	 */
	private String currentDay;

	/**
	 * array_note and array_giorni are kept index-aligned with array_giorni_lista_giorni: index i
	 * in each list describes the same date. setArrayGiorno must add or replace entries in all
	 * three lists together, or getDailyShift will mix data from different days.
	 */
	private ArrayList<NoteData> array_note = new ArrayList<NoteData>();
	private ArrayList<GiorniData> array_giorni = new ArrayList<GiorniData>();
	/**
	 * array_turni and array_turni_lista_id are aligned: the id at index i is
	 * array_turni.get(i).id. This lets getShiftIndex find a shift with indexOf.
	 */
	private ArrayList<TurniData> array_turni = new ArrayList<TurniData>();
	/**
	 * On-call ranges loaded for the dates covered by the current grid, including the cells from
	 * the neighbouring months. getDailyShift scans this list for each cell.
	 */
	private ArrayList<ReperibilitaData> array_reperibilita = new ArrayList<ReperibilitaData>();

	private ArrayList<Integer> array_turni_lista_id = new ArrayList<Integer>();
	private ArrayList<String> array_giorni_lista_giorni = new ArrayList<String>();

	/**
	 * Holds the date shown in the Datebar. The month field below is 1-based while Calendar.MONTH
	 * is 0-based, so the code subtracts one when writing it into the Calendar and adds one when
	 * reading it back.
	 */
	private Calendar _calendar;
	/**
	 * month runs from 1 to 12. Together with year it selects the grid shown by
	 * setGridCellAdapterToDate.
	 */
	private int month, year;
	
    /**
     * Static, and replaced with a new instance on every rebuild rather than updated in place.
     */
    private static GridCellAdapter adapter;
	private GridView calendarView;
	private static LinearLayout gridLayout, button_dettaglio_giorno,
			button_dettaglio_giorno_turno2, calendar_turno_alarm_layout,
			calendar_turno2_alarm_layout;
	private TextView giorno_extraTv;
	TextView numero_noteTv, luogo_e_oraTv;
	// Dati della vista di dettaglio
	TextView t_ora, t_turno, t_ora2, t_turno2;
	ImageView t_sveglia, t_sveglia2, shift_icon, shift_icon2;
	TextView g_nota, g_ora;
	ImageView g_sveglia, button_reperibilita;
	// Thumbnail preview
	ImageView calendar_nota_image_thumbnail;
	/**
	 * Placeholder widths that onCreate replaces with pixel sizes from the dimension resources. The
	 * selected width and the current-day width come from the same resource.
	 */
	private int STROKE_WIDTH = 1;
	private int STROKE_WIDTH_SELECTED = 6;
	private int STROKE_WIDTH_CURRENT_DAY = 6;
	/**
	 * BG_COLOR is returned by Functions.setLayoutBackground and is used for the picker's -1 state
	 * and for label contrast. CELL_BG_COLOR comes from preferences and is the default fill of
	 * every cell.
	 */
	private static String BG_COLOR, CELL_BG_COLOR;
	/**
	 * The GiorniHolder of the last touched or focused day. saveTurno copies the other slot's shift
	 * id from it, then writes the new id back into it, so a second save on the same day keeps both
	 * slots consistent.
	 */
	private GiorniHolder dati_giorno_selezionato = new GiorniHolder();
	private static Button button_shiftPicker, button_shift2Picker;
	/**
	 * current_shiftPicker is -2 when no brush is active, -1 for a brush that clears a slot (saved
	 * as 0), and otherwise the id of the shift to paint. current_shiftPicker_dest selects slot 1
	 * or slot 2.
	 */
	private static int current_shiftPicker, current_shiftPicker_dest;
    /**
     * Read from preferences in onCreate. They decide whether the shift and note icons are drawn
     * inside the cells.
     */
    private boolean showShiftIcon = false, showNoteIcon = false;
	private ColorLabelRelativeLayout button_dettaglio_note;
	/**
	 * Note count of the selected day, recorded in set_gridCell_selected. It is passed to
	 * Limitations.canAddNewNote before the note editor opens.
	 */
	private int demo_currentDay_numero_note;
	
    private Datebar datebar;
    private Menubar menubar;
	
	/**
	 * The cell that most recently gained focus or that matches gridcell_selected. getView requests
	 * focus on it after binding the last position, which triggers the selected painting.
	 */
	public View last_selected_gridcell = null;
	AdMob adMob= null;
	Balloon balloon= null;
	/**
	 * Used only for the delayed tips balloon. onPause removes its pending callbacks.
	 */
	Handler handler= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters in onCreate: the language is set before setContentView, the view fields
		// are bound before the shift picker is painted, and shifts and days are loaded before the
		// adapter builds cells from them.
		super.onCreate(savedInstanceState);
		DisplayTools.setScreenType(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		F = new Functions(this);
		Pref = new MyPreferences(this);
		// Runs before setContentView, so the layout is inflated after the language setting has
		// been applied.
		Pref.setApplicationLanguage();
		setContentView(R.layout.simple_calendar_view);
		
		showShiftIcon = Pref.checkShiftIcon();
        showNoteIcon = Pref.checkNoteIcon();
		
		// Imposta il layout della pagina
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		STROKE_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.button_calendar_day_stroke_width);
		// Chained assignment: the selected cell and the current-day cell share the same wider
		// stroke.
		STROKE_WIDTH_CURRENT_DAY = STROKE_WIDTH_SELECTED = context.getResources().getDimensionPixelSize(R.dimen.button_calendar_day_stroke_width_selected);
		// The colours are static and loaded once, guarded by the colorsLoaded flag, so later
		// instances reuse them.
		if (!CalendarColors.colorsLoaded) CalendarColors.setCalendarColors(context);

		// Paints the page background and returns its colour string, which is kept for contrast
		// decisions and for the picker's -1 state.
		BG_COLOR = Functions.setLayoutBackground(context, layout);
		CELL_BG_COLOR = Pref.getSettingGridColor();

		// Ad...
        adInit(getResources().getString(R.string.ad_calendar_unit_id));
        
		start_showBalloon();
		
		if (DisplayTools.getOrientation(this) == 0) {
		}
		
		menubar = new Menubar(this, this, R.id.menubar_openBtn, 1, 12, true);
		menubar.setMenubarEventListener(new OnMenubarEventListener() {
			@Override
			public void onButtonAction(int button_id) {
				switch (button_id) {
				case Menubar.BUTTON_BACK:
					go_back();
					break;
				case Menubar.BUTTON_HELP:
					start_HelpActivity(null);
					break;
				case Menubar.BUTTON_SETTINGS:
					start_SettingsActivity();
					break;
				case Menubar.BUTTON_REPORT:
					// Controlla le limitazioni in ingresso
					if (Limitations.canAccessToReport(context, true))
						start_ReportTurniActivity();
					break;
				case Menubar.BUTTON_AGENDA:
					start_CalendarActivity(4);
					break;
				case Menubar.BUTTON_LIST_NOTE:
					start_ListNoteActivity(null);
					break;
				case Menubar.BUTTON_ADD_NOTA:
					// currentDay may be null here after a month change, and the note editor then
					// receives a null day.
					start_SetupNoteActivity(currentDay);
					break;
				case Menubar.BUTTON_BALLOON:
					showBalloon(true);
					break;
				case Menubar.BUTTON_SHARE:
					getScreenshotForReport();
					break;
				default:
					break;
				}
			}
		});
		// The menubar's calendar entry is hidden.
		menubar.setButtonVisibility(Menubar.BUTTON_CALENDAR, View.GONE);
		
		calendar_nota_image_thumbnail = (ImageView) findViewById(R.id.calendar_nota_image_thumbnail);
		t_turno = (TextView) findViewById(R.id.calendar_giorno_turno_descrTv);
		t_turno2 = (TextView) findViewById(R.id.calendar_giorno_turno2_descrTv);

		t_ora = (TextView) findViewById(R.id.calendar_giorno_turno_alarmTv);
		t_ora2 = (TextView) findViewById(R.id.calendar_giorno_turno2_alarmTv);

		t_sveglia = (ImageView) findViewById(R.id.calendar_giorno_turno_alarmOnTv);
		t_sveglia2 = (ImageView) findViewById(R.id.calendar_giorno_turno2_alarmOnTv);

		g_ora = (TextView) findViewById(R.id.calendar_giorno_alarmTv);
		g_sveglia = (ImageView) findViewById(R.id.calendar_giorno_alarmOnTv);
		g_nota = (TextView) findViewById(R.id.calendar_giorno_notaTv);
		numero_noteTv = (TextView) findViewById(R.id.calendar_giorno_note_presenti);
		luogo_e_oraTv = (TextView) findViewById(R.id.calendar_giorno_luogo_e_ora);

		shift_icon = (ImageView) findViewById(R.id.turno_shift_icon);
		shift_icon2 = (ImageView) findViewById(R.id.turno2_shift_icon);
		button_dettaglio_giorno = (LinearLayout) findViewById(R.id.button_dettaglio_giorno);
		button_dettaglio_giorno.setOnClickListener(this);
		calendar_turno_alarm_layout = (LinearLayout) findViewById(R.id.calendar_turno_alarm_layout);

		calendar_turno2_alarm_layout = (LinearLayout) findViewById(R.id.calendar_turno2_alarm_layout);
		button_dettaglio_giorno_turno2 = (LinearLayout) findViewById(R.id.button_dettaglio_giorno_turno2);
		// The second-shift detail button only gets a listener when the limitation check allows it;
		// otherwise it is removed from the layout.
		if (Limitations.canAccessToSecondaryShift(context, false))
			button_dettaglio_giorno_turno2.setOnClickListener(this);
		else
			button_dettaglio_giorno_turno2.setVisibility(View.GONE);
		
        button_dettaglio_note = (ColorLabelRelativeLayout) findViewById(R.id.button_dettaglio_note);
        button_dettaglio_note.setLabelHorizontalPadding(1);
        button_dettaglio_note.setLabelVerticalPadding(1);
        button_dettaglio_note.setLabelWidthDpi((int) context.getResources().getDimension(R.dimen.list_note_priority_band_width));
		button_dettaglio_note.setOnClickListener(this);

		LinearLayout button_giorno_extra = (LinearLayout) findViewById(R.id.button_giorno_extra);
		// The overtime button and its divider are hidden together when overtime is not available.
		if (Limitations.canAccessToOvertime(context, false))
			button_giorno_extra.setOnClickListener(this);
		else {
			button_giorno_extra.setVisibility(View.GONE);
			((Button) findViewById(R.id.divider_giorno_extra)).setVisibility(View.GONE);
		}

		button_reperibilita = (ImageView) findViewById(R.id.button_reperibilita);
		if (Limitations.canAccessToReperibilita(context, false))
			button_reperibilita.setOnClickListener(this);
		else
			button_reperibilita.setVisibility(View.GONE);

		// Gradient and stroke for the overtime button. The stroke colour is chosen between a light
		// and a dark resource colour by F.getTextColorForPlainView.
		int[] colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true);
		int strokeColor = Color.parseColor(F.getTextColorForPlainView(
				getResources().getString(R.color.button_shape_calendar_day_color), 
				getResources().getString(R.color.button_shape_calendar_day_color_dark), 
				true));
		
		button_giorno_extra.setBackgroundResource(R.drawable.button_shape_calendar_day_detail_selector);
		Functions.setBackgroundGradient(button_giorno_extra, colors, STROKE_WIDTH, strokeColor);

		giorno_extraTv = (TextView) findViewById(R.id.calendar_giorno_extraTv);

		TextView dom = (TextView) findViewById(R.id.calendar_dom);
		TextView lun = (TextView) findViewById(R.id.calendar_lun);
		TextView mar = (TextView) findViewById(R.id.calendar_mar);
		TextView mer = (TextView) findViewById(R.id.calendar_mer);
		TextView gio = (TextView) findViewById(R.id.calendar_gio);
		TextView ven = (TextView) findViewById(R.id.calendar_ven);
		TextView sab = (TextView) findViewById(R.id.calendar_sab);

		// With a Monday start the header TextViews keep their ids but get shifted labels: the view
		// with id calendar_dom shows Monday and the view with id calendar_sab shows Sunday. The
		// Sunday colour moves to the last column.
		START_WITH_DAY = Pref.getSettingStartWeekWith();
		if (START_WITH_DAY == Calendar.MONDAY) {
			dom.setText(getResources().getString(R.string.calendar_lun));
			lun.setText(getResources().getString(R.string.calendar_mar));
			mar.setText(getResources().getString(R.string.calendar_mer));
			mer.setText(getResources().getString(R.string.calendar_gio));
			gio.setText(getResources().getString(R.string.calendar_ven));
			ven.setText(getResources().getString(R.string.calendar_sab));
			sab.setText(getResources().getString(R.string.calendar_dom));
			dom.setTextColor(Color.parseColor(getResources().getString(R.color.calendar_week_day_text_color))); // Domenica come gli altri
			sab.setTextColor(Color.parseColor(getResources().getString(R.color.calendar_sunday_text_color))); // Ultimo giorno della settimana
		}
		
		// The neutral text colour goes to whichever end column is not Sunday: calendar_dom when
		// the week starts on Monday, calendar_sab otherwise. The Sunday column keeps its own
		// colour in both cases.
		int textColor = Color.parseColor(F.getTextColorForPlainView(true)); 
		if (START_WITH_DAY == Calendar.MONDAY) dom.setTextColor(textColor);
		else sab.setTextColor(textColor);

		lun.setTextColor(textColor);
		mar.setTextColor(textColor);
		mer.setTextColor(textColor);
		gio.setTextColor(textColor);
		ven.setTextColor(textColor);
		
		gridLayout = (LinearLayout) findViewById(R.id.grid_layout);
		// Both lists must be filled before the adapter below is created, because its constructor
		// and getView read them.
		setArrayTurni();
		setArrayGiorno();

		_calendar = Calendar.getInstance(Locale.getDefault());
		// On recreation, month and year come back as saved, and _calendar is set to the saved day
		// with the month converted to 0-based.
		if (savedInstanceState != null) {
			month = savedInstanceState.getInt("month");
			year = savedInstanceState.getInt("year");
			_calendar.set(year, month - 1, savedInstanceState.getInt("day"));
			currentDay = savedInstanceState.getString("currentDay");
		} else {
			// Se la data e' stata passata alla pagina tramite bundle extra, recuperala
			Bundle bundle = getIntent().getExtras();
	    	// A caller can open the screen on a given day by passing a yyyyMMdd string under "day"
	    	// plus the package name. That day becomes both the selection and the Calendar from
	    	// which month and year are derived.
	    	if (bundle != null && bundle.containsKey("day"+getPackageName())) {
	    		currentDay = bundle.getString("day"+getPackageName());
	    		_calendar = DateTimeTools.getDateFromString("yyyyMMdd", currentDay, null);
	    	}

			month = _calendar.get(Calendar.MONTH) + 1;
			year = _calendar.get(Calendar.YEAR);
		}
		
        // The Datebar works with yyyyMMdd strings. Its onDateSet callback is the only path through
        // which the grid changes month.
        String cm = DateFormat.format("yyyyMMdd", _calendar.getTime()).toString();
        datebar = new Datebar(this, this, cm, true, true);
        datebar.setDateFormat(DateTimeTools.FORMAT_DATE_DISPLAY_SHORT_WITH_DAY);
        datebar.setDateTextColor(Color.parseColor(F.getTextColorForPlainView(true)));
        datebar.setDatebarEventListener(new OnDatebarEventListener() {
			@Override
			public void onDateSet(int action, String date_db) {
				// Datebar updates carrying a null date are ignored.
				if (date_db != null) updateDisplayDate(action, date_db);
			}
			@Override
			public void onDateClick(String date_db) { }
			@Override
			public void onDateLongTouch(String date_db) { }
        });

		calendarView = (GridView) findViewById(R.id.calendar);
		
		// I/O Shift picker
		button_shiftPicker = (Button) findViewById(R.id.calendar_actionbar_shift_picker);
		button_shift2Picker = (Button) findViewById(R.id.calendar_actionbar_shift2_picker);
		button_shiftPicker.setOnClickListener(this);
		button_shift2Picker.setOnClickListener(this);
		// Starts with no brush active, aimed at slot 1. Both picker buttons get a transparent
		// fill.
		set_shiftPicker(-2, 1); // Pick a shift
		
		// Anima la lista (se abilitata nelle preferenze)
		if (MyPreferences.checkAnimations(context))
			AnimationTools.setAnimationForList(gridLayout);
		
		// Imposta l'adapter per il mese/anno in esame
		adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		icicle.putInt("month", month);
		icicle.putInt("year", year);
		icicle.putInt("day", _calendar.get(Calendar.DAY_OF_MONTH));
		icicle.putString("currentDay", currentDay);
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open menubar, and only leaves the screen when the menubar is not
		// visible.
		if (menubar.isVisible()) menubar.hideLayout(false);
		else super.onBackPressed();
	}
	
	/**
	 * Imposta l'adapter della gridview in base alle impostazioni di mese ed anno passate
	 * @param month
	 * @param year
	 */
	private void setGridCellAdapterToDate(int month, int year) {
		adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
		_calendar.set(year, month - 1, 1);
        String cm = DateFormat.format("yyyyMMdd", _calendar.getTime()).toString();
		datebar.setDate(cm);
		adapter.notifyDataSetChanged();
		calendarView.setAdapter(adapter);
	}

	/**
	 * Delegates to the Datebar. This class rebuilds the grid in updateDisplayDate, which runs from
	 * the Datebar's onDateSet callback; the drag gesture in getView calls these four methods.
	 */
	public void viewNextMonth() {
		datebar.viewNextMonth();
	}
	public void viewPrevMonth() {
		datebar.viewPrevMonth();
	}
	public void viewNextYear() {
		datebar.viewNextYear();
	}
	public void viewPrevYear() {
		datebar.viewPrevYear();
	}
        
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_reperibilita:
			start_SetupReperibilitaActivity(currentDay);
			break;
		case R.id.button_giorno_extra:
			start_SetupOvertimeActivity(currentDay);
			break;
		case R.id.button_dettaglio_giorno:
			if (currentDay != null) {
				// "0" is sent when the overtime label still shows its placeholder. Any other text,
				// a holiday name included, sends "1", which onActivityResult passes on as
				// saveTurno's dontDelete flag.
				if (giorno_extraTv.getText().toString().equals(v.getResources().getString(R.string.calendar_click_insert_extra)))
					start_SelectTurnoActivity(currentDay, "0", 1);
				else
					start_SelectTurnoActivity(currentDay, "1", 1);
			}
			break;
		case R.id.button_dettaglio_giorno_turno2:
			if (currentDay != null) {
				if (giorno_extraTv.getText().toString().equals(v.getResources().getString(R.string.calendar_click_insert_extra)))
					start_SelectTurnoActivity(currentDay, "0", 2);
				else
					start_SelectTurnoActivity(currentDay, "1", 2);
			}
			break;
		// While no brush is active, a picker tap opens shift selection in picker mode for that
		// slot. While a brush is active, a tap on either picker turns it off.
		case R.id.calendar_actionbar_shift2_picker:
			if (current_shiftPicker == -2)
				start_SelectTurnoActivity(null, null, 2);
			else
				set_shiftPicker(-2, 2);
			break;
		case R.id.calendar_actionbar_shift_picker:
			if (current_shiftPicker == -2)
				start_SelectTurnoActivity(null, null, 1);
			else
				set_shiftPicker(-2, 1);
			break;
		case R.id.button_dettaglio_note:
			if (currentDay != null) {
				// A local view with the same id as the numero_noteTv field.
				TextView numero_noteTv = (TextView) findViewById(R.id.calendar_giorno_note_presenti);
				// Opens the note editor only when the label reads calendar_click_insert_nota,
				// otherwise the day's note list.
				if (numero_noteTv.getText().toString().equals(v.getResources().getString(R.string.calendar_click_insert_nota)))
					start_SetupNoteActivity(currentDay);
				else
					start_ListNoteActivity(currentDay);
			}
			break;
		}
	}

	/**
	 * Only clears the selection; the Datebar keeps its date.
	 */
	private void resetUserSelection() {
		currentDay = null;
	}

	/**
	 * Keeps the Datebar in step with the grid selection.
	 */
	private void setUserSelection(String data_yyyymmdd) {
		currentDay = data_yyyymmdd;
		datebar.setDate(data_yyyymmdd);
	}
	
    @Override 
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_calendar_view, menu);
        // The report entry is removed when access is denied; the false argument is passed to the
        // limitation check here and true is passed when the action runs.
        if (!Limitations.canAccessToReport(context, false)) menu.removeItem(R.id.action_calendar_report);
        return true;
    }
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {
        case R.id.action_shot_and_share:
			getScreenshotForReport();
        	break;
        case R.id.action_calendar_report:
			if (Limitations.canAccessToReport(context, true)) start_ReportTurniActivity();
        	break;
        case R.id.action_calendar_note:
    		start_ListNoteActivity(null);
        	break;
        case R.id.action_calendar_settings:
    		start_SettingsActivity();
        	break;
        case R.id.action_calendar_turni:
    		start_ListTurniActivity();
        	break;
        case R.id.action_calendar_back:
        	go_back();
        	break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After these screens, shifts and days are reloaded and the grid rebuilt, whatever the
		// result code.
		if (requestCode == MainActivity.LIST_TURNI_ACTIVITY_ID ||
				requestCode == MainActivity.SETTINGS_ACTIVITY_ID ||
				requestCode == MainActivity.LIST_GIORNI_ACTIVITY_ID) {
			// Finita creazione/modifica turno
			setArrayTurni();
			setArrayGiorno();
			setGridCellAdapterToDate(month, year);
		}
		else if (requestCode == MainActivity.SETUP_REPERIBILITA_ACTIVITY_ID) {
			if (resultCode==Activity.RESULT_OK) {
				setArrayReperibilita();
				setGridCellAdapterToDate(month, year);
			}
		}
		else if (data!=null) {
			// Pulizia post editing della nota
			if (requestCode == MainActivity.SETUP_NOTE_ACTIVITY_ID &&
					data.getExtras().getString("action"+getPackageName()).equals("ok")) {
				setArrayGiorno();
				setGridCellAdapterToDate(month, year);
			}
			// Impostazione turno da bundle...
			if (requestCode == MainActivity.SELECT_TURNO_ACTIVITY_ID &&
					data.getExtras().getString("action"+getPackageName()).equals("ok")) {
				// The result carries the chosen shift, the day row id, the slot and the extra_data
				// sent by start_SelectTurnoActivity. This branch is reached from picker mode and
				// from day editing alike.
				int turno_id = data.getExtras().getInt("turno_id"+getPackageName());
				int giorno_id = data.getExtras().getInt("giorno_id"+getPackageName());
				String extraData = data.getExtras().getString("extra_data"+getPackageName());
				int pickerDest = data.getExtras().getInt("destination"+getPackageName());
				// Picker mode only arms the brush; it returns without reloading anything because
				// no data changed.
				if (extraData.equals("shiftPicker")) {
					set_shiftPicker(turno_id, pickerDest);
					return;
				}
				else {
					// A shift id of 0 saves nothing, but the lists are still reloaded and the grid
					// rebuilt. "1" keeps the day row even when the shift is cleared.
					if (turno_id != 0) saveTurno(giorno_id, turno_id, pickerDest, extraData.equals("1"));
					setArrayTurni();
					setArrayGiorno();
					setGridCellAdapterToDate(month, year);
				}
			}
			// The overtime screen signals changes with RESULT_OK, after which the days are
			// reloaded.
			if (requestCode == MainActivity.SETUP_OVERTIME_ACTIVITY_ID && resultCode==Activity.RESULT_OK) {
				setArrayGiorno();
				setGridCellAdapterToDate(month, year);
			}
		}
	}
	
	/**
	 * Stores the brush state and repaints both picker buttons: both are transparent for -2,
	 * otherwise the target slot's button is filled. The fill is BG_COLOR for -1 or the shift
	 * colour for an id; for example set_shiftPicker(5, 2) fills button_shift2Picker with the
	 * colour of shift 5 and leaves button_shiftPicker transparent.
	 */
	private void set_shiftPicker(int turno_id, int dest) {
		current_shiftPicker = turno_id; // ...mantengo memoria della situazione attuale
		current_shiftPicker_dest = dest;
		int[] colors_trasp = F.getIntGradientsFromStrings("#00000000", "#00000000", true);
		String strCol;
		if (current_shiftPicker == -2)
			strCol = "#00000000";
		else if (current_shiftPicker == -1)
			strCol = BG_COLOR;
		else
			strCol = getShiftColor(current_shiftPicker);
		int[] colors = F.getIntGradientsFromStrings(strCol, strCol, true);
		int strokeWidth = 2;
		int strokeColor = CalendarColors.DAY_STROKE_COLOR_INT;
		// Tieni traccia del turno selezionato per l'applicazione al pennello
		button_shiftPicker.setBackgroundResource(R.drawable.calendar_button_selector);
		button_shift2Picker.setBackgroundResource(R.drawable.calendar_button_selector);

		if (current_shiftPicker==-2) {
			Functions.setBackgroundGradient(button_shiftPicker, colors_trasp, strokeWidth, strokeColor);
			Functions.setBackgroundGradient(button_shift2Picker, colors_trasp, strokeWidth, strokeColor);
		}
		else {
			// Any destination other than 1 is treated as slot 2.
			if (current_shiftPicker_dest==1) {
				Functions.setBackgroundGradient(button_shiftPicker, colors, strokeWidth, strokeColor);
				Functions.setBackgroundGradient(button_shift2Picker, colors_trasp, strokeWidth, strokeColor);
			}
			else {
				Functions.setBackgroundGradient(button_shiftPicker, colors_trasp, strokeWidth, strokeColor);
				Functions.setBackgroundGradient(button_shift2Picker, colors, strokeWidth, strokeColor);
			}
		}
	}
	
	/**
	 * Salva il turno del giorno corrente
	 * @param giorno_id (<= 0 se il giorno non esiste ancora)
	 * @param turno_id (incluso -1)
	 * @param dest (1=turno1;2=turno2)
	 * @param dontDelete
	 */
	private void saveTurno(int giorno_id, int turno_id, int dest, boolean dontDelete) {
		int set_turni_corrente = Pref.getSettingCurrentSetTurni();
		ContentValues values = new ContentValues();
		values.put("giorno", currentDay);
		values.put("set_turni_id", set_turni_corrente);

		if (dest == 1) {
			// Negative ids, such as the -1 clear brush, are stored as 0 in the database.
			values.put("turno_id", (turno_id<0 ? 0 : turno_id));
			values.put("turno2_id", dati_giorno_selezionato.turno2_id);
		}
		else {
			values.put("turno_id", dati_giorno_selezionato.turno_id);
			values.put("turno2_id", (turno_id<0 ? 0 : turno_id));
		}

		// Clearing one slot while the other still holds a shift turns the delete into an update.
		// For example, giorno_id 12, dest 1, turno_id -1 and turno2_id 4 store turno_id 0 with
		// turno2_id 4 and keep the row.
		if (!dontDelete && giorno_id>0 && turno_id<=0 && 
				(dest==1 && dati_giorno_selezionato.turno2_id>0 ||
						dest==2 && dati_giorno_selezionato.turno_id>0)) {
			dontDelete = true;
		}

		int id = giorno_id;
		Uri todoUri = Uri.parse(ListProvider.GIORNI_CONTENT_URI+"/"+giorno_id);
		if (giorno_id<=0) id = Integer.parseInt(getContentResolver().insert(ListProvider.GIORNI_CONTENT_URI, values).getLastPathSegment().toString());
		else if (turno_id<=0 && !dontDelete)
			getContentResolver().delete(todoUri, StoredProcedures.getSetTurniSelection(this), null);
		else getContentResolver().update(todoUri, values, StoredProcedures.getSetTurniSelection(this), null);
		
		// Aggiorna il current in memoria per fare un altro salvataggio in altro dest sullo stesso giorno
		if (dest == 1) dati_giorno_selezionato.turno_id = turno_id;
		else dati_giorno_selezionato.turno2_id = turno_id;
		
        // Imposta l'evento
        if (GoogleCalendarTools.googleCalendarIsEnabled(this, GoogleCalendarTools.SYNC_SHIFTS)) {
        	if (turno_id<=0)
        		GoogleCalendarTools.deleteEventShift(context, id, dest==1 ? GCalendarEventItem.TYPE_SHIFT1 : GCalendarEventItem.TYPE_SHIFT2);
        	else {
        		GiorniData giorno = new GiorniData();
        		giorno.id = id;
        		giorno.event_type = dest==1 ? GCalendarEventItem.TYPE_SHIFT1 : GCalendarEventItem.TYPE_SHIFT2;
        		if (dest==1) giorno.turno1_id = turno_id; 
        		else giorno.turno2_id = turno_id;
        		giorno.giorno = currentDay;
        		
        		int err = GoogleCalendarTools.insertEventShift(this, giorno);
        		if (err <= GoogleCalendarTools.ERROR_GENERIC) {
        			GoogleCalendarTools.displayError(this, err);
        		}
        	}
        }
	}

	// Nuova Nota
	public void start_SetupNoteActivity(String giorno) {
    	// The Limitations check receives the selected day's note count. The editor opens with id 0
    	// and the given day.
    	if (Limitations.canAddNewNote(context, true, demo_currentDay_numero_note)) {
			Intent intent = new Intent(this, SetupNoteActivity.class);
			intent.putExtra("data_sel"+getPackageName(), giorno); 
			intent.putExtra("id"+getPackageName(), 0);
			startActivityForResult(intent, MainActivity.SETUP_NOTE_ACTIVITY_ID);
    	}
	}
	// Seleziona Turno
	public void start_SelectTurnoActivity(String giorno, String extraData, int destination) {
		// Destinations below 1 are raised to 1.
		if (destination<1) destination=1;
		
		Intent intent = new Intent(this, SelectTurnoActivity.class);
		// A null day means picker mode: the prompt string is sent as the day, with giorno_id -1
		// and extra_data "shiftPicker". onActivityResult looks for that extra_data value to route
		// the result to set_shiftPicker.
		if (giorno==null) {
			// Usato per il selettore turni
			intent.putExtra("giorno"+getPackageName(), getResources().getString(R.string.calendar_pick_a_shift).toString());
			intent.putExtra("giorno_id"+getPackageName(), -1);
			intent.putExtra("extra_data"+getPackageName(), "shiftPicker");
		}
		else {
			intent.putExtra("giorno"+getPackageName(), giorno);
			intent.putExtra("giorno_id"+getPackageName(), currentGiornoId);
			intent.putExtra("extra_data"+getPackageName(), extraData);
		}
		intent.putExtra("destination"+getPackageName(), destination);
		intent.putExtra("caller"+getPackageName(), MainActivity.CALENDAR_ACTIVITY_ID);

		startActivityForResult(intent, MainActivity.SELECT_TURNO_ACTIVITY_ID);
	}
	// Extra
	public void start_SetupOvertimeActivity(String giorno) {
		// Nothing is started when no day is selected.
		Intent intent = new Intent(this, SetupOvertimeActivity.class);
		if (giorno!=null) {
			intent.putExtra("giorno"+getPackageName(), giorno);
			intent.putExtra("giorno_id"+getPackageName(), currentGiornoId);
			startActivityForResult(intent, MainActivity.SETUP_OVERTIME_ACTIVITY_ID);
		}
	}
	// Reperibilita
	public void start_SetupReperibilitaActivity(String giorno) {
		Intent intent = new Intent(this, SetupReperibilitaActivity.class);
		if (giorno != null) {
			intent.putExtra("giorno"+getPackageName(), giorno);
			startActivityForResult(intent, MainActivity.SETUP_REPERIBILITA_ACTIVITY_ID);
		}
	}
	// Gestione Turni
	public void start_ListTurniActivity() {
		Intent intent = new Intent(this, ListTurniActivity.class);
		startActivityForResult(intent, MainActivity.LIST_TURNI_ACTIVITY_ID);
	}
	// Report
	public void start_ReportTurniActivity() {
		Intent intent = new Intent(this, ReportTurniActivity.class);
		intent.putExtra("caller"+getPackageName(), MainActivity.CALENDAR_ACTIVITY_ID);
		startActivityForResult(intent, MainActivity.REPORT_TURNI_ACTIVITY_ID);
	}
	// Lista note
	public void start_ListNoteActivity(String day) {
		// Passes the day as given, null included when opened from the menu, to the notes list.
		Intent intent = new Intent(this, ListGiorniActivity.class);
		intent.putExtra("caller"+getPackageName(), MainActivity.CALENDAR_ACTIVITY_ID);
		intent.putExtra("data"+getPackageName(), day);
		startActivityForResult(intent, MainActivity.LIST_GIORNI_ACTIVITY_ID);
	}
	// Impostazioni
	public void start_SettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, MainActivity.SETTINGS_ACTIVITY_ID);
	}	

	/**
	 * Rebuilds the shifts and their id list. If the stored procedure returns null, array_turni
	 * stays null and the id list stays empty, so getShiftIndex returns -1 without reading
	 * array_turni.
	 */
	private void setArrayTurni() {
		if (array_turni != null) array_turni.clear();
		array_turni_lista_id.clear();
		array_turni = StoredProcedures.getTurniData(context, ListProvider.TURNI_CONTENT_URI);
		if (array_turni != null) {
			for (int i=0; i<array_turni.size(); i++)
				array_turni_lista_id.add(array_turni.get(i).id);
		}
	}
	
	/***
	 * Imposta l'array che conterra' i giorni del database
	 */
	public void setArrayGiorno() {
		array_giorni_lista_giorni.clear();
		array_giorni.clear();
		array_giorni = StoredProcedures.getCalendarData(context, ListProvider.GIORNI_CONTENT_URI, 
				"giorni.giorno asc", null);
		// A null result becomes an empty list, so later size and index calls stay valid.
		if (array_giorni == null) array_giorni = new ArrayList<GiorniData>();

		array_note.clear();
		for (int i=0; i<array_giorni.size(); i++) {
			array_note.add(new NoteData());
			array_giorni_lista_giorni.add(array_giorni.get(i).giorno);
		}
		// Ora riempi gli allarmi relativi alle note
		Uri todoUri = Uri.parse(""+ListProvider.NOTE_GROUPED_CONTENT_URI);
		Cursor cursor = getContentResolver().query(todoUri, null, null, null, null);
		if (!DatabaseTools.isCursorEmpty(cursor)) {
			
			cursor.moveToFirst();
			do {
				String day_nota = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
				
				int idx = getDayIndex(day_nota);
				
				String nota = cursor.getString(cursor.getColumnIndexOrThrow("nota"));
				String ora = cursor.getString(cursor.getColumnIndexOrThrow("nota_ora"));
				String sveglia = cursor.getString(cursor.getColumnIndexOrThrow("nota_alarm_on"));
				String image_path = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
				// Missing columns get defaults: an empty image path and note text, "00:00" for the
				// time and "off" for the alarm.
				if (image_path == null) image_path = "";
				if (nota == null) nota = "";
				if (ora == null) ora = "00:00";
				if (sveglia == null) sveglia = "off";
				
		    	String luogo = cursor.getString(cursor.getColumnIndex("luogo"));
		    	String oraDa = cursor.getString(cursor.getColumnIndex("ora_da"));
		    	String oraA = cursor.getString(cursor.getColumnIndex("ora_a"));
		    	int id_priority = cursor.getInt(cursor.getColumnIndex("id_priorita"));
		    	
				// The placeholder day has id -1 and shift ids -1, so getShiftIndex finds no shift
				// for it and saveTurno treats it as a day with no row.
				if (idx<0) { // nota che non ha alcun turno ma esiste in db
					NoteData nd = new NoteData();
					nd.giorno = day_nota;
					nd.nota = nota;
					nd.alarmOra = ora;
					nd.alarmOn = sveglia;
					nd.luogo = luogo;
					nd.oraA = oraA;
					nd.oraDa = oraDa;
					nd.priority_id = id_priority;
		    		nd.luogo_e_ora = nd.setField_luogo_e_ora(
		    				getResources().getString(R.string.dalle),
		    				getResources().getString(R.string.alle));
		    		nd.imageUrl = image_path;
					array_note.add(nd);
					
					GiorniData gd = new GiorniData();
					gd.giorno = day_nota;
					gd.turno1_id = -1;
					gd.turno2_id = -1;
					gd.id = -1;
					gd.extraOraDa =" ";
					gd.extraOraA = " ";
					gd.extraNome = " ";
					// numero_note comes from the grouped row and is what the cell badge and the
					// detail panel show.
					gd.numero_note = cursor.getInt(cursor.getColumnIndexOrThrow("numero_note"));
					array_giorni.add(gd);
					array_giorni_lista_giorni.add(day_nota);
				}
				else {
					// For an existing day only the note count changes in the GiorniData; the
					// NoteData already at that index is filled in.
					GiorniData gd = array_giorni.get(idx);
					gd.numero_note = cursor.getInt(cursor.getColumnIndexOrThrow("numero_note"));
					array_giorni.set(idx, gd);
					
					NoteData nd = array_note.get(idx);
					nd.nota = nota;
					nd.alarmOra = ora;
					nd.alarmOn = sveglia;
					nd.luogo = luogo;
					nd.oraA = oraA;
					nd.oraDa = oraDa;
					nd.luogo_e_ora = nd.setField_luogo_e_ora(
				    				getResources().getString(R.string.dalle),
				    				getResources().getString(R.string.alle));
					nd.imageUrl = image_path;
					nd.priority_id = id_priority;
		    		array_note.set(idx, nd);
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
	}
	
	/**
	 * Loads the on-call ranges for the current shift set between the grid's first and last
	 * displayed dates. When the grid has no start date, the previous list is kept.
	 */
	private void setArrayReperibilita() {
		if (calendarGrid.getGridStartDate()!=null)
			array_reperibilita = StoredProcedures.getReperibilita(context, 
					Pref.getSettingCurrentSetTurni(),
					0, 
					this.calendarGrid.getGridStartDate(),
					this.calendarGrid.getGridEndDate());
	}
	
	// Funzioni di servizio
	private int getShiftIndex(int id) {
		return (array_turni_lista_id.size()==0 ? -1 : array_turni_lista_id.indexOf(id));
	}
	private int getDayIndex(String giorno) {
		return (array_giorni_lista_giorni.size()==0 ? -1 : array_giorni_lista_giorni.indexOf(giorno));
	}
	
	/**
	 * Returns null for an unknown id.
	 */
	public String getShiftColor(int id) {
		int idx = -1;
		idx = getShiftIndex(id);
		return (idx < 0 ? null : array_turni.get(idx).colore);
	}

    /**
     * Resets the detail panel to its placeholders. onClick compares the note and overtime labels
     * against these exact strings to choose between creating and editing, so the texts set here
     * and in onClick must stay the same resource.
     */
    public void clear_details_fields() {
		F.set_alarm_view(t_sveglia,"off");
		F.set_alarm_view(t_sveglia, "off");
		F.set_alarm_view(t_sveglia2, "off");
		F.set_alarm_view(g_sveglia, "off");
		t_turno.setText(getResources().getString(R.string.calendar_click_insert_turno));
		t_turno2.setText(getResources().getString(R.string.calendar_click_insert_turno2));

		t_ora.setText("");
		t_ora2.setText("");
		g_ora.setText("");
		g_nota.setText("");
		luogo_e_oraTv.setText("");
		luogo_e_oraTv.setVisibility(View.GONE);

		numero_noteTv.setText(getResources().getString(R.string.calendar_click_insert_nota));
		giorno_extraTv.setText(getResources().getString(R.string.calendar_click_insert_extra));
        
		// A fully transparent colour hides the priority band.
		button_dettaglio_note.drawLeft(Color.parseColor("#00FFFFFF"));
		calendar_nota_image_thumbnail.setVisibility(View.GONE);
        
		int text_color_neutro = F.getTextColorForPlainView(
				CalendarColors.MONTH_TEXT_COLOR_INT,
				CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT, true);
		giorno_extraTv.setTextColor(text_color_neutro);
		numero_noteTv.setTextColor(CalendarColors.NO_NOTE_TEXT_COLOR_INT);
		t_turno.setTextColor(text_color_neutro);
		t_turno2.setTextColor(text_color_neutro);
    }
    
    /**
     * Reloads everything 200 ms after the call, through a Handler created here rather than the
     * activity's field.
     */
    private void refreshView() {
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					_refreshView(true);
				}
			}, 200);
    }
	
    /**
     * With reloadArrays false only the grid is rebuilt, which is enough for a month change because
     * the lists hold every stored day rather than one month.
     */
    private void _refreshView(boolean reloadArrays) {
    	if (reloadArrays) {
    		setArrayTurni();
    		setArrayGiorno();
    	}
		setGridCellAdapterToDate(month, year);
    }
    
    public void go_back() {
    	finish();
	}
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    /**
     * Reloads shifts and days on every restart, so changes made elsewhere appear. Results handled
     * in onActivityResult lead to a second rebuild.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // Solo se sto tornando da un'attivita' precedente
        _refreshView(true);
    }
  
	@Override
    public void onStop() {
        super.onStop();
    }
  
    /**
     * Pauses the helpers, drops the pending balloon callback and closes the menubar.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (datebar != null) datebar.pause();
        if (adMob!=null) adMob.pause();
        if (balloon!=null) balloon.pause();
        if (handler!=null) handler.removeCallbacksAndMessages(null);
        if (menubar!=null) menubar.hideLayout(true);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (adMob!=null) adMob.resume();
    }
    
    /**
     * Alarms are recomputed before super.onDestroy, so edits made on this screen are reflected in
     * the next scheduled alarm.
     */
    @Override
    public void onDestroy() {
    	// Riallinea tutti gli allarmi
    	LocalAlarmFunctions.prepareForNextAlarm(this);
    	
        super.onDestroy();
        if (adMob!=null) adMob.destroy();
        if (balloon!=null) balloon.destroy();
    }
    
    /**
     * The ad area is hidden when ads are not supported or when AdMob initialisation reports
     * failure.
     */
    private void adInit(String unit_id) {
        if (!LicenseTools.isAdSupported()) {
        	RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
       		adLayout.setVisibility(View.GONE);
        }
        else {
	        adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), "2");
	        if (!adMob.adInit(this, (RelativeLayout)findViewById(R.id.ad_layout))) {
        		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
           		adLayout.setVisibility(View.GONE);
	        }
        }
    }
    
    /**
     * The tips balloon is scheduled on the field handler only when tips are enabled, so onPause
     * can cancel it.
     */
    private void start_showBalloon() {
    	if (MyPreferences.checkTips(context)) {
	    	if (handler==null) handler = new Handler();
	        handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						showBalloon(false);
					}
				}, Balloon.TIME_START_BALLOON_SECONDS);
    	}
    }
    
    /**
     * Created lazily. When reset is true, as from the menubar button, the stored balloon progress
     * is reset first so the tips start again from index 0.
     */
    private void showBalloon(boolean reset) {
    	if (balloon==null) balloon = new Balloon(this, this);
    	if (reset) Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_CALENDAR_IDS);
    	balloon.setAutoSlide(true);
    	balloon.showBalloon(Balloon.BALLOON_CALENDAR_IDS, 0);
    }
    
    /**
     * The indexes used here read the year from element 0 and the month from element 1 of the split
     * date. For "20240315" this gives year 2024 and month 3, and the day is dropped.
     */
    private void updateDisplayDate(int action, String date_db) {
		// ...da qui solo per mese e anno
		int date_split[] = DateTimeTools.splitDate("yyyyMMdd", date_db);
		month = date_split[1];
		year = date_split[0];

		// Anima il cambiamento
		int animation_direction = 13;
		// Maps the Datebar action to an animation code: 0 gives 13, 1 and 3 give 10, 2 and 4 give
		// 11, and any other action keeps 13.
		switch (action) {
		case 0:
			animation_direction = 13;
			break;
		case 1:
		case 3:
			animation_direction = 10;
			break;
		case 2:
		case 4:
			animation_direction = 11;
			break;
		}
		
		// Resetta
		resetUserSelection();
		if (MyPreferences.checkAnimations(context))
			AnimationTools.setAnimationForLayout(gridLayout, animation_direction);
		_refreshView(false);
    }
	
	// Standard RedirectCalendarActivity dalle actionbar
	public void start_CalendarActivity(int calendarType) {
		// Opens the requested calendar view and then closes this screen.
		Functions.start_CalendarActivity(this, MainActivity.CALENDAR_ACTIVITY_ID, null, calendarType);
		go_back();
	}
	
	public void start_HelpActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("idx"+getPackageName(), HelpActivity.HELP_CALENDAR);
		startActivity(intent);
	}
	
	private void getScreenshotForReport() { 
		// Sharing the screenshot is gated by the same access check as the report.
		if (Limitations.canAccessToReport(context, true)) {
			Functions.getScreenshotForReport(this, MainActivity.CALENDAR_ACTIVITY_ID, 1, null, null, null);
		}
	}
	
	// **********************************************************************************
	/**
	 * ADAPTER PER LA GRIDVIEW DEL CALENDARIO
	 */
	public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
		private static final int DAY_OFFSET = 1;
		private final Context context;
		/**
		 * Holds the ViewHolder of the cell bound most recently in getView. set_gridCell and
		 * set_turno2_background read this field, so they paint correctly only when called for the
		 * cell that getView is binding.
		 */
		private ViewHolder holder;
		private String gridcell_selected = null;
		/**
		 * The highest position bound so far. getView skips positions below it, and each new
		 * adapter starts again from 0.
		 */
		private int last_position = 0;

		public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
			this.context = context;

			calendarGrid = new CalendarGrid(context, 1, month, year, START_WITH_DAY);
			clear_details_fields();
			setArrayReperibilita(); // la gridCell da un elenco di dati
			
			// The current selection survives a rebuild; without one, the grid's current date is
			// selected.
			if (currentDay!=null) gridcell_selected = currentDay;
			else gridcell_selected = calendarGrid.getCurrentDateDatabase();
		}

		@Override
		public String getItem(int position) {
			return calendarGrid.getTagString(position);
		}

		@Override
		public int getCount() {
			return calendarGrid.size();
		}

		// Helper anonimo
		public GiorniHolder getGridViewTags(View gridview) {
			GiorniHolder giorno = new GiorniHolder();
			giorno = (GiorniHolder) gridview.getTag(R.id.TAG_CALENDAR_GIORNO_HOLDER_ID);
			return giorno;
		}

		/**
		 * Converts the cell's date, resolves its day data and stores it plus selected fields as
		 * view tags. The touch, long-click and focus listeners and the pin logic read these tags
		 * instead of the lists. A date with no row still gets its own date in data.
		 */
		public GiorniHolder setGridViewTags(View gridview, String data, String colorKind) {
			//Tag Holder giorno:
			String giorno = DateTimeTools.convert_data_format(data, FORMAT_DATE_GRIDCELL_TAG, "yyyyMMdd");
			GiorniHolder thisDay = getDailyShift(giorno);
			if (thisDay.data == null) thisDay.data = giorno;
			gridview.setTag(R.id.TAG_CALENDAR_GIORNO_HOLDER_ID, thisDay);
			//Tag del giorno in _yyyymmdd...
			gridview.setTag(R.id.TAG_CALENDAR_DATA_ID, giorno);
			//Tag del colore base della cella
			gridview.setTag(R.id.TAG_CALENDAR_COLOR_KIND_ID, colorKind);
			gridview.setTag(R.id.TAG_CALENDAR_EXTRA_ORA_DA_ID, thisDay.extra_ora_da);
			gridview.setTag(R.id.TAG_CALENDAR_EXTRA_ORA_A_ID, thisDay.extra_ora_a);
			gridview.setTag(R.id.TAG_CALENDAR_MINUTI_PERMESSO_ID, thisDay.minutiPermesso);
			gridview.setTag(R.id.TAG_CALENDAR_NUMERO_NOTE_ID, thisDay.numero_note);
			gridview.setTag(R.id.TAG_CALENDAR_EXTRA_NOME_ID, thisDay.extra_nome);
			gridview.setTag(R.id.TAG_CALENDAR_TURNO_ID, thisDay.turno_id);
			gridview.setTag(R.id.TAG_CALENDAR_TURNO2_ID, thisDay.turno2_id);
			gridview.setTag(R.id.TAG_CALENDAR_TIPO_REPERIBILITA_ID, thisDay.tipo_reperibilita_id);
			
			return thisDay;
		}
		
		// Get turno e orario da tabella GIORNI
		private GiorniHolder getDailyShift(String giorno) {
			GiorniHolder thisDay = new GiorniHolder();

			int turni_index, i = getDayIndex(giorno);
			if (i >= 0) { // Se c'e' un giorno
				thisDay.data =  array_giorni.get(i).giorno;
				thisDay.turno_id = array_giorni.get(i).turno1_id;
				thisDay.turno2_id = array_giorni.get(i).turno2_id;
				thisDay.giorno_id =  array_giorni.get(i).id;
				thisDay.extra_ora_da = array_giorni.get(i).extraOraDa;
				thisDay.extra_ora_a = array_giorni.get(i).extraOraA;
				thisDay.extra_nome = array_giorni.get(i).extraNome;
				thisDay.minutiPermesso = array_giorni.get(i).minutiPermesso;
				thisDay.malattiaFlag = array_giorni.get(i).malattiaFlag;
				thisDay.nota = array_note.get(i).nota;
				thisDay.nota_sveglia_ora = array_note.get(i).alarmOra;
				thisDay.nota_sveglia_on = array_note.get(i).alarmOn;
				thisDay.numero_note = array_giorni.get(i).numero_note;
				thisDay.nota_luogo_e_ora = array_note.get(i).luogo_e_ora;
				thisDay.nota_image_path = array_note.get(i).imageUrl;
				thisDay.priority_id = array_note.get(i).priority_id;
				
				// Aggiungi i dati del turno1
				turni_index = getShiftIndex(thisDay.turno_id);
				if (turni_index>-1) {
					thisDay.turno_nome =  array_turni.get(turni_index).nome;
					thisDay.turno_color =  array_turni.get(turni_index).colore;
					thisDay.turno_sveglia_ora = array_turni.get(turni_index).svegliaOra;
					thisDay.turno_sveglia_on = array_turni.get(turni_index).svegliaOn;
					thisDay.turno_icon_id = array_turni.get(turni_index).icon_id;
					thisDay.turno_ora = array_turni.get(turni_index).dalleAlle;
					thisDay.turno_ora_da = array_turni.get(turni_index).oraDa;
					thisDay.turno_ora_a = array_turni.get(turni_index).oraA;
				}
				// Aggiungi i dati del turno2
				turni_index = getShiftIndex(thisDay.turno2_id);
				if (turni_index>-1) {
					thisDay.turno2_nome =  array_turni.get(turni_index).nome;
					thisDay.turno2_color =  array_turni.get(turni_index).colore;
					thisDay.turno2_sveglia_ora = array_turni.get(turni_index).svegliaOra;
					thisDay.turno2_sveglia_on = array_turni.get(turni_index).svegliaOn;
					thisDay.turno2_icon_id = array_turni.get(turni_index).icon_id;
					thisDay.turno2_ora = array_turni.get(turni_index).dalleAlle;
					thisDay.turno2_ora_da = array_turni.get(turni_index).oraDa;
					thisDay.turno2_ora_a = array_turni.get(turni_index).oraA;
				}
    		}
			
			// Only the first on-call range whose two day-delta checks pass sets the type; later
			// overlapping ranges are skipped by the break.
			if (array_reperibilita != null && array_reperibilita.size()>0) {
				for (int b=0; b<array_reperibilita.size(); b++) {
					if (DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", array_reperibilita.get(b).dataDa, giorno, true)<=0
						&& DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", array_reperibilita.get(b).dataA, giorno, true)>=0) {
						thisDay.tipo_reperibilita_id = array_reperibilita.get(b).tipo_id;
						break;
					}
				}
			}
			
			return thisDay;
		}

		@Override
		public long getItemId(int position	) {
			return position;
		}
		
		/**
		 * Binds a cell only when its position is at or beyond last_position; lower positions
		 * return the recycled view as it is. Binding creates or reuses the ViewHolder, installs
		 * the listeners, writes the tags, sets the overtime pin, paints the cell and, at the last
		 * position, restores focus.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			boolean dontExecute = false;
			if (position < last_position) dontExecute = true; // Salta le posizioni gia' elaborate
			else last_position = position;
			
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = (View) inflater.inflate(R.layout.calendar_day_gridcell, parent, false);
				
				holder = new ViewHolder();
				
				holder.num_events_per_day = (TextView) convertView.findViewById(R.id.num_events_per_day);
				holder.calendar_day_overtime_pin = (ImageView) convertView.findViewById(R.id.calendar_day_overtime_pin);
				holder.turno2 = (Button) convertView.findViewById(R.id.calendar_day_turno2_pin);
				holder.calendar_day_shift_icon = (ImageView) convertView.findViewById(R.id.calendar_day_shift_icon);
				holder.calendar_day_note_icon = (ImageView) convertView.findViewById(R.id.calendar_day_note_icon);
				holder.calendar_day_gridcell_text = (TextView) convertView.findViewById(R.id.calendar_day_gridcell_text);
				holder.gridcell = (RelativeLayout) convertView.findViewById(R.id.calendar_day_layout);

				Button gridcell_button = (Button) convertView.findViewById(R.id.calendar_day_gridcell);
				// The inner button is hidden, and the cell's RelativeLayout receives the touches
				// and focus instead.
				gridcell_button.setVisibility(View.INVISIBLE);

				convertView.setTag(R.id.TAG_CALENDAR_LIST_HOLDER_ID, holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag(R.id.TAG_CALENDAR_LIST_HOLDER_ID);
			}

			if (!dontExecute) {
    			holder.gridcell.setOnClickListener(this);

    			if (!showShiftIcon) holder.calendar_day_shift_icon.setVisibility(View.GONE);
    			
    			holder.gridcell.setClickable(true);
    			// Returns false, so click, long-click and focus handling still receive the event.
    			// ACTION_UP applies the brush or, on an already selected cell, opens the shift or
    			// note screens; ACTION_MOVE drives the month and year swipe.
    			holder.gridcell.setOnTouchListener(new View.OnTouchListener() {
    				@Override
    				public boolean onTouch(View v, MotionEvent event) {
    					// Click
    					if (event.getAction() == MotionEvent.ACTION_UP) {
    						GiorniHolder thisDay = new GiorniHolder();
    			    		thisDay = getGridViewTags(v);
    			    		dati_giorno_selezionato = thisDay;

    			    		String gs = thisDay.data;
    			    		String selectedDate = getCurrentDate(v);
    			    		
    			    		// With a brush active and no long press, a tap saves only when the
    			    		// brush holds a shift (id above -1) or the day already has a row. So
    			    		// the clear brush on a day without a row does nothing. Days with
    			    		// overtime or early exit pass dontDelete so their row is kept.
    			    		if (current_shiftPicker > -2 && (!longPressOnCell_IsActive)) {
								// Catalogazione selezione con click singolo
								gridcell_selected = gs;

								// Pulsanti pennello
								if (current_shiftPicker > -1 || // Pennello continuo
										thisDay.giorno_id>0) { // Orfano da reset setTurni
									setUserSelection(gs);
									saveTurno(thisDay.giorno_id, current_shiftPicker, current_shiftPicker_dest,
											Functions.check_overtime_presence(thisDay.extra_ora_da, thisDay.extra_ora_a) ||
											Functions.check_early_exit_presence(thisDay.minutiPermesso)
											);
					    			setArrayGiorno();
					    			setGridCellAdapterToDate(month, year);
								}
    						}
    					    else {
    					    	// Se clicco sul giorno selezionato
    							if (gs.equals(gridcell_selected)) {
    								if (selectedDate!=null) {
    									// ...e se avevo fatto un long click
    									if (longPressOnCell_IsActive) { // turno
    										// resetto il long click
    										longPressOnCell_IsActive = false;
    										currentGiornoId = thisDay.giorno_id;

    										if (Functions.check_overtime_presence(
													thisDay.extra_ora_da, thisDay.extra_ora_a) ||
													Functions.check_early_exit_presence(thisDay.minutiPermesso))
    											start_SelectTurnoActivity(selectedDate, "1", 1);
											else
												start_SelectTurnoActivity(selectedDate, "0", 1);
    									}
    									else {
	    									if (thisDay.numero_note>0) // Hai una nota
	    										start_ListNoteActivity(selectedDate);
	    									else // Se NON hai una nota
	    										start_SetupNoteActivity(selectedDate);
    									}
    								}
    							}
    							// Se clicco su una gridcell non ancora selezionata
    							else gridcell_selected = gs;
    						}
    						dragOnCell_IsActive = false;
    						startXPosition = 0;
    						startYPosition = 0;
    					}
    					// gestione drag
    					if (event.getAction() == MotionEvent.ACTION_MOVE) {
    						if (dragOnCell_IsActive) {
    							float offset = 30;
								float x = event.getX();
								float y = event.getY();
    							if (x < (startXPosition - offset)) {
    								dragOnCell_IsActive = false;
    								startXPosition = 0;
    								startYPosition = 0;
    								viewNextMonth();
    							}
    							else if (x > (startXPosition + offset)) {
    								dragOnCell_IsActive = false;
    								startXPosition = 0;
    								startYPosition = 0;
    								viewPrevMonth();
    							}
    							else if (y < (startYPosition - offset)) {
    								dragOnCell_IsActive = false;
    								startXPosition = 0;
    								startYPosition = 0;
    								viewNextYear();
    							}
    							else if (y > (startYPosition + offset)) {
    								dragOnCell_IsActive = false;
    								startXPosition = 0;
    								startYPosition = 0;
    								viewPrevYear();
    							}
    						}
    						else {
    							dragOnCell_IsActive = true;
								startXPosition = event.getX();
								startYPosition = event.getY();
    						}
    					}
    					return false;
					}
				});
    			
    			holder.gridcell.setFocusable(true);
    	        holder.gridcell.setFocusableInTouchMode(true);
    	        // Gaining focus paints the cell as selected and fills the detail panel; losing it
    	        // restores the normal painting.
    	        holder.gridcell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
    	        	@Override
    	    		public void onFocusChange(View v, boolean hasFocus) {
    	    			if (hasFocus) {
    						last_selected_gridcell = v;
    						set_gridCell_selected(v);
    					}
    	        		else set_gridCell_unselected(v);
    	    		}
    	        });

    			holder.gridcell.setLongClickable(true);
    			holder.gridcell.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
    				public boolean onLongClick(View v) {
						// The long press also selects the cell, so the following ACTION_UP matches
						// gridcell_selected and reaches the shift-selection branch. Returning true
						// consumes the long click.
						longPressOnCell_IsActive = true;
    					gridcell_selected = v.getTag(R.id.TAG_CALENDAR_DATA_ID).toString();
						return true;
    				}
				});

    			// CalendarGrid maps the position to a date; cells from neighbouring months carry
    			// their own month and year.
    			int theday = calendarGrid.getDay(position);
    			int themonth = calendarGrid.getMonth(position);
    			int theyear = calendarGrid.getYear(position);
    			String daycolor = calendarGrid.getKindString(position);

				holder.calendar_day_gridcell_text.setText(Integer.toString(theday));

    			setGridViewTags(holder.gridcell, theday+"-"+themonth+"-"+theyear, daycolor);
    			
				// ...pin di ore extra o permesso
    			try {
    				if (Functions.check_overtime_presence(
    						holder.gridcell.getTag(R.id.TAG_CALENDAR_EXTRA_ORA_DA_ID).toString(), 
    						holder.gridcell.getTag(R.id.TAG_CALENDAR_EXTRA_ORA_A_ID).toString())) {
    					// Ore di Straordinario vista piu' importante - map the pin meaning in color
    					holder.calendar_day_overtime_pin.setVisibility(View.VISIBLE);
    					// ...sovrascrivi se c'e' il permesso
    					if (Functions.check_early_exit_presence(Integer.parseInt(holder.gridcell.getTag(R.id.TAG_CALENDAR_MINUTI_PERMESSO_ID).toString())))
    						holder.calendar_day_overtime_pin.setAlpha(0.7f);
    					else
    						holder.calendar_day_overtime_pin.setAlpha(1.0f);
    				}
    				else if (Functions.check_early_exit_presence(Integer.parseInt(holder.gridcell.getTag(R.id.TAG_CALENDAR_MINUTI_PERMESSO_ID).toString()))) {
    					// Solo pin permesso
    					holder.calendar_day_overtime_pin.setVisibility(View.VISIBLE);
    					holder.calendar_day_overtime_pin.setAlpha(0.2f);
    				}
    				else holder.calendar_day_overtime_pin.setVisibility(View.INVISIBLE);
    			}
    			catch (Exception e) {
    				e.printStackTrace();
    			}
    			// Both branches paint the cell the same way; the match only records the cell that
    			// should regain focus, and focus then applies the selected painting.
    			if (gridcell_selected.equals(holder.gridcell.getTag(R.id.TAG_CALENDAR_DATA_ID).toString())) {
    				set_gridCell(holder.gridcell);
					last_selected_gridcell = holder.gridcell;
				}// Se non e' selezionato, lascia sistemato come e'
    			else set_gridCell(holder.gridcell);
    			
    			// After the last position is bound, focus returns to the selected cell 50 ms
    			// later.
    			if (position==getCount()-1 && last_selected_gridcell!=null) {
    				Handler handler = new Handler();
    				handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								last_selected_gridcell.requestFocus();
							}
						}, 50);
    			}
			}
			return convertView;
		}

		/**
		 * Picks the text style and contrast colour from the cell's colour kind tag. Kinds other
		 * than OTHER, MONTH, HOLY and DAY leave the text unchanged.
		 */
		public void setDayTextColor(View gridcell, TextView textView) {
			String colorKind = gridcell.getTag(R.id.TAG_CALENDAR_COLOR_KIND_ID).toString();
			if (colorKind.equals("OTHER")) {
				textView.setTextAppearance(context, R.style.textStyle_calendar_day_text);
				textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, 
						CalendarColors.OTHER_MONTHS_TEXT_COLOR_INT, 
						CalendarColors.OTHER_MONTHS_TEXT_COLOR_ON_DARK_INT,
						true));
			}
			else if (colorKind.equals("MONTH")) {
				textView.setTextAppearance(context, R.style.textStyle_calendar_day_text); // simile al selector
    	        textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, 
						CalendarColors.MONTH_TEXT_COLOR_INT, 
						CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT, 
						true));
			}
			else if (colorKind.equals("HOLY")) {
				textView.setTextAppearance(context, R.style.textStyle_calendar_day_text); // simile al selector
    	        textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, 
						CalendarColors.HOLIDAY_TEXT_COLOR_INT, 
						CalendarColors.HOLIDAY_TEXT_COLOR_ON_DARK_INT, 
						true));
			}
			else if (colorKind.equals("DAY")) {
				textView.setTextAppearance(context, R.style.textStyle_calendar_day_text_currentDay);
    	        textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, 
						CalendarColors.CURRENT_DAY_TEXT_COLOR_INT, 
						CalendarColors.CURRENT_DAY_TEXT_COLOR_ON_DARK_INT, 
						true));
			}
		}

		// Gestione background tramite il Drawable
		public void set_gridCell(View gridview) {
			GiorniHolder giorno_data = new GiorniHolder();
			giorno_data = getGridViewTags(gridview);
			
			// Se ho un turno della tabella giorni sul db allora...
			Button gridcell_button = (Button) gridview.findViewById(R.id.calendar_day_gridcell);
			String giorno = giorno_data.data;
			if (giorno !=null) {
				int[] colors = F.getIntGradientsFromStrings(CELL_BG_COLOR, CELL_BG_COLOR, true);

				int strokeWidth = STROKE_WIDTH;
				int strokeColor;
	    		if (gridview.getTag(R.id.TAG_CALENDAR_COLOR_KIND_ID).toString().equals("DAY")) {
	    			strokeColor = CalendarColors.CURRENT_DAY_STROKE_COLOR_INT;
	    			strokeWidth = STROKE_WIDTH_CURRENT_DAY;
	    		}
	    		else strokeColor = F.getTextColorForPlainView(CELL_BG_COLOR, 
	    				CalendarColors.DAY_STROKE_COLOR_INT, 
	    				CalendarColors.DAY_STROKE_COLOR_ON_DARK_INT, 
	    				true);

				if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)) {
					colors = F.getIntGradients(Color.parseColor(giorno_data.turno_color), CalendarColors.DAY_SHAPE_END_COLOR_INT, true);
					
					holder.calendar_day_gridcell_text.setTextColor(Color.parseColor(F.getTextColorForPlainView(giorno_data.turno_color, true)));

					if (showShiftIcon)
						ShiftIcons.setObjectIcon(giorno_data.turno_icon_id, holder.calendar_day_shift_icon, true);
				}
				else {
					setDayTextColor(gridview, holder.calendar_day_gridcell_text);
					if (giorno_data.turno_id>0)
						// Non ha piu' il confronto con il turno di cui ha preso il colore
						colors = Functions.getOrphanShiftColor();
				}

				if (giorno_data.numero_note > 0) {
					holder.num_events_per_day.setText(""+giorno_data.numero_note);
                    // A turno_color longer than four characters is used as the background to
                    // contrast against; otherwise the cell background colour is used.
                    if (giorno_data.turno_color.length()>4) 
                    	holder.num_events_per_day.setTextColor(F.getTextColorForPlainView(giorno_data.turno_color,
        					CalendarColors.DAY_EVENT_TEXT_COLOR_INT, 
        					CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT,
        					true));
                    else 
                    	holder.num_events_per_day.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR,
            					CalendarColors.DAY_EVENT_TEXT_COLOR_INT, 
            					CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT,
            					true));
				}
				
				if (showNoteIcon) { // Mappa l'icona della nota
                	int id = ShiftIcons.getObjectIdFromPath(giorno_data.nota_image_path);
                	ShiftIcons.setObjectIcon(id, holder.calendar_day_note_icon, true);
                }
				
				// The hidden inner button is made transparent so only the cell gradient shows.
				gridcell_button.setBackgroundColor(Color.parseColor("#00000000"));
				gridview.setBackgroundResource(R.drawable.calendar_button_selector);
				Functions.setBackgroundGradient(gridview, colors, strokeWidth, strokeColor);

				set_turno2_background(giorno_data, holder.turno2);
    		}
			// Anche quando il giorno e' vuoto, setta la reperibilita
			if (Limitations.canAccessToReperibilita(context, false))
				set_reperibilita_cell_text(giorno_data, holder.turno2);
    	}
		
		/**
		 * Clears the pin text for type 0. Otherwise shows the type's short code, with a text
		 * colour contrasting with the slot-2 shift colour, then the slot-1 colour, and a fixed
		 * colour when neither shift is linked.
		 */
		private void set_reperibilita_cell_text(GiorniHolder giorno_data, Button turno2_button) {
			if (giorno_data.tipo_reperibilita_id == 0) 
				turno2_button.setText("");
			else {
				if (Functions.isLinkedShift(giorno_data.turno2_id, giorno_data.turno2_color))
					turno2_button.setTextColor(F.getTextColorForPlainView(giorno_data.turno2_color,
							CalendarColors.DAY_EVENT_TEXT_COLOR_INT, 
							CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT,
							true));
				else if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color))
					turno2_button.setTextColor(F.getTextColorForPlainView(giorno_data.turno_color,
							CalendarColors.DAY_EVENT_TEXT_COLOR_INT, 
							CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT,
							true));
				else
					turno2_button.setTextColor(CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT);
				
				turno2_button.setText(Functions.getTipoReperibilitaSigla(context, giorno_data.tipo_reperibilita_id));
			}
		}
		
		/**
		 * Fills the slot-2 pin with that shift's gradient. Its icon replaces the cell icon only
		 * when slot 1 has no linked shift. An orphan slot-2 id gets orphan colours and a
		 * translucent red stroke, and a day without a second shift gets a transparent pin.
		 */
		private void set_turno2_background(GiorniHolder giorno_data, Button turno2_button) {
			if (Functions.isLinkedShift(giorno_data.turno2_id, giorno_data.turno2_color)) {
				// Setta il background del secondo turno
				int strokeWidth = 0;
				int strokeColor = Color.parseColor("#00FFFFFF");
    				
				int[] colors = F.getIntGradients(Color.parseColor(giorno_data.turno2_color), CalendarColors.DAY_SHAPE_END_COLOR_INT, true);
				turno2_button.setBackgroundResource(R.drawable.calendar_button_selector);
				Functions.setBackgroundGradient(holder.turno2, colors, strokeWidth, strokeColor);
				if (!Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color) && showShiftIcon)
					ShiftIcons.setObjectIcon(giorno_data.turno2_icon_id, holder.calendar_day_shift_icon, true);
			}
			else {
				turno2_button.setBackgroundColor(Color.TRANSPARENT);
				if (giorno_data.turno2_id>0) {
					// Setta il background del secondo turno
					int strokeWidth = 2;
					int strokeColor = Color.parseColor("#80FF0000");
					
					int[] colors = Functions.getOrphanShiftColor();
					turno2_button.setBackgroundResource(R.drawable.calendar_button_selector);
					Functions.setBackgroundGradient(holder.turno2, colors, strokeWidth, strokeColor);
				}
			}
		}

		// Gestione background tramite il Drawable
		public void set_gridCell_selected(View gridview) {

			GiorniHolder giorno_data = new GiorniHolder();
			giorno_data = getGridViewTags(gridview);
			
			String giorno = giorno_data.data;
			clear_details_fields();

			if (giorno !=null) {
				// Mantieni traccia del giorno per il redirect all'add nota
				setUserSelection(giorno);
				currentGiornoId = giorno_data.giorno_id;
				dati_giorno_selezionato = giorno_data;

				int[] colors = F.getIntGradientsFromStrings(CELL_BG_COLOR, CELL_BG_COLOR, true);
				int strokeWidth, strokeColor;
				strokeWidth = STROKE_WIDTH_SELECTED;
				strokeColor = CalendarColors.DAY_STROKE_COLOR_SELECTED_INT;
 				
				if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)) {
					colors = F.getIntGradients(Color.parseColor(giorno_data.turno_color), CalendarColors.DAY_SHAPE_END_COLOR_SELECTED_INT, true);
				}
				else if (giorno_data.turno_id>0) {
					// Ad ora ha il turno primario orfano dal set...
					colors = Functions.getOrphanShiftColor();
				}
				
				// Setta il pulsante selezionato col colore del turno
				gridview.setBackgroundResource(R.drawable.calendar_button_selector);
				Functions.setBackgroundGradient(gridview, colors, strokeWidth, strokeColor);

				// Callout
		    	int text_color_neutro = F.getTextColorForPlainView(
		    			CalendarColors.MONTH_TEXT_COLOR_INT,
		    			CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT, true);
		    	strokeColor = F.getTextColorForPlainView(
		    			CalendarColors.DAY_STROKE_COLOR_INT,
		    			CalendarColors.DAY_STROKE_COLOR_ON_DARK_INT, true);
		    	
				// Giorno
		    	boolean isOvertime = Functions.check_overtime_presence(
						giorno_data.extra_ora_da, giorno_data.extra_ora_a);
		    	boolean isEarlyExit = Functions.check_early_exit_presence(
						giorno_data.minutiPermesso);
		    	// Without overtime or early exit the label shows the holiday name when one exists
		    	// for the day; otherwise it keeps its placeholder.
		    	if (!isOvertime && !isEarlyExit) {
		    		// Sia che ci sia/non ci sia il turno, se c'e' una festivita' allora dillo
		    		FestivitaData festa = StoredProcedures.getFestivita(context, giorno);
		    		if (festa!=null) {
						giorno_extraTv.setText(festa.nome);
						// Imposta il testo
			    		giorno_extraTv.setTextColor(
			    				Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, 
	    		    					getResources().getString(R.color.calendar_sunday_text_color_light), 
	    		    					getResources().getString(R.color.calendar_sunday_text_color), 450, true)));
		    		}
				}
				else {
					// Builds "name, from, start, to, end" for overtime, then appends the
					// early-exit minutes after a comma. The prefix depends on malattiaFlag: 0 and
					// 1 select two different leave strings, and any other value selects the
					// sick-leave string.
					String text = "";
					if (isOvertime)
						text = giorno_data.extra_nome + " " + getResources().getString(R.string.dalle) + " " + giorno_data.extra_ora_da + " " + 
							getResources().getString(R.string.alle) + " " + giorno_data.extra_ora_a;

					if (isEarlyExit) {
						if (text.length()>0) text += ", ";
						if (giorno_data.malattiaFlag == 0) 
							text += getResources().getString(R.string.minuti_permesso) + ": " + DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso);
						else if (giorno_data.malattiaFlag == 1) 
							text += getResources().getString(R.string.minuti_permesso_post) + ": " + DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso);
						else
							text += getResources().getString(R.string.minuti_malattia) + ": " + DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso);						
					}
					giorno_extraTv.setText(text);

		    		// Imposta il testo
		    		giorno_extraTv.setTextColor(
		    				Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, 
		    					getResources().getString(R.color.title_color_light), 
		    					getResources().getString(R.color.title_color_dark), 450, true)));
				}
				

				// For a linked slot-1 shift the shown times come from
				// setField_dalleAlleConPermessi when there is an early exit, otherwise from the
				// shift's own range. The shift colour also fills the detail button below.
				if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)) {
					// Se ho un turno selezionato lo scrivo
					String t_dalalle = (isEarlyExit ? 
							Functions.setField_dalleAlleConPermessi(context,
									DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
									giorno_data.turno_ora_da, giorno_data.turno_ora_a, giorno_data.malattiaFlag, 
									null, null, false, null)
							: giorno_data.turno_ora);
					
					F.set_alarm_view(t_sveglia, giorno_data.turno_sveglia_on);
					t_turno.setText(""+giorno_data.turno_nome + "\n" +
									""+t_dalalle);
					t_ora.setText(giorno_data.turno_sveglia_ora); // Orario della sveglia!!
					
					t_turno.setTextColor(F.getTextColorForPlainView(giorno_data.turno_color,
							CalendarColors.MONTH_TEXT_COLOR_INT, 
							CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT,
							true));
					t_ora.setTextColor(F.getTextColorForPlainView(giorno_data.turno_color,
							CalendarColors.MONTH_TEXT_COLOR_INT, 
							CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT,
							true));
					
					colors = F.getIntGradients(Color.parseColor(giorno_data.turno_color), CalendarColors.DAY_SHAPE_END_COLOR_INT, true);

					// Mappa l'icona nella callout
					ShiftIcons.setObjectIcon(giorno_data.turno_icon_id, shift_icon, true);
					calendar_turno_alarm_layout.setVisibility(View.VISIBLE);
				}
				else {
		    		//per turno descrittivo e Alarm On/Off
		    		colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true);
					
		    		t_turno.setTextColor(text_color_neutro);
		    		t_ora.setTextColor(text_color_neutro);
		    		
					shift_icon.setVisibility(View.GONE);
		    		calendar_turno_alarm_layout.setVisibility(View.GONE);
		    		
		    		// An orphan slot-1 id colours the detail button with orphan colours instead of
		    		// the neutral gradient.
		    		if (giorno_data.turno_id>0) {
		    			// Ad ora ha il turno primario orfano dall'impostazione corrente
						colors = Functions.getOrphanShiftColor();
					}
				}
				
				// Pulsante singolo per tutto il giorno
				button_dettaglio_giorno.setBackgroundResource(R.drawable.calendar_button_selector);
				// colors now holds whatever the slot-1 branch chose and is reused for the button;
				// the slot-2 branch below overwrites it before painting the second button.
				Functions.setBackgroundGradient(button_dettaglio_giorno, colors, STROKE_WIDTH, strokeColor);
				
				// Turno2
				if (Functions.isLinkedShift(giorno_data.turno2_id, giorno_data.turno2_color)) {
					// Se ho un turno2 selezionato lo scrivo
					String t_dalalle = (isEarlyExit ? 
							Functions.setField_dalleAlleConPermessi(context,
									DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
									giorno_data.turno2_ora_da, giorno_data.turno2_ora_a, giorno_data.malattiaFlag, 
									null, null, false, null)
							: giorno_data.turno2_ora);
					
					
					F.set_alarm_view(t_sveglia2, giorno_data.turno2_sveglia_on);
					t_turno2.setText(""+giorno_data.turno2_nome + "\n" +
									""+t_dalalle);
					t_ora2.setText(giorno_data.turno2_sveglia_ora); // Orario della sveglia!!

					t_turno2.setTextColor(F.getTextColorForPlainView(giorno_data.turno2_color,
							CalendarColors.MONTH_TEXT_COLOR_INT, 
							CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT,
							true));
					t_ora2.setTextColor(F.getTextColorForPlainView(giorno_data.turno2_color,
							CalendarColors.MONTH_TEXT_COLOR_INT, 
							CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT,
							true));
					
					colors = F.getIntGradients(Color.parseColor(giorno_data.turno2_color), CalendarColors.DAY_SHAPE_END_COLOR_INT, true);

					// Mappa l'icona nella callout
					ShiftIcons.setObjectIcon(giorno_data.turno2_icon_id, shift_icon2, true);
					calendar_turno2_alarm_layout.setVisibility(View.VISIBLE);
				}
				else {
		    		//per turno descrittivo e Alarm On/Off
		    		colors = F.getIntGradients(CalendarColors.DAY_DETAIL_SHAPE_START_COLOR_INT, CalendarColors.DAY_DETAIL_SHAPE_END_COLOR_INT, true);
					
		    		t_turno2.setTextColor(text_color_neutro);
		    		t_ora2.setTextColor(text_color_neutro);

		    		shift_icon2.setVisibility(View.GONE);
		    		calendar_turno2_alarm_layout.setVisibility(View.GONE);
				}
				// Pulsante secondo turno
				button_dettaglio_giorno_turno2.setBackgroundResource(R.drawable.calendar_button_selector);
				Functions.setBackgroundGradient(button_dettaglio_giorno_turno2, colors, STROKE_WIDTH, strokeColor);

	    		// Note presenti?
	    		demo_currentDay_numero_note = giorno_data.numero_note;				
				if (giorno_data.numero_note > 0) {
                    TextView num_events_per_day = (TextView) gridview.findViewById(R.id.num_events_per_day);
                    if (giorno_data.turno_color.length()>4) 
                    	num_events_per_day.setTextColor(F.getTextColorForPlainView(giorno_data.turno_color,
        					CalendarColors.DAY_EVENT_TEXT_COLOR_INT, 
        					CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT,
        					true));
                    else 
                    	num_events_per_day.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR,
            					CalendarColors.DAY_EVENT_TEXT_COLOR_INT, 
            					CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT,
            					true));
                    
					g_ora.setText(giorno_data.nota_sveglia_ora); // Orario della sveglia!!
					F.set_alarm_view(g_sveglia, giorno_data.nota_sveglia_on);
					g_nota.setText(giorno_data.nota);

					if (giorno_data.numero_note == 1)
						numero_noteTv.setText(getResources().getString(R.string.nota_presente));
					else
						numero_noteTv.setText(getResources().getString(R.string.note_presenti_pre) + " " +
							giorno_data.numero_note + " " + 
							getResources().getString(R.string.note_presenti_pos));

					numero_noteTv.setTextColor(Color.parseColor(getResources().getString(R.color.list_giorni_row_note_presenti_textColor)));
					luogo_e_oraTv.setVisibility(View.VISIBLE);
					luogo_e_oraTv.setText(giorno_data.nota_luogo_e_ora);
					luogo_e_oraTv.setTextColor(Color.parseColor(getResources().getString(R.color.list_giorni_row_note_presenti_textColor)));
					
					PrioritaData data= StoredProcedures.getPriorityData(context, giorno_data.priority_id);
					if (data != null) button_dettaglio_note.drawLeft(Color.parseColor(data.colore));
					else button_dettaglio_note.drawLeft(Color.parseColor("#00FFFFFF"));
					
					// An image path known to ShiftIcons shows the matching icon. Any other path is
					// loaded as a photo thumbnail when the file exists, and the thumbnail stays
					// hidden otherwise because clear_details_fields hid it.
					if (!TextUtils.isEmpty(giorno_data.nota_image_path)) {
						int id = ShiftIcons.getObjectIdFromPath(giorno_data.nota_image_path);
                        if (id>-1) ShiftIcons.setObjectIcon(id, calendar_nota_image_thumbnail, true);
                        else {
	                        Bitmap bitmap = null;
	                		if (PhotoSaver.photoExists(giorno_data.nota_image_path))
	        					bitmap = BitmapTools.shrinkThumbnail(context, giorno_data.nota_image_path, 1);
	                		if (bitmap != null) {
	                			calendar_nota_image_thumbnail.setVisibility(View.VISIBLE);
	                			calendar_nota_image_thumbnail.setImageBitmap(bitmap);
	                		}
                        }
                	}
				}
				setButtonReperibilita(giorno_data.tipo_reperibilita_id);
			}
	    }
		
		/**
		 * Type 1 and type 2 each have their own drawable, and every other value shows the off
		 * drawable. Nothing changes when on-call is not available.
		 */
		private void setButtonReperibilita(int tipo) {
			if (Limitations.canAccessToReperibilita(context, false)) {
				switch (tipo) {
				case 1:
					button_reperibilita.setImageDrawable(context.getResources().getDrawable(R.drawable.button_reperibilita_reperibile));
		    		break;
				case 2:
					button_reperibilita.setImageDrawable(context.getResources().getDrawable(R.drawable.button_reperibilita_vice_reperibile));
					break;
				default:
					button_reperibilita.setImageDrawable(context.getResources().getDrawable(R.drawable.button_reperibilita_off));
					break;
				}
			}
		}
		
		// Gestione background tramite il Drawable
		public void set_gridCell_unselected(View gridview) {
			
			GiorniHolder giorno_data = new GiorniHolder();
			giorno_data = getGridViewTags(gridview);
			
			String giorno = giorno_data.data;
			if (giorno !=null) {
				int[] colors = F.getIntGradientsFromStrings(CELL_BG_COLOR, CELL_BG_COLOR, true);

				int strokeWidth = STROKE_WIDTH;
				int strokeColor;
	    		if (gridview.getTag(R.id.TAG_CALENDAR_COLOR_KIND_ID).toString().equals("DAY")) {
	    			strokeColor = CalendarColors.CURRENT_DAY_STROKE_COLOR_INT;
	    			strokeWidth = STROKE_WIDTH_CURRENT_DAY;
	    		}
	    		else strokeColor = F.getTextColorForPlainView(CELL_BG_COLOR, 
	    				CalendarColors.DAY_STROKE_COLOR_INT, 
	    				CalendarColors.DAY_STROKE_COLOR_ON_DARK_INT, 
	    				true);
				
				if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)) {
					colors = F.getIntGradients(Color.parseColor(giorno_data.turno_color), CalendarColors.DAY_SHAPE_END_COLOR_INT, true);
				}
				else {
					setDayTextColor(gridview, (TextView) gridview.findViewById(R.id.calendar_day_gridcell_text));
					if (giorno_data.turno_id>0) {
						// Ad ora ha il turno primario orfano dal set
						colors = Functions.getOrphanShiftColor();
					}
				}
				
				
				// Pennello primario
				gridview.setBackgroundResource(R.drawable.calendar_button_selector);
				Functions.setBackgroundGradient(gridview, colors, strokeWidth, strokeColor);
    		}
	    }

		/**
		 * Cell taps are handled in the touch listener installed in getView; this click listener
		 * does nothing.
		 */
		@Override
		public void onClick(View v) {
		}

		/**
		 * Returns the cell's yyyyMMdd date tag.
		 */
		private String getCurrentDate(View view) {
			String selectedDate = view.getTag(R.id.TAG_CALENDAR_DATA_ID).toString();
			return selectedDate;
		}
	}

	/**
	 * Stored on each inflated cell under TAG_CALENDAR_LIST_HOLDER_ID so recycled views skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView calendar_day_shift_icon, calendar_day_note_icon, calendar_day_overtime_pin;
		TextView calendar_day_gridcell_text;
		TextView num_events_per_day;
		Button turno2;
		RelativeLayout gridcell;
	}
}
