/*
 * Shows a month calendar as a three-page swipeable pager (previous, selected and next month) and
 * snaps back to the middle page after each swipe, so months can be scrolled without end. onCreate
 * works out the selected day into _calendar, month, year and currentDay, from saved state, intent
 * extras or today. It then builds the adapter after a short delay behind a loading panel. When
 * scrolling settles on an outer page, the page-change listener steps the month and updateAdapter
 * refills the three fragments and re-centres. A static shift-picker state (shift id plus
 * primary/secondary destination) is set from SelectTurnoActivity results and colours two picker
 * buttons. Changing layout type or configuration relaunches the activity through restartActivity,
 * carrying currentDay and the type in the intent.
 */
package mxb.projects.wsagenda;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.Menubar;
import mxb.projects.wsagenda.menubar.OnMenubarEventListener;
import mxb.projects.wsagenda.pref.MyPreferences;

public class CalendarPageViewActivity extends FragmentActivity implements View.OnClickListener {

	private static final String tag = CalendarPageViewActivity.class.getSimpleName();
	
	/**
	 * Last position reported by onPageSelected; read only when scrolling goes idle, where 0 means
	 * step back one month and 2 means step forward one.
	 */
	public int focusedPage = 0;
	
	private boolean isFinishing = false;

	/**
	 * Index of the middle fragment in the three-item list; reset to 1 on each idle scroll and used
	 * as the position the pager returns to.
	 */
	public int CENTER_PAGE = 1;

	private Menubar menubar;

	public final Context context = this;

	/**
	 * Zero-based like Calendar.MONTH (0..11); month and year are rewritten together by
	 * set_currentDay and by the swipe handler.
	 */
	private int month;
	private int year;
	/**
	 * Selected day as a yyyyMMdd string, passed to the note, overtime and reperibilita screens and
	 * saved on rotation and restart.
	 */
	private String currentDay = null;
	

	private ImageView button_add_nota;
	private ImageView button_reperibilita;
	private ImageView button_overtime;
	private Button button_shiftPicker;
	/**
	 * Being static, this reference is shared by every instance of the activity and is replaced on
	 * each onCreate; set_shiftPicker restyles it together with the primary picker.
	 */
	private static Button button_shift2Picker;
	int current_date_textView_id;
	
	/**
	 * Colour string returned by setLayoutBackground; set_shiftPicker uses it as the fill for shift
	 * id -1 and as the basis for the stroke colour of both pickers.
	 */
	private static String BG_COLOR;
	private static boolean PLAIN_COLOR = true;
	
	private static int current_shiftPicker; //indica quale elemento ultimo ha interagito Select_TurnoActivity
	private static int current_shiftPicker_dest; //indica il tipo di turno aka se primario o secondario
	
	AdMob adMob = null;
	/**
	 * Created lazily by updateAdapter and reused so that pending refreshes can be cancelled;
	 * cleared in onDestroy.
	 */
	Handler updateHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayTools.setScreenType(this);
		
		// Must run before setContentView, because the platform rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.calendar_page_view);

		RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_layout);
		BG_COLOR = Functions.setLayoutBackground(context, layout);
		PLAIN_COLOR = true;
		// The static flag makes the calendar colours load only once while the process lives, not
		// on every activity start.
		if(!CalendarColors.colorsLoaded)
			CalendarColors.setCalendarColors(context);

		loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
		// Stays visible until the delayed _setFragmentsAndAdapter or _updateAdapter hides it.
		loadingPanel.setVisibility(View.VISIBLE);		

		adInit(getResources().getString(R.string.ad_calendar_unit_id));
		
		if(DisplayTools.getOrientation(this)==0)
		{
		}
		/*
		 * Menu a slide
		 */
		menubar = new Menubar(this, this, R.id.menubar_openBtn, 1, 12, true);
		menubar.setMenubarEventListener(new OnMenubarEventListener()
		{
			@Override
			public void onButtonAction(int button_id)
			{
				switch(button_id)
				{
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
					// The report screen opens only when the license check says this is not the
					// lite build.
					if(!LicenseTools.isLite(context, true, null))
						start_ReportTurniActivity();
					break;
				case Menubar.BUTTON_CALENDAR:
				{
					// Type 4 is the value the agenda button passes, so the calendar button
					// substitutes 2 rather than reopen the agenda layout.
					int type = MyPreferences.getSettingCalendarType(context);
					if(type == 4)
						start_CalendarActivity(2);
					else
						start_CalendarActivity(type);
					break;
				}
				case Menubar.BUTTON_AGENDA:
					start_CalendarActivity(4);
					break;
				case Menubar.BUTTON_LIST_NOTE:
					start_ListNoteActivity(null);
					break;
				case Menubar.BUTTON_ADD_NOTA:
					start_SetupNoteActivity(currentDay);
					break;
				case Menubar.BUTTON_BALLOON:
					showBalloon(true);
					break;
				case Menubar.BUTTON_SHARE:
					getScreenshotForReport();
					break;
				}
			}
		});

		button_overtime = (ImageView)findViewById(R.id.button_overtime);
		// Access is checked here only to show or hide the button; onClick checks again with true
		// before acting.
		if(Limitations.canAccessToOvertime(context, false))
			button_overtime.setOnClickListener(this);
		else
			button_overtime.setVisibility(View.GONE);
		
		button_add_nota = (ImageView)findViewById(R.id.calendar_actionbar_add_nota);
		button_add_nota.setOnClickListener(this);
		
		button_shiftPicker = (Button)findViewById(R.id.calendar_actionbar_shift_picker);
		button_shiftPicker.setOnClickListener(this);
		
		button_reperibilita = (ImageView)findViewById(R.id.button_reperibilita);
		if(Limitations.canAccessToReperibilita(context, false))
			button_reperibilita.setOnClickListener(this);
		else
			button_reperibilita.setVisibility(View.GONE);
		
		button_shift2Picker = (Button)findViewById(R.id.calendar_actionbar_shift2_picker);
		if(Limitations.canAccessToSecondaryShift(context, false))
			button_shift2Picker.setOnClickListener(this);
		else
		{
			RelativeLayout menubar_shift2_pickerBtn = (RelativeLayout)findViewById(R.id.menubar_shift2_pickerBtn);
			menubar_shift2_pickerBtn.setVisibility(View.GONE);
		}
		// Starts with no shift chosen (-2) on the primary destination, so both pickers are drawn
		// transparent with only a stroke.
		set_shiftPicker(-2, 1); //-2 null; -1 default
		
		/*
		 * Analizza bundles passati da activity chiamante
		 */
		currentDay = null;
		_calendar = Calendar.getInstance(Locale.getDefault());
		// On recreation _calendar is placed on day 1 of the saved month, while currentDay keeps
		// the saved day string.
		if(savedInstanceState!=null)
		{
			gridview_type = savedInstanceState.getInt("type");
			month = savedInstanceState.getInt("month");
			year = savedInstanceState.getInt("year");
			_calendar.set(year, month, 1);
			currentDay = savedInstanceState.getString("currentDay");
		}
		else
		{
			// Layout type defaults to 2 unless the launching intent supplies one.
			gridview_type = 2;
			Bundle bundle = this.getIntent().getExtras();
			if(bundle!=null)
			{
				// Extra keys carry the package name as a suffix, the same keys restartActivity
				// writes.
				if(bundle.containsKey("day"+getPackageName()))
					set_currentDay(bundle.getString("day"+getPackageName()));
				if(bundle.containsKey("type"+getPackageName()))
					gridview_type = bundle.getInt("type"+getPackageName());
			}
			// No day in the extras, so set_currentDay(null) selects today.
			if(currentDay==null)
				set_currentDay(null);
		}
		
		//modifica il type del menubar a seconda del tipo
		if(gridview_type==4)
			menubar.setButtonVisibility(Menubar.BUTTON_AGENDA, View.GONE);
		else
			menubar.setButtonVisibility(Menubar.BUTTON_CALENDAR, View.GONE);
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// The month changes only after the swipe has fully settled, so the pager is never
				// re-centred while it is still animating.
				if(state==ViewPager.SCROLL_STATE_IDLE)
				{
					CENTER_PAGE = 1;
					
					if(focusedPage==0)
					{
						// Calendar.add rolls the year over: from month 0, adding -1 gives month 11
						// of the previous year.
						_calendar.add(Calendar.MONTH, -1);
						month = _calendar.get(Calendar.MONTH);
						year = _calendar.get(Calendar.YEAR);
						// getDate takes a 1-based month, hence month+1; the new day goes through
						// the debounced refresh.
						updateAdapter(DateTimeTools.getDate(_calendar.get(Calendar.DAY_OF_MONTH), month+1, year, "yyyyMMdd"));
					}
					else if(focusedPage==2)
					{
						_calendar.add(Calendar.MONTH, 1);
						month = _calendar.get(Calendar.MONTH);
						year = _calendar.get(Calendar.YEAR);
						updateAdapter(DateTimeTools.getDate(_calendar.get(Calendar.DAY_OF_MONTH), month+1, year, "yyyyMMdd"));
					}
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				focusedPage = position;
			}      		
		});
		
		setFragmentsAndAdapter();
		start_showBalloon();
	}

	/**
	 * Debounces refreshes: any earlier pending runnable is cancelled and a new one is posted
	 * LOADING_TIME (200 ms) later, so several quick swipes or date picks apply only the last day.
	 */
	public void updateAdapter(final String day)
	{
		loadingPanel.setVisibility(View.VISIBLE);
		if(updateHandler!=null)
			updateHandler.removeCallbacksAndMessages(null);
		else
			updateHandler = new Handler();
		updateHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				_updateAdapter(day);
			}
		}, LOADING_TIME);
	}
	
	/**
	 * set_currentDay runs first so month and year follow the requested day; the three fragments
	 * are then refilled in place and the pager jumps to the centre without animation. Errors are
	 * only logged, so the loading panel is hidden either way.
	 */
	public void _updateAdapter(String day)
	{
		set_currentDay(day);
		try
		{
			pageAdapter.setCalendar(month, year);
			viewPager.setCurrentItem(CENTER_PAGE, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}
		loadingPanel.setVisibility(View.INVISIBLE);
	}
	
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
            new DatePickerDialog.OnDateSetListener()
            {
				@Override                       
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					// DatePicker reports a 0-based month, so it is raised by one to build the
					// yyyyMMdd string.
					String day = DateTimeTools.getDate(dayOfMonth, monthOfYear+1, year, "yyyyMMdd");
					if(day!=null)
						updateAdapter(day);
				}
            };
	
	/**
	 * Builds the adapter after LOADING_TIME on a fresh Handler, so the loading panel can show
	 * first; the runnable checks that the activity is still alive.
	 */
	public void setFragmentsAndAdapter()
	{
		loadingPanel.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				_setFragmentsAndAdapter();
			}
		}, LOADING_TIME);
	}
	
	private void _setFragmentsAndAdapter()
	{
		// Calls Activity.isFinishing(), not the field of the same name; it turns true after
		// finish(), for example when restartActivity runs during the delay.
		if(!isFinishing())
		{
			List<CalendarFragment> fragments = getFragments();
			pageAdapter = new CalendarPageAdapter(CalendarPageViewActivity.this, getSupportFragmentManager(), fragments, _calendar.get(Calendar.DAY_OF_MONTH), month, year);
			viewPager.setAdapter(pageAdapter);
			// Any limit of 2 or more keeps all three pages alive, so no fragment is destroyed
			// while swiping between neighbours.
			viewPager.setOffscreenPageLimit(14);
			viewPager.setCurrentItem(CENTER_PAGE, false);
			loadingPanel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds the previous, selected and next month fragments, wrapping across years. Month 0 gives
	 * a previous month of 11 in year-1, and month 11 gives a next month of 0 in year+1. The
	 * neighbours open on day 1; the centre opens on the selected day of _calendar.
	 */
	private List<CalendarFragment> getFragments()
	{
		List<CalendarFragment> fList = new ArrayList<CalendarFragment>();
        int prev_month = month-1, prev_year = year;
        if(prev_month<0)
        {
        	prev_month = 11;
        	prev_year--;
        }
        int next_month = month+1, next_year = year;
        if(next_month>11)
        {
        	next_month = 0;
        	next_year++;
        }
		fList.add(CalendarFragment.newInstance(this, gridview_type, 0, 1, prev_month, prev_year));
		fList.add(CalendarFragment.newInstance(this, gridview_type, CENTER_PAGE, _calendar.get(Calendar.DAY_OF_MONTH), month, year));
		fList.add(CalendarFragment.newInstance(this, gridview_type, 2, 1, next_month, next_year));
		return fList;
	}
	
    /**
     * Keys written here are the ones onCreate reads back when savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle icicle)
    {
    	super.onSaveInstanceState(icicle);
        icicle.putInt("type", gridview_type);
        icicle.putInt("month", month);
        icicle.putInt("year", year);
        icicle.putString("currentDay", currentDay);
    }

	/**
	 * Instead of adapting the current views, the fragments are torn down and the activity is
	 * relaunched with the current day and type, so the layout is inflated again for the new
	 * configuration.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig)
    {
		removeFragments();
		restartActivity();
    	super.onConfigurationChanged(newConfig);
    }
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.button_reperibilita:
			start_SetupReperibilitaActivity(currentDay);
			break;
		case R.id.calendar_actionbar_shift2_picker:
			// The secondary picker toggles: with no shift chosen it opens the shift selector for
			// destination 2, otherwise it clears the selection.
			if(Limitations.canAccessToSecondaryShift(context, true))
			{
				if(current_shiftPicker==-2) //shift non scelto
					//intent per selezione tipo turno lavorativo aka secondario
					start_SelectTurnoActivity(null, 0, 2, "shiftPicker");
				else
					set_shiftPicker(-2, 2);
			}
			break;
		case R.id.calendar_actionbar_shift_picker:
			if(current_shiftPicker==-2) //shift non scelto
				//intent per selezione tipo turno lavorativo primario
				start_SelectTurnoActivity(null, 0, 1, "shiftPicker");
			else
				set_shiftPicker(-2, 1);
			break;
		case R.id.button_overtime:
			if(Limitations.canAccessToOvertime(context, true))
				start_SetupOvertimeActivity(currentDay, pageAdapter.fragments.get(CENTER_PAGE).get_currentGiornoId());
			break;
		case R.id.calendar_actionbar_add_nota:
			start_SetupNoteActivity(currentDay);
			break;
		}
	}
	
	/**
	 * Nothing is launched when giorno is null.
	 */
	public void start_SetupOvertimeActivity(String giorno, int currentGiornoId)
	{
		Intent intent = new Intent(this, SetupOvertimeActivity.class);
		if(giorno!=null)
		{
			intent.putExtra("giorno"+getPackageName(), giorno);
			intent.putExtra("giorno_id"+getPackageName(), currentGiornoId);
			startActivityForResult(intent, MainActivity.SETUP_OVERTIME_ACTIVITY_ID);
		}
	}

	/**
	 * With null, _calendar is reset to now and currentDay is rebuilt from it. Otherwise the
	 * yyyyMMdd string is parsed into a new Calendar and month and year are taken from it. For
	 * example, "…0315" gives month 2, because Calendar months start at 0.
	 */
	public void set_currentDay(String day)
	{
		if(day == null)
		{
			_calendar = Calendar.getInstance(Locale.getDefault());
			month = _calendar.get(Calendar.MONTH);
			year = _calendar.get(Calendar.YEAR);
			currentDay = DateTimeTools.getDate(_calendar.get(Calendar.DAY_OF_MONTH), month+1, year, "yyyyMMdd");
		}
		else
		{
			currentDay = day;
			_calendar = DateTimeTools.getDateFromString("yyyyMMdd", currentDay, null);
			month = _calendar.get(Calendar.MONTH);
			year = _calendar.get(Calendar.YEAR);
		}
	}
	
	RelativeLayout loadingPanel;
	private static final int LOADING_TIME = 200;
	private int gridview_type;
	CalendarPageAdapter pageAdapter;
	private Calendar _calendar;
	/**
	 * Returns the fixed centre index rather than focusedPage, because the pager is always
	 * re-centred after a swipe.
	 */
	public int get_currentFocusedPage()
	{
		return CENTER_PAGE;
	}
	
	ViewPager viewPager;
	/**
	 * Pager adapter over a fixed list of three fragments. getItemPosition returns POSITION_NONE,
	 * so every item counts as changed whenever the data set is reported changed. Month changes go
	 * through setCalendar, which updates the existing fragments in place.
	 */
	private class CalendarPageAdapter extends FragmentStatePagerAdapter
	{
		private Calendar _calendar;
		private int day, month, year;
		
		public List<CalendarFragment> fragments;
		private Context context;
		private FragmentManager fm;
		
		public CalendarPageAdapter(Context context, FragmentManager fm, List<CalendarFragment> fragments, int day, int month, int year)
		{
			super(fm);
			this.fragments = fragments;
			this.context = context;
			this.fm = fm;
			this.month = month;
			this.year = year;
			this.day = day;
		}
		
		@Override 
		public Fragment getItem(int position)
		{
			return this.fragments.get(position);
		}

		@Override
		public int getCount()
		{
			return this.fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
		    return POSITION_NONE;
		}     
		
		public void swapPageNext(int month, int year)
		{	
			this.month = month;
			this.year = year;
			
			set_currentDay(DateTimeTools.getDate(_calendar.get(Calendar.DAY_OF_MONTH), month+1, year, "yyyyMMdd"));
			
	        int prev_month = month-1, prev_year = year;
	        if(prev_month<0)
	        {
	        	prev_month = 11;
	        	prev_year--;
	        }
	        int next_month = month+1, next_year = year;
	        if(next_month>11)
	        {
	        	next_month = 0;
	        	next_year++;
	        }

			fragments.set(0, fragments.get(CENTER_PAGE));
			fragments.set(CENTER_PAGE, fragments.get(2));
			fragments.get(2).updateUI(2, next_month, next_year);
			viewPager.setCurrentItem(CENTER_PAGE, false);
		}
		
		public void swapPagePrev(int month, int year)
		{
			this.month = month;
			this.year = year;
			set_currentDay(DateTimeTools.getDate(_calendar.get(Calendar.DAY_OF_MONTH), month+1, year, "yyyyMMdd"));

			int prev_month = month-1, prev_year = year;
	        if(prev_month<0)
	        {
	        	prev_month = 11;
	        	prev_year--;
	        }
	        int next_month = month+1, next_year = year;
	        if(next_month>11)
	        {
	        	next_month = 0;
	        	next_year++;
	        }
			
			fragments.set(2, fragments.get(CENTER_PAGE));
			fragments.set(CENTER_PAGE, fragments.get(0));
			fragments.get(0).updateUI(0, prev_month, prev_year);
			viewPager.setCurrentItem(CENTER_PAGE, false);
		}

		/**
		 * Repeats the wrap-around of getFragments, then tells each fragment which slot and month
		 * to show without replacing it.
		 */
		public void setCalendar(int month, int year)
		{
			this.month = month;
			this.year = year;			
	        int prev_month = month-1, prev_year = year;
	        if(prev_month<0)
	        {
	        	prev_month = 11;
	        	prev_year--;
	        }
	        int next_month = month+1, next_year = year;
	        if(next_month>11)
	        {
	        	next_month = 0;
	        	next_year++;
	        }
			
			fragments.get(CENTER_PAGE).updateUI(CENTER_PAGE, month, year);
			fragments.get(0).updateUI(0, prev_month, prev_year);
			fragments.get(2).updateUI(2, next_month, next_year);
		}
		
		/**
		 * Assumes the list holds exactly the three fragments built by getFragments.
		 */
		public void disableFragments()
		{
			if(fragments!=null)
			{
				fragments.get(0).disableFragment();
				fragments.get(1).disableFragment();
				fragments.get(2).disableFragment();
			}
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			return null;
		}
	}
	
	/*
	 * FUNCTIONS ZONE
	 * -----------------------------------------------------------
	 */
	private static final int buttonCornerRadius = 15;
	private static final int buttonStrokeWidth = 2;
	public int get_currentShiftPicker()
	{
		return current_shiftPicker;
	}
	public int get_currentShiftPicker_dest()
	{
		return current_shiftPicker_dest;
	}
	/**
	 * Stores the selection in the static fields and recolours both pickers. Id -2 means
	 * transparent, -1 means the layout background colour, and any other id takes its colour from
	 * the shift record. Only the button matching dest gets that fill and a contrasting text
	 * colour. For example, id 5 with dest 2 leaves the primary picker transparent with
	 * stroke-coloured text and fills the secondary picker with the colour of shift 5.
	 */
	public void set_shiftPicker(int turno_id, int dest)
	{
		current_shiftPicker = turno_id;
		current_shiftPicker_dest = dest;
		
		//Get transparent colors
		String strCol_trasp = "#00000000";
		int[] colors_trasp = Functions.getIntGradientsFromStrings(this, strCol_trasp, strCol_trasp, PLAIN_COLOR);
		
		String strCol = null;
		if(current_shiftPicker==-2)
			strCol = strCol_trasp;
		else if(current_shiftPicker==-1)
			strCol = BG_COLOR;
		else {
			TurniData td = StoredProcedures.getTurniData(CalendarPageViewActivity.this, current_shiftPicker);
			if(td != null)
				strCol = td.colore;
		}
		// Text colour is chosen between two fixed candidates by how it contrasts with the fill
		// colour strCol.
		int textColor = Color.parseColor(Functions.getTextColorForPlainView(context, strCol, "#FF78FFE4", "#FF0078E1", 450, PLAIN_COLOR));
		int[] colors = Functions.getIntGradientsFromStrings(this, strCol, strCol, PLAIN_COLOR);

		// The stroke contrasts with the layout background, so an unfilled picker stays visible on
		// it.
		int strokeColor = Color.parseColor(Functions.getTextColorForPlainView(context, BG_COLOR, "#FFFFFFFF", "#FF000000", 450, PLAIN_COLOR));
		button_shiftPicker.setBackgroundResource(R.drawable.calendar_button_selector);
		button_shift2Picker.setBackgroundResource(R.drawable.calendar_button_selector);
		if(current_shiftPicker==-2)
		{
			Functions.setBackgroundGradient(button_shiftPicker, colors_trasp, buttonStrokeWidth, strokeColor, buttonCornerRadius);
			Functions.setBackgroundGradient(button_shift2Picker, colors_trasp, buttonStrokeWidth, strokeColor, buttonCornerRadius);
			button_shiftPicker.setTextColor(strokeColor);
			button_shift2Picker.setTextColor(strokeColor);
		}
		else if(current_shiftPicker_dest==1)
		{
			Functions.setBackgroundGradient(button_shiftPicker, colors, buttonStrokeWidth, strokeColor, buttonCornerRadius);
			Functions.setBackgroundGradient(button_shift2Picker, colors_trasp, buttonStrokeWidth, strokeColor, buttonCornerRadius);
			button_shiftPicker.setTextColor(textColor);
			button_shift2Picker.setTextColor(strokeColor);
		}
		else
		{
			Functions.setBackgroundGradient(button_shiftPicker, colors_trasp, buttonStrokeWidth, strokeColor, buttonCornerRadius);
			Functions.setBackgroundGradient(button_shift2Picker, colors, buttonStrokeWidth, strokeColor, buttonCornerRadius);
			button_shiftPicker.setTextColor(strokeColor);
			button_shift2Picker.setTextColor(textColor);
		}
	}
	
	/**
	 * Shift-selection results tagged "shiftPicker" update the picker. Other shift-selection
	 * results, and results of every other request code, go to the centre fragment, with any
	 * exception logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == MainActivity.SELECT_TURNO_ACTIVITY_ID)
		{
			if (data != null
					&& data.getExtras()
							.getString("action" + context.getPackageName())
							.equals("ok"))
			{
				int turno_id = data.getExtras().getInt(
						"turno_id" + context.getPackageName());
				data.getExtras().getInt(
						"giorno_id" + context.getPackageName());				
				String extra_data = data.getExtras().getString(
						"extra_data" + context.getPackageName());
				int dest = data.getExtras().getInt("destination" + context.getPackageName());
				
				if(extra_data.equals("shiftPicker"))
				{
					set_shiftPicker(turno_id, dest);
				} 
				else if(pageAdapter!=null)
				{
					try {
						pageAdapter.fragments.get(CENTER_PAGE).onActivityResult(requestCode, resultCode, data);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		else if(pageAdapter!=null)
		{
			try {
				pageAdapter.fragments.get(CENTER_PAGE).onActivityResult(requestCode, resultCode, data);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tipo 1 and 2 select their own icons; any other value shows the off icon. Nothing changes
	 * when reperibilita access is denied.
	 */
	public void setButtonReperibilita(int tipo) {
		if(Limitations.canAccessToReperibilita(context, false))
		{
			switch(tipo) {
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
	
	/**
	 * Type 1 is handled by a separate activity and this one finishes. Any other type is stored and
	 * the activity is rebuilt with it.
	 */
	public void start_CalendarActivity(int calendarType)
	{
		if(calendarType==1)
		{
			Functions.start_CalendarActivity(this, MainActivity.CALENDAR_ACTIVITY_ID, null, calendarType);
			go_back();
		}
		else
		{
			gridview_type = calendarType;
			removeFragments();
			restartActivity();
		}
	}

	public void start_ListNoteActivity(String day)
	{
		Intent intent = new Intent(context, ListGiorniActivity.class);
		intent.putExtra("caller"+context.getPackageName(),MainActivity.CALENDAR_PAGE_VIEW_ACTIVITY_ID);
		intent.putExtra("data"+context.getPackageName(),day);
		startActivityForResult(intent, MainActivity.LIST_GIORNI_ACTIVITY_ID);
	}

	public void start_SetupNoteActivity(String giorno)
	{
		// The note limit is checked against the note count the centre fragment holds for the
		// current day.
		if(Limitations.canAddNewNote(context, true, pageAdapter.fragments.get(CENTER_PAGE).getCurrentDay_numeroNote()))
		{
			Intent intent = new Intent(this, SetupNoteActivity.class);
			intent.putExtra("data_sel"+getPackageName(), giorno);
			intent.putExtra("id"+getPackageName(), 0);
			startActivityForResult(intent, MainActivity.SETUP_NOTE_ACTIVITY_ID);
		}
	}

	public void start_SetupReperibilitaActivity(String giorno)
	{
		Intent intent = new Intent(this, SetupReperibilitaActivity.class);
		if(giorno!=null)
		{
			intent.putExtra("giorno"+getPackageName(), giorno);
			startActivityForResult(intent, MainActivity.SETUP_REPERIBILITA_ACTIVITY_ID);
		}
	}

	/**
	 * Invoca SelectTurnoActivity. Se giorno e' null viene aperta la selezione generica
	 * di un turno per lo shiftPicker.
	 * @param String giorno
	 * @param int giorno_id
	 * @param int dest tipo di turno (primario o secondario)
	 * @param String extraData
	 */
	public void start_SelectTurnoActivity(String giorno,
			int giorno_id, int dest, String extraData)
	{
		// Destinations below 1 are raised to 1, the primary shift.
		if(dest<1)
			dest=1;
			
		Intent intent = new Intent(this, SelectTurnoActivity.class);
		if(giorno == null) //caso generico di aggiunta di un turno [shiftPicker]
		{
			intent.putExtra("giorno"+getPackageName(), 
					getResources().getString(R.string.calendar_pick_a_shift).toString());
			intent.putExtra("giorno_id"+getPackageName(), -1);
			intent.putExtra("extra_data"+getPackageName(), "shiftPicker");
		}
		else
		{
			intent.putExtra("giorno"+getPackageName(), giorno);
			intent.putExtra("giorno_id"+getPackageName(), giorno_id);
			intent.putExtra("extra_data"+getPackageName(), extraData);
		}	
		intent.putExtra("destination"+getPackageName(), dest);
		intent.putExtra("caller"+getPackageName(), MainActivity.CALENDAR_PAGE_VIEW_ACTIVITY_ID);
		startActivityForResult(intent, MainActivity.SELECT_TURNO_ACTIVITY_ID);
	}

	public void start_ListTurniActivity()
	{
		Intent intent = new Intent(this, ListTurniActivity.class);
		startActivityForResult(intent, MainActivity.LIST_TURNI_ACTIVITY_ID);
	}

	public void start_ReportTurniActivity()
	{
		Intent intent = new Intent(this, ReportTurniActivity.class);
		intent.putExtra("caller"+getPackageName(), MainActivity.CALENDAR_ACTIVITY_ID);
		startActivityForResult(intent, MainActivity.REPORT_TURNI_ACTIVITY_ID);
	}

	public void start_HelpActivity(View v)
	{
		Intent intent = new Intent(this, HelpActivity.class);
		intent.putExtra("idx"+getPackageName(), HelpActivity.HELP_CALENDAR);
		startActivity(intent);
	}

	public void start_SettingsActivity()
	{
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, MainActivity.SETTINGS_ACTIVITY_ID);
	}

	/**
	 * Builds a report range covering the displayed month. The calendar is set to day 1, then
	 * getActualMaximum gives the last day, so a 30-day month yields day 01 to day 30 in yyyyMMdd
	 * form.
	 */
	private void getScreenshotForReport()
	{
		if(Limitations.canAccessToReport(context, true))
		{
			Calendar c = Calendar.getInstance(Locale.getDefault());
			c.set(_calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), 1);
			String dataDa =  ""+DateFormat.format("yyyyMMdd", c.getTime());
			int daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			c.set(_calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), daysInMonth);
			String dataA =  ""+DateFormat.format("yyyyMMdd", c.getTime());
			Functions.getScreenshotForReport(this, MainActivity.CALENDAR_ACTIVITY_ID, 1, dataDa, dataA, null);
		}
	}

	public void go_back()
	{
		finish();
	}
	
	/**
	 * Reuses the launching intent so its other extras survive; only the day and type are replaced
	 * before this instance finishes and a new one starts.
	 */
	private void restartActivity()
	{
		Intent intent = getIntent();
		intent.removeExtra("day"+getPackageName());
		intent.putExtra("day"+getPackageName(), currentDay);
		intent.putExtra("type"+getPackageName(), gridview_type);
		finish();
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	/*
	 * Kill/OnSuspend/etc events ZONE
	 * -----------------------------------------------------------
	 */
	DatePickerDialog dialogDatePicker;
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The date dialog is dismissed on pause so its window is not left attached to a paused
		// activity.
		if(dialogDatePicker!=null)
			dialogDatePicker.dismiss();
	    if(adMob!=null)
	    	adMob.pause();
	    if(balloon!=null)
	    	balloon.pause();
	    // The slide menu is closed so it is not left open on return.
	    if(menubar!=null)
			menubar.hideLayout(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	    if(adMob!=null)
	    	adMob.resume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	    // Pending balloon and refresh runnables are cancelled so they do not touch views after the
	    // activity is destroyed.
	    if(handler!=null)
	    	handler.removeCallbacksAndMessages(null);
	    if(updateHandler!=null)
	    	updateHandler.removeCallbacksAndMessages(null);
	    if(adMob!=null)
	    	adMob.destroy();
	    if(balloon!=null)
	    	balloon.destroy();
	}
	
	/**
	 * Disables and removes the three fragments and detaches the pager before a restart. Each step
	 * is wrapped in try, so a null pageAdapter (for example, before the delayed setup has run)
	 * only logs an exception. Afterwards viewPager is null.
	 */
	public void removeFragments()
	{
		try {
			pageAdapter.disableFragments();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(viewPager != null)
		{
			try {
				getSupportFragmentManager().beginTransaction().remove(pageAdapter.fragments.get(0)).commit();
				getSupportFragmentManager().beginTransaction().remove(pageAdapter.fragments.get(1)).commit();
				getSupportFragmentManager().beginTransaction().remove(pageAdapter.fragments.get(2)).commit();
			} catch (Exception e) {
				e.printStackTrace();				
			}
			viewPager.removeAllViews();
			viewPager = null;
		}
	}

	/*
	 * ADS and BALLOONS ZONE
	 * -----------------------------------------------------------
	 */	
	Handler handler = null;
	Balloon balloon = null;
	
	/**
	 * The ad area is hidden both when ads are not supported and when AdMob fails to initialise in
	 * it.
	 */
	private void adInit(String unit_id)
	{
		if(LicenseTools.isAdSupported())
		{
			adMob = new AdMob(this, unit_id, 
					getResources().getString(R.string.ad_main_test_device), "2");
			if(!adMob.adInit(this, (RelativeLayout)findViewById(R.id.ad_layout)))
			{
				RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		}
	}
    
    private void start_showBalloon()
    {     
        // Tips show only when the preference allows them, after Balloon.TIME_START_BALLOON_SECONDS
        // on the shared handler that onDestroy cancels.
        if(MyPreferences.checkTips(context))
        {
			if(handler==null)
				handler = new Handler();
		    handler.postDelayed(new Runnable() {
		        public void run() {
		        	showBalloon(false);
		        }
		    }, Balloon.TIME_START_BALLOON_SECONDS);
        }
    }
    
    /**
     * A single Balloon is created lazily and reused. With reset true, as from the menubar, the
     * stored balloon progress for this screen's id list is reset from index 0 before it is shown
     * again.
     */
    private void showBalloon(boolean reset)
    {
    	if(balloon==null)
    		balloon = new Balloon(this, this);
       	if(reset)
       	{
	       	Balloon.resetPreferenceBalloon(this,
	       			0,
	       			Balloon.BALLOON_CALENDAR_EXTENDED_IDS);
       	}
        balloon.setAutoSlide(true);
        balloon.showBalloon(Balloon.BALLOON_CALENDAR_EXTENDED_IDS, 0);
    }
    
	public void start_DatePickerDialog()
	{
		// currentDay is split into year, 1-based month and day, so the month is lowered by one for
		// the dialog; onCreate always sets currentDay before this can be reached.
		int[] date_split = DateTimeTools.splitDate("yyyyMMdd", currentDay);
		String titolo = context.getResources().getString(
				R.string.calendar_select_data_comment);
		dialogDatePicker = new DatePickerDialog(context,
				mDateSetListener,
				date_split[0], 
				date_split[1]-1,
				date_split[2]);
		dialogDatePicker.setTitle(titolo);
		dialogDatePicker.show();
	}
}
