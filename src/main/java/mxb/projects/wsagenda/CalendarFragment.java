/*
 * Shows one month of a shift calendar in a pager page, either as a 7-column month grid (type 2), a
 * one-column list, or a one-column agenda (type 4). onCreateView reads the page's month, year and
 * selected day from the arguments or from saved state. setArrayTurni and setArrayGiorno then load
 * shift definitions, day rows, an optional second shift set and notes into index-aligned lists,
 * and _setupAdapter builds a GridCellAdapter whose getView binds each cell from a GiorniHolder
 * stored as a tag on the cell button. Touching a cell either assigns the shift picked in the host
 * activity through saveTurno, which writes through the content provider and optionally to Google
 * Calendar, or selects the day and on a second tap opens notes or shift selection. Every call into
 * the host casts getActivity() to CalendarPageViewActivity and is skipped while isFinishing is
 * set; context, CELL_BG_COLOR and dati_giorno_selezionato are static and so shared by all pages.
 */
package mxb.projects.wsagenda;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import mxb.projects.utils.CalendarGrid;
import mxb.projects.utils.ConversionTools;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LogTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.pref.MyPreferences;

public class CalendarFragment extends Fragment {

    /**
     * Log tag passed to LogTools when the note cursor is read.
     */
    private static final String tag = "CalendarFragment";

    /**
     * Reassigned to the host activity in every onCreateView, so all pages share the context of the
     * most recently created one.
     */
    private static Context context = null;
    private static String BG_COLOR;
    /**
     * Grid colour from preferences; it is the base of every cell gradient and the input used to
     * choose light or dark text colours.
     */
    private static String CELL_BG_COLOR;
    /**
     * Holder of the cell released by the last touch; saveTurno copies the untouched shift slot
     * from it and then stores the new value back into it.
     */
    private static GiorniHolder dati_giorno_selezionato = new GiorniHolder();

    private View view=null;
    /**
     * Agenda note entries start with "[icon" plus an icon id plus "]", or with "[prio" plus a
     * priority id plus "]"; set_gridCell strips these markers to choose the leading image.
     */
    private final static String ICON_ID_PRE="[icon";
    private final static String ICON_ID_POST="]";
    /**
     * The priority marker has no closing constant of its own and ends with ICON_ID_POST.
     */
    private final static String PRIO_ID_PRE="[prio";

    /**
     * Set by onDestroy and disableFragment and cleared by onCreateView and onResume; when true,
     * every method that would reach the host activity returns early or returns -1.
     */
    private boolean isFinishing=false;

    /**
     * Index of this page in the pager; getView compares it with the host's focused page so that
     * only that page requests focus on its selected cell.
     */
    private int page_id=0;
    /**
     * Pixel sizes computed in onCreateView; iconWidth and iconMargin size agenda note icons, and
     * gridWidth is the exact width used to measure agenda rows.
     */
    private int iconWidth;
    private int iconMargin;
    private int gridWidth;

    /**
     * 2 gives the 7-column month grid, 4 the agenda with its own cell layout and no weekday
     * header, and any other value a one-column list.
     */
    private int gridview_type;
    /**
     * Set to a day of the shown month; its DAY_OF_MONTH is what onSaveInstanceState stores.
     */
    private Calendar _calendar;
    /**
     * month is 1-based: newInstance and updateUI add 1 to a Calendar month and every _calendar.set
     * subtracts it again.
     */
    private int month, year;

    private GridCellAdapter adapter=null;

    /**
     * Replaced by each GridCellAdapter constructor; it supplies day, month, year and kind per
     * position plus the grid's date range for on-call data.
     */
    public CalendarGrid calendarGrid;

    private GridView calendarView;
    private LinearLayout gridLayout;

    /**
     * Selected day as yyyyMMdd; saveTurno writes the row for this day and a new adapter starts
     * with it as the selected cell.
     */
    private String currentDay=null;

    /**
     * Pattern used to parse the "day-month-year" string that getView builds from unpadded
     * integers, before it becomes yyyyMMdd.
     */
    private static final String FORMAT_DATE_GRIDCELL_TAG="d-MM-yyy";
    /**
     * Kind strings compared with calendarGrid.getKindString results; holidays arrive as the
     * literal "HOLY".
     */
    private static final String COLOR_KIND_OTHER_MONTHS="OTHER";
    private static final String COLOR_KIND_CURRENT_MONTH="MONTH";
    private static final String COLOR_KIND_CURRENT_DAY="DAY";

    /**
     * Database id of the selected day's row, set by selection and by a long press; the host reads
     * it through get_currentGiornoId.
     */
    private int currentGiornoId;

    /**
     * array_giorni, array_note and array_giorni_lista_giorni are kept index-aligned by
     * setArrayGiorno, so the index that getDayIndex finds for a date addresses all three.
     */
    private ArrayList<NoteData> array_note=new ArrayList<NoteData>();
    private ArrayList<GiorniData> array_giorni=new ArrayList<GiorniData>();
    /**
     * array_turni_lista_id holds the ids of array_turni in the same order, so getShiftIndex
     * returns a position valid in array_turni.
     */
    private ArrayList<TurniData> array_turni =new ArrayList<TurniData>();
    private ArrayList<Integer> array_turni_lista_id=new ArrayList<Integer>();
    private ArrayList<String> array_giorni_lista_giorni=new ArrayList<String>();
    private ArrayList<ReperibilitaData> array_reperibilita=new ArrayList<ReperibilitaData>();
    private ArrayList<PrioritaData> array_priorita=new ArrayList<PrioritaData>();
    private Functions F;
    private MyPreferences Pref;

    /**
     * Defaults only; onCreateView replaces them with dimension resources, and the current-day
     * width is set equal to the selected width.
     */
    private int STROKE_WIDTH=1;
    private int STROKE_WIDTH_SELECTED=6;
    private int STROKE_WIDTH_CURRENT_DAY=6;

    /**
     * Note count of the selected day, copied by set_gridCell_selected and read by the host via
     * getCurrentDay_numeroNote.
     */
    private int demo_currentDay_numero_note;
    /**
     * Shift display preference: 2 shows shift icons, 0 shows time range with the shift name, any
     * other value the time range only; value 1 also enables text scaling in the grid.
     */
    private int showShiftIcon=0;
    /**
     * Set by a cell long click and consumed by the following ACTION_UP, which then opens shift
     * selection instead of the note list.
     */
    private boolean longPressOnCell_IsActive=false;
    /**
     * Set by a long click on the month title; the next ACTION_UP on the title clears it and asks
     * the host to update its adapter.
     */
    private boolean longPressOnCurMonth_IsActive=false;
    private boolean showNoteIcon=false;
    /**
     * Cell that last gained focus or was drawn as selected; selectCurrentDayGridcell gives focus
     * back to it.
     */
    public View last_selected_gridcell=null;

    /**
     * Month is stored +1, so callers pass a 0-based Calendar month; every key carries the package
     * name suffix and must match the keys read in onCreateView and written in onSaveInstanceState.
     * The Bundle capacity of 2 is only an initial size, and the Bundle grows to hold the five
     * values.
     */
    public static final CalendarFragment newInstance(Context context, int gridview_type, int page_id, int day, int month, int year)
    {
        CalendarFragment f = new CalendarFragment();
        Bundle bdl = new Bundle(2);
        bdl.putInt("month" + context.getPackageName(), month+1);
        bdl.putInt("year" + context.getPackageName(), year);
        bdl.putInt("day" + context.getPackageName(), day);
        bdl.putInt("page_id" + context.getPackageName(), page_id);
        bdl.putInt("type" + context.getPackageName(), gridview_type);
        f.setArguments(bdl);
        return f;
    }



    /**
     * Builds the page in a fixed order: preferences and sizes first, then month and year, then the
     * data lists, then header and title listeners, and last the adapter. The adapter is built last
     * because its constructor and getView read currentDay, gridview_type and the lists filled just
     * before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getActivity();
        view=inflater.inflate(R.layout.calendar_fragment, container, false);

        F=new Functions(context);
        Pref=new MyPreferences(context);

        // Applied before any resource string is read below, so header and title texts follow the
        // chosen language.
        Pref.setApplicationLanguage();
        isFinishing=false;

        int START_WITH_DAY=Pref.getSettingStartWeekWith();
        // The fragment is not retained across configuration changes; its state comes back only
        // through the bundle written by onSaveInstanceState.
        setRetainInstance(false);

        showShiftIcon=Pref.getSettingCalendarExtendedShiftDetails();
        showNoteIcon=Pref.checkNoteIcon();

        RelativeLayout layout = (RelativeLayout)  view.findViewById(R.id.main_layout);
        BG_COLOR= Functions.setLayoutBackground(context, layout);
        CELL_BG_COLOR=Pref.getSettingGridColor();
        STROKE_WIDTH=context.getResources().getDimensionPixelSize(R.dimen.button_calendar_day_stroke_width);
        STROKE_WIDTH_SELECTED=context.getResources().getDimensionPixelSize(R.dimen.button_calendar_day_stroke_width_selected);
        STROKE_WIDTH_CURRENT_DAY=STROKE_WIDTH_SELECTED;
        // Screen width minus twice the converted horizontal margin; used as the exact width when
        // agenda rows are measured.
        gridWidth=DisplayTools.getScreenWidth(context)- (int)(ConversionTools.convertDpToPixel_byDensity(getResources().getDimension(R.dimen.activity_horizontal_margin), context)*2);
        iconWidth=(int)ConversionTools.convertDpToPixel_byDensity(getResources().getDimension(R.dimen.image_shift_icon_width), context);
        iconMargin=(int)ConversionTools.convertDpToPixel_byDensity(getResources().getDimension(R.dimen.field_margin), context);
        gridLayout = (LinearLayout) view.findViewById(R.id.grid_layout);

        _calendar=Calendar.getInstance(Locale.getDefault());
        // Restored month is already 1-based, because onSaveInstanceState stores the field as is,
        // so it is used without adding 1.
        if (savedInstanceState != null)
        {
            gridview_type=savedInstanceState.getInt("type" + context.getPackageName());
            month = savedInstanceState.getInt("month" + context.getPackageName());
            year = savedInstanceState.getInt("year" + context.getPackageName());
            page_id=savedInstanceState.getInt("page_id" + context.getPackageName());
            _calendar.set(year, month - 1, savedInstanceState.getInt("day" + context.getPackageName()));
            currentDay=savedInstanceState.getString("currentDay" + context.getPackageName());
        }
        else
        {
            gridview_type=getArguments().getInt("type" + context.getPackageName());
            month = getArguments().getInt("month" + context.getPackageName());
            year = getArguments().getInt("year" + context.getPackageName());
            page_id=getArguments().getInt("page_id" + context.getPackageName());
            // From arguments the calendar goes to day 1, while the selected day is formatted from
            // the day argument as yyyyMMdd.
            _calendar.set(year, month - 1, 1);
            currentDay=DateTimeTools.getDate(getArguments().getInt("day" + context.getPackageName()), month, year, "yyyyMMdd");
        }
        setArrayTurni();
        setArrayGiorno();
        array_priorita= StoredProcedures.getPriorityData(context, null);

        int textColor= Color.parseColor(F.getTextColorForPlainView(true));



        TextView  dom=(TextView) view.findViewById(R.id.calendar_dom);
        TextView  lun=(TextView) view.findViewById(R.id.calendar_lun);
        TextView  mar=(TextView) view.findViewById(R.id.calendar_mar);
        TextView  mer=(TextView) view.findViewById(R.id.calendar_mer);
        TextView  gio=(TextView) view.findViewById(R.id.calendar_gio);
        TextView  ven=(TextView) view.findViewById(R.id.calendar_ven);
        TextView  sab=(TextView) view.findViewById(R.id.calendar_sab);
        // The agenda has no weekday columns, so all seven header labels are hidden.
        if (gridview_type==4)
        {
            dom.setVisibility(View.GONE);
            lun.setVisibility(View.GONE);
            mar.setVisibility(View.GONE);
            mer.setVisibility(View.GONE);
            gio.setVisibility(View.GONE);
            ven.setVisibility(View.GONE);
            sab.setVisibility(View.GONE);
        }
        else
        {
            // With a Monday start the seven header views keep their ids but each shows the next
            // day, so the view named for Sunday shows Monday and the one named for Saturday shows
            // Sunday, and the Sunday colour moves to the last view.
            if (START_WITH_DAY==2)
            {
                dom.setText(context.getResources().getString(R.string.calendar_lun));
                lun.setText(context.getResources().getString(R.string.calendar_mar));
                mar.setText(context.getResources().getString(R.string.calendar_mer));
                mer.setText(context.getResources().getString(R.string.calendar_gio));
                gio.setText(context.getResources().getString(R.string.calendar_ven));
                ven.setText(context.getResources().getString(R.string.calendar_sab));
                sab.setText(context.getResources().getString(R.string.calendar_dom));

                dom.setTextColor(Color.parseColor(context.getResources().getString(R.color.calendar_week_day_text_color)));
                sab.setTextColor(Color.parseColor(context.getResources().getString(R.color.calendar_sunday_text_color)));
            }
            // Whichever end view shows a weekday gets the plain text colour; with a Monday start
            // this replaces the colour set on the first view just above.
            if (START_WITH_DAY==2)
            {
                dom.setTextColor(textColor);
            }
            else
            {
                sab.setTextColor(textColor);
            }
            lun.setTextColor(textColor);
            mar.setTextColor(textColor);
            mer.setTextColor(textColor);
            gio.setTextColor(textColor);
            ven.setTextColor(textColor);
        }

        TextView  curDateTextView=(TextView) view.findViewById(R.id.textView);
        curDateTextView.setTextColor(textColor);

        // A plain tap on the month title asks the host to open its date picker.
        curDateTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                start_DatePickerDialog();
            }
        });
        // Returns false so the click and long-click listeners still receive the gesture; only the
        // release after a long press is acted on here.
        curDateTextView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (longPressOnCurMonth_IsActive)
                    {
                        longPressOnCurMonth_IsActive=false;
                        updateAdapter(null);
                    }
                }
                return false;
            }
        });
        curDateTextView.setLongClickable(true);
        // Returning true consumes the long press, so the tap that opens the date picker is not
        // also delivered on release.
        curDateTextView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                longPressOnCurMonth_IsActive=true;
                return true;
            }
        });

        calendarView=(GridView)view.findViewById(R.id.calendar);
        _setupAdapter();

        return view;
    }


    /**
     * Redraws with the lists already loaded; use updateCalendar when the database has changed.
     */
    public void refreshView()
    {
        calendarView.invalidate();
        adapter.notifyDataSetChanged();
    }


    /**
     * Posts the rebuild 200 ms later on a Handler bound to the calling thread's looper.
     */
    public void setupAdapter()
    {
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                _setupAdapter();
            }
        }, 200);

    }


    /**
     * A new adapter also builds a new calendarGrid and reloads on-call periods in its constructor,
     * then the title is refreshed.
     */
    private void _setupAdapter()
    {

        if (gridview_type==2)
        {
            calendarView.setNumColumns(7);
        }
        else
        {
            calendarView.setNumColumns(1);
        }
        adapter=new GridCellAdapter(context, R.id.calendar_day_gridcell, month, year);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
        setCurrentMonthYearText();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables host calls for a page disabled through disableFragment, once it resumes.
        isFinishing=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        isFinishing=true;
    }

    /**
     * Title text is the month and year of day 1 of the shown month.
     */
    private void setCurrentMonthYearText()
    {
        String message = DateTimeTools.getDate(1, month, year, DateTimeTools.FORMAT_DATE_DISPLAY_NO_DAY);
        TextView messageTextView = (TextView) view.findViewById(R.id.textView);
        messageTextView.setText(message);
    }


    /**
     * A negative argument keeps the current value, and month arrives 0-based; for example
     * updateUI(-1, 0, -1) keeps page and year and sets month to 1. Nothing happens while finishing
     * or before the view exists.
     */
    public void updateUI(int page_id, int month, int year)
    {
        if (!isFinishing) {
            View v = getView();
            if (v == null) {
                return;
            }
            if (page_id > -1) {
                this.page_id = page_id;
            }
            if (month > -1) {
                this.month = month + 1;
            }
            if (year > -1) {
                this.year = year;
            }
            setCurrentMonthYearText();
            updateCalendar(true);
        }
    }



    /**
     * Lists are reloaded before the adapter is rebuilt because the new adapter binds cells from
     * them; shift definitions are reloaded only when update_turni is true.
     */
    public void updateCalendar(boolean update_turni)
    {
        if (!isFinishing) {
            if (update_turni) {
                setArrayTurni();
            }
            setArrayGiorno();
            setGridCellAdapterToDate(month, year);
        }
    }


    /**
     * Blocks host calls until the next onResume.
     */
    public void disableFragment()
    {
        isFinishing=true;
    }

    public int getCurrentDay_numeroNote()
    {
        return demo_currentDay_numero_note;
    }

    /**
     * Refocus happens 50 ms later; gaining focus runs the cell's focus listener, which draws the
     * selected outline.
     */
    public void selectCurrentDayGridcell()
    {
        Handler handler=new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (adapter != null) {
                    adapter.selectCurrentDayGridcell();
                }
            }
        },50);

    }


    /**
     * Save current month/year when the orientation changes
     */
    @Override
    public void onSaveInstanceState(Bundle icicle)
    {
        // month is written already 1-based, matching the restore branch of onCreateView, which
        // does not adjust it.
        super.onSaveInstanceState(icicle);
        icicle.putInt("month" + context.getPackageName(), month);
        icicle.putInt("type" + context.getPackageName(), gridview_type);
        icicle.putInt("year" + context.getPackageName(), year);
        icicle.putInt("page_id" + context.getPackageName(), page_id);
        icicle.putInt("day" + context.getPackageName(), _calendar.get(Calendar.DAY_OF_MONTH));
        icicle.putString("currentDay" + context.getPackageName(), currentDay);
    }


    /**
     * Shift, settings and day list editors can change shift definitions, so those results reload
     * everything. Note, overtime and on-call results reload only days and notes; the note editor
     * reloads whatever the result code, the other two only on RESULT_OK. A shift selection
     * confirmed with action "ok" saves the chosen shift and then reloads everything.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!isFinishing)
        {
            if (requestCode==MainActivity.LIST_TURNI_ACTIVITY_ID.intValue()
                    || requestCode==MainActivity.SETTINGS_ACTIVITY_ID.intValue()
                    || requestCode==MainActivity.LIST_GIORNI_ACTIVITY_ID.intValue()
                    )
            {
                updateCalendar(true);
            }
            else
            if (requestCode== MainActivity.SETUP_NOTE_ACTIVITY_ID.intValue()
                    || (resultCode == Activity.RESULT_OK
                        && requestCode== MainActivity.SETUP_OVERTIME_ACTIVITY_ID.intValue())
                    || (resultCode == Activity.RESULT_OK
                        && requestCode== MainActivity.SETUP_REPERIBILITA_ACTIVITY_ID.intValue()))
            {
                updateCalendar(false);

            }
            else
            if (requestCode== MainActivity.SELECT_TURNO_ACTIVITY_ID.intValue()
                    && data != null
                    && data.getExtras().getString("action" + context.getPackageName()).equals("ok"))
            {
                int turno_id= data.getExtras().getInt("turno_id" + context.getPackageName());
                int giorno_id=data.getExtras().getInt("giorno_id" + context.getPackageName());
                String extraData= data.getExtras().getString("extra_data" + context.getPackageName());
                int dest=data.getExtras().getInt("destination" + context.getPackageName());
                // A shift id of 0 saves nothing, but the lists and adapter are still rebuilt.
                if (turno_id!= 0) {
                    // extra_data "1" is sent when the day has overtime or an early exit, so
                    // saveTurno keeps the row even when the shift is removed.
                    saveTurno(giorno_id, turno_id, dest, extraData.equals("1"));
                }
                setArrayTurni();
                setArrayGiorno();
                setGridCellAdapterToDate(month, year);
            }
        }
    }


    public int get_currentGiornoId()
    {
        return currentGiornoId;
    }

    /**
     * This method and the ones below delegate to the host activity, which must be a
     * CalendarPageViewActivity, and do nothing once isFinishing is set.
     */
    public void setButtonReperibilita(int tipo)
    {
        if (!isFinishing) {
            ((CalendarPageViewActivity) getActivity()).setButtonReperibilita(tipo);
        }
    }

    public void set_currentDay(String day)
    {
        if(!isFinishing) {
            ((CalendarPageViewActivity) getActivity()).set_currentDay(day);
        }
    }

    public void updateAdapter(String day)
    {
        if(!isFinishing) {
            ((CalendarPageViewActivity) getActivity()).updateAdapter(day);
        }
    }

    private int get_currentFocusedPage()
    {
        // nel caso in cui fronteggia destroy
        if(isFinishing) {
            // -1 never equals a page_id taken from a pager, so a finishing page never requests
            // focus in getView.
            return -1;
        }
        else {
            return ((CalendarPageViewActivity)getActivity()).get_currentFocusedPage();
        }
    }


    /**
     * A value above -2 from the host means shift-picker mode in the cell touch handler; the -1
     * returned while finishing falls in that range too.
     */
    public int get_currentShiftPicker()
    {
        if(isFinishing) {
            return -1;
        }
        else {
            return ((CalendarPageViewActivity) getActivity()).get_currentShiftPicker();
        }
    }


    /**
     * Slot the picked shift goes to: 1 for the first shift, 2 for the second.
     */
    public int get_currentShiftPicker_dest()
    {
        if(isFinishing) {
            return -1;
        }
        else {
            return ((CalendarPageViewActivity) getActivity()).get_currentShiftPicker_dest();
        }
    }

    public void start_ListNoteActivity(String day)
    {
        if(!isFinishing) {
            ((CalendarPageViewActivity) getActivity()).start_ListNoteActivity(day);
        }
    }

    public void start_SelectTurnoActivity(String giorno, int giornoId, int destination, String extraData)
    {
        if(!isFinishing) {
            ((CalendarPageViewActivity) getActivity()).start_SelectTurnoActivity(giorno, giornoId, destination, extraData);
        }
    }

    public void start_DatePickerDialog()
    {
        if(!isFinishing) {
            ((CalendarPageViewActivity) getActivity()).start_DatePickerDialog();
        }
    }


    /**
     * Writes one shift slot of the day in currentDay and takes the other slot unchanged from
     * dati_giorno_selezionato, so that holder must describe the same day. No row yet means insert,
     * and the new id comes from the returned URI. Removing the only shift deletes the row within
     * the current set's selection. Every other case updates the row. Negative shift ids are
     * written as 0.
     */
    private void saveTurno(int giorno_id, int turno_id, int dest, boolean dontDelete)
    {
        int set_turni_corrente=Pref.getSettingCurrentSetTurni();

        final ContentValues values = new ContentValues();
        values.put("giorno", currentDay);
        values.put("set_turni_id", set_turni_corrente);

        if (dest==1)
        {
            values.put("turno_id", (turno_id < 0 ? 0 : turno_id));
            values.put("turno2_id", dati_giorno_selezionato.turno2_id);
        }
        else
        {
            values.put("turno_id", dati_giorno_selezionato.turno_id);
            values.put("turno2_id", (turno_id < 0 ? 0 : turno_id));
        }

        // Removing one slot while the other still holds a shift must not delete the row. Example:
        // dest 2, turno_id -1, giorno_id 7, kept turno_id 3 gives dontDelete true, so row 7 is
        // updated to keep shift 3 and clear slot 2.
        if (dontDelete == false && giorno_id>0 && turno_id <= 0) {
            if ((dest==1 && dati_giorno_selezionato.turno2_id >0)
                    || (dest==2 && dati_giorno_selezionato.turno_id >0)) {
                dontDelete = true;
            }
        }

        int id=giorno_id;
        Uri todoUri = Uri.parse(ListProvider.GIORNI_CONTENT_URI + "/" + giorno_id);
        if (giorno_id<= 0) {
            Uri result = context.getContentResolver().insert(ListProvider.GIORNI_CONTENT_URI, values);
            id=Integer.parseInt(result.getLastPathSegment().toString());
        }
        else if (turno_id <= 0 && dontDelete == false){
            context.getContentResolver().delete(todoUri, StoredProcedures.getSetTurniSelection(context), null);
        }
        else {
            context.getContentResolver().update(todoUri, values, StoredProcedures.getSetTurniSelection(context), null);
        }
        // The cached holder gets the raw id, negative included, so a later save of the other slot
        // writes the value just chosen.
        if (dest==1) {
            dati_giorno_selezionato.turno_id =turno_id;
        }
        else {
            dati_giorno_selezionato.turno2_id =turno_id;
        }

        // Calendar sync mirrors the slot: a removed shift deletes that slot's event for the row
        // id, and an assigned shift inserts an event. Error codes at or below ERROR_GENERIC are
        // shown to the user.
        if (GoogleCalendarTools.googleCalendarIsEnabled(context, GoogleCalendarTools.SYNC_SHIFTS))
        {
            if (turno_id<=0) {
                GoogleCalendarTools.deleteEventShift(context, id, (dest==1 ? GCalendarEventItem.TYPE_SHIFT1 : GCalendarEventItem.TYPE_SHIFT2));
            }
            else {
                GiorniData giorno=new GiorniData();
                giorno.id=id;
                giorno.event_type = (dest==1 ? GCalendarEventItem.TYPE_SHIFT1 : GCalendarEventItem.TYPE_SHIFT2);
                if (dest==1) {
                    giorno.turno1_id =turno_id;
                }
                else {
                    giorno.turno2_id =turno_id;
                }
                giorno.giorno=currentDay;
                int err=GoogleCalendarTools.insertEventShift(context, giorno);
                if (err<=GoogleCalendarTools.ERROR_GENERIC) {
                    GoogleCalendarTools.displayError(context, err);
                }
            }
        }
    }


    /**
     * If the constructor throws, the previous adapter stays in the field and is set again. The
     * calendar is moved to day 1 of the month.
     */
    private void setGridCellAdapterToDate(int month, int year)
    {
        try {
            adapter = new GridCellAdapter(context, R.id.calendar_day_gridcell, month, year);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (adapter != null)
        {
            try {
                _calendar.set(year, month - 1, 1);
                adapter.notifyDataSetChanged();
                calendarView.setAdapter(adapter);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    private void setArrayTurni()
    {
        //fill the array_turni & array_turni_lista_id array with data
        if (array_turni != null) {
            // Both lists are rebuilt together so their indexes stay aligned; a null result leaves
            // array_turni null and the id list empty, and getShiftIndex then returns -1 for every
            // id.
            array_turni.clear();
        }
        array_turni_lista_id.clear();
        array_turni = StoredProcedures.getTurniData(context, ListProvider.TURNI_CONTENT_URI);
        if (array_turni!=null)
        {
            for (int i = 0; i < array_turni.size(); i++) {
                array_turni_lista_id.add(array_turni.get(i).id);
            }
        }
    }


    /**
     * Rebuilds the three aligned day lists. Day rows come first, each with an empty NoteData
     * placeholder. Days from the next shift set are merged in next when enabled, and notes last,
     * each adding a row for its day if the day has none. After this getDayIndex(date) addresses
     * array_giorni, array_note and array_giorni_lista_giorni alike.
     */
    public void setArrayGiorno() {
        //fill the array_giorni array with data
        array_giorni_lista_giorni.clear();
        // Cleared before reassignment, so the old list object is emptied too.
        array_giorni.clear();

        array_giorni = StoredProcedures.getCalendarData(context, ListProvider.GIORNI_CONTENT_URI, "giorni.giorno asc", null);
        if (array_giorni == null) {
            array_giorni = new ArrayList<GiorniData>();
        }
        array_note.clear();
        for (int i= 0; i < array_giorni.size(); i++) {
            //rileva il valore di ciascun item
            array_note.add(new NoteData());

            //rileva il valore da cercare
            array_giorni_lista_giorni.add(array_giorni.get(i).giorno);
        }

        // se necessario carica anche l'altro set di turni
        if (Pref.getSettingShowNextSet() && StoredProcedures.getSetTurniData(context, null).size() > 1)
        {
            // The second set is the one after the current set in the list's order, or id 1 if the
            // current set is last or not found; with sets 1, 4, 6, current 4 gives 6 and current 6
            // gives 1.
            int set_idx=Pref.getSettingCurrentSetTurni();
            int set2_idx=1;
            ArrayList<SetTurniData> array_set_turni = StoredProcedures.getSetTurniData(context, null);

            for (int i = 0; i < array_set_turni.size(); i++) {
                if (array_set_turni.get(i).id == set_idx) {
                    if (array_set_turni.size() > i + 1) {
                        set2_idx = array_set_turni.get(i + 1).id;
                        break;
                    }
                }
            }

            // Days that only the second set has are appended with -1 placeholders in every
            // first-set field, while days already present just get the second set's two shift ids.
            ArrayList<GiorniData> array_giorni_set2 = StoredProcedures.getCalendarData(context, ListProvider.GIORNI_CONTENT_URI, "giorni.giorno asc", "set_turni_id="+set2_idx);
            if (array_giorni_set2 != null)
            {
                int idx = 0;
                for (int i = 0; i < array_giorni_set2.size(); i++) {
                    idx=getDayIndex(array_giorni_set2.get(i).giorno);
                    if (idx < 0)
                    {
                        GiorniData gd=new GiorniData();
                        gd.giorno = array_giorni_set2.get(i).giorno;
                        gd.turno1_id = -1;
                        gd.turno2_id = -1;
                        gd.id = -1;
                        gd.extraOraDa = " ";
                        gd.extraOraA = " ";
                        gd.extraNome = " ";
                        gd.numero_note = 0;

                        gd.set2_turno1_id = array_giorni_set2.get(i).turno1_id;
                        gd.set2_turno2_id = array_giorni_set2.get(i).turno2_id;

                        //rileva il valore di ciascun item
                        array_giorni.add(gd);
                        // Each appended day also gets a note placeholder and its date key, keeping
                        // the three lists aligned.
                        array_note.add(new NoteData());
                        array_giorni_lista_giorni.add(array_giorni_set2.get(i).giorno);
                    }
                    else
                    {
                        GiorniData gd=array_giorni.get(idx);
                        gd.set2_turno1_id=array_giorni_set2.get(i).turno1_id;
                        gd.set2_turno2_id=array_giorni_set2.get(i).turno2_id;
                        array_giorni.set(idx, gd);
                    }
                }
            }
        }


        // The agenda reads one row per note, and the other views read rows grouped by day with a
        // numero_note count.
        Uri todoUri;
        if (gridview_type== 4)
        {
            todoUri =Uri.parse(""+ ListProvider.NOTE_FOR_AGENDA_CONTENT_URI);
        }
        else
        {
            todoUri =Uri.parse(""+ ListProvider.NOTE_GROUPED_CONTENT_URI);
        }
        Cursor cursor = context.getContentResolver().query(todoUri, null, null, null, null);
        if (!DatabaseTools.isCursorEmpty(cursor))
        {
            String note_per_agenda="";
            //leggere ogni record, aggiungerlo all'array e chiudere il cursore
            cursor.moveToFirst();
            // Logs the first row's note count at level 10 to logcat.
            LogTools.printLog(tag, page_id+") setArrayGiorno(NOTE GROUPED) gridview_type=" + gridview_type +
                    " cursor.getCount()=" + cursor.getCount() +
                    " NUMERO_NOTE=" + cursor.getInt(cursor.getColumnIndex("numero_note")), 10, LogTools.DESTINATION_LOG_CAT);
            do {
                String day_nota = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
                int idx = getDayIndex(day_nota);

                String nota = cursor.getString(cursor.getColumnIndexOrThrow("nota"));
                String ora = cursor.getString(cursor.getColumnIndexOrThrow("nota_ora"));
                String sveglia = cursor.getString(cursor.getColumnIndexOrThrow("nota_alarm_on"));
                String image_path = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
                // Missing values get defaults: empty image path and note, time 00:00 and alarm
                // "off".
                if (image_path==null) {
                    image_path="";
                }
                if (nota==null) {
                    nota="";
                }
                if (ora==null) {
                    ora="00:00";
                }
                if (sveglia==null) {
                    sveglia="off";
                }
                String dalleTxt = context.getResources().getString(R.string.dalle);
                String alleTxt = context.getResources().getString(R.string.alle);
                String luogo = cursor.getString(cursor.getColumnIndex("luogo"));
                String oraDa = cursor.getString(cursor.getColumnIndex("ora_da"));
                String oraA = cursor.getString(cursor.getColumnIndex("ora_a"));
                int id_priority = cursor.getInt(cursor.getColumnIndex("id_priorita"));
                int num_note=cursor.getInt(cursor.getColumnIndex("numero_note"));
                if (gridview_type == 4)
                {
                    // joins all the notes of the same day into a single agenda entry
                    note_per_agenda = addNotaPerAgenda(cursor, false);
                    // The loop leaves the cursor on the last row of the current day, stepping back
                    // once when the next row has another date, so the outer moveToNext lands on
                    // the next day. Example with rows A1, A2, B1: the text becomes A1, then A2 is
                    // appended with "&split;", reading B1 sends the cursor back to A2, and the
                    // outer loop continues at B1.
                    boolean seek=true;
                    String day_nota_last = "";
                    do {
                        if (TextUtils.isEmpty(day_nota_last)) {
                            day_nota_last = day_nota;
                        } else if (day_nota_last.equals(day_nota)) {
                            note_per_agenda += addNotaPerAgenda(cursor, true);

                        } else { //giorno diverso dal precedente
                            note_per_agenda = nota;
                            day_nota_last = day_nota;
                            seek = false;
                        }

                        // se la moveToNext() restituisce false significa che il record letto e' l'ultimo
                        if (cursor.moveToNext()!=true) {
                            // No more rows: the day's text is complete, and the outer moveToNext
                            // will also return false.
                            seek = false;
                        }
                        else {
                            //controlla il giorno del prossimo cursore
                            day_nota = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
                            // day_nota is set back to the current day so the entry below is stored
                            // under that day, not the next one.
                            if (day_nota_last.equals(day_nota) == false) {
                                seek = false;
                                day_nota=day_nota_last;
                                cursor.moveToPrevious();
                            }
                        }
                    }  while (seek);
                }

                // A note on a day with no shift row creates both a NoteData and an empty day entry
                // with -1 shifts, appended to all three lists at the same index.
                if (idx < 0) {
                    NoteData nd = new NoteData();

                    nd.giorno = day_nota;
                    if (gridview_type == 4)
                    {
                        nd.nota = note_per_agenda;
                    }
                    else {
                        nd.nota = nota;
                    }
                    nd.alarmOra = ora;
                    nd.alarmOn = sveglia;
                    nd.luogo = luogo;
                    nd.oraA = oraA;
                    nd.oraDa= oraDa;
                    nd.priority_id = id_priority;
                    nd.luogo_e_ora = nd.setField_luogo_e_ora(dalleTxt, alleTxt);
                    nd.imageUrl=image_path;
                    array_note.add(nd);

                    GiorniData gd = new GiorniData();
                    gd.giorno = day_nota;
                    gd.turno1_id = -1;
                    gd.turno2_id = -1;
                    gd.set2_turno1_id = -1;
                    gd.set2_turno2_id = -1;
                    gd.id = -1;
                    gd.extraOraDa = " ";
                    gd.extraOraA = " ";
                    gd.extraNome = " ";
                    gd.numero_note = num_note;
                    array_giorni.add(gd);//aggiorno con turno "vuoto"
                    array_giorni_lista_giorni.add(day_nota);
                } else {
                    // Otherwise the day keeps its shifts and only the note count and the note
                    // fields of its existing NoteData are replaced. Time, alarm and image come
                    // from the day's first row.
                    GiorniData gd=array_giorni.get(idx);
                    gd.numero_note=num_note;
                    array_giorni.set(idx, gd);
                    NoteData nd = array_note.get(idx);
                    if (gridview_type == 4)
                    {
                        nd.nota = note_per_agenda;
                    }
                    else {
                        nd.nota = nota;
                    }
                    nd.alarmOra = ora;
                    nd.alarmOn = sveglia;
                    nd.luogo_e_ora = nd.setField_luogo_e_ora(dalleTxt, alleTxt);
                    nd.imageUrl=image_path;
                    nd.priority_id = id_priority;
                    array_note.set(idx, nd);
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
    }


    /**
     * Builds one agenda entry: an optional "&split;" separator, then "[icon" id "]" when the image
     * path maps to an icon id above 0, otherwise "[prio" priority id "]", then the place/time text
     * and the note. For example icon id 5 gives the prefix "[icon5]"; set_gridCell later splits on
     * "&split;" and strips the prefix.
     */
    private String addNotaPerAgenda(Cursor cursor, boolean add)
    {
        String note_per_agenda="";
        if (add) {
            note_per_agenda += "&split;";
        }
        int iconId=ShiftIcons.getObjectIdFromPath(cursor.getString(cursor.getColumnIndex("image_url")));
        if (iconId>0) {
            note_per_agenda+= ICON_ID_PRE+ iconId + ICON_ID_POST;
        }
        else {
            note_per_agenda+= PRIO_ID_PRE+cursor.getInt(cursor.getColumnIndex("id_priorita"))+ ICON_ID_POST;
        }

        return note_per_agenda
                + NoteData.setField_luogo_e_ora(context,
                cursor.getString(cursor.getColumnIndex("ora_da")),
                cursor.getString(cursor.getColumnIndex("ora_a")),
                "", " - ",
                cursor.getString(cursor.getColumnIndex("luogo")))
                + " "
                + cursor.getString(cursor.getColumnIndexOrThrow("nota"));
    }


    /**
     * On-call periods for the current shift set within the grid's first and last dates; when the
     * grid has no start date the previous list stays.
     */
    private void setArrayReperibilita()
    {
        if (calendarGrid.getGridStartDate() != null) {
            array_reperibilita = StoredProcedures.getReperibilita(context, Pref.getSettingCurrentSetTurni(), 0, calendarGrid.getGridStartDate(), calendarGrid.getGridEndDate());
        }
    }

    /**
     * Linear search of yyyyMMdd keys; -1 when the date has no entry.
     */
    private int getDayIndex(String giorno)
    {
        if (array_giorni_lista_giorni.size() == 0) {
            return -1;
        }
        else {
            return array_giorni_lista_giorni.indexOf(giorno);
        }
    }


    /**
     * Negative ids such as the -1 placeholders return -1 without searching.
     */
    private int getShiftIndex(int id)
    {
        if (id < 0 || array_turni_lista_id.size()==0) {
            return -1;
        }
        else {
            return array_turni_lista_id.indexOf(id);
        }
    }


    /**
     * Only records the date; the outline is drawn separately by set_gridCell_selected.
     */
    private void setUserSelection(String data_yyyymmdd)
    {
        currentDay=data_yyyymmdd;
    }


    /***** Calendar Adapter Class ******/

    public class GridCellAdapter extends BaseAdapter implements View.OnClickListener
    {
        /**
         * GridCellAdapter serves the month as cells, one per calendarGrid position, and binds each
         * from the fragment's lists. Each instance builds a fresh calendarGrid, reloads on-call
         * data and tracks which date is selected. The helper methods draw through the shared
         * holder field, so they act on the cell that getView bound last.
         */
        private static final String tag = "GridCellAdapter";
        private static final int DAY_OFFSET = 1;

        private final Context context;

        private int START_WITH_DAY;

        /**
         * Set in getView before binding; set_gridCell and the shift background methods draw into
         * these views, so they must run only within getView.
         */
        private ViewHolder holder;
        /**
         * yyyyMMdd of the selected cell, from currentDay or the grid's current date; getView
         * compares each cell's date tag with it.
         */
        private String gridcell_selected=null;
        /**
         * Makes the selected cell request focus only once per adapter instance, not on every
         * rebind.
         */
        private boolean gridcell_selected_drawn=false;
        /**
         * Highest position bound so far; getView uses it to skip rebinding lower positions.
         */
        private int last_position=0;

        /**
         * textViewResourceId is not stored. The grid and on-call data are loaded here, so a new
         * adapter reflects changes in preferences or month.
         */
        public GridCellAdapter(Context context, int textViewResourceId, int month, int year)
        {
            this.context=context;

            this.START_WITH_DAY=Pref.getSettingStartWeekWith();
            gridcell_selected_drawn=false;

            calendarGrid = new CalendarGrid(context, gridview_type, month, year, START_WITH_DAY);
            setArrayReperibilita();
            if (currentDay != null) {
                gridcell_selected = currentDay;
            }
            else {
                gridcell_selected = calendarGrid.getCurrentDateDatabase();
            }
        }


        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * The item is the grid's tag string for that position.
         */
        @Override
        public String getItem(int position)
        {
            return calendarGrid.getTagString(position);
        }

        @Override
        public int getCount()
        {
            return calendarGrid.size();
        }


        @Override
        public void onClick(View v)
        {
        }

        /**
         * Binds one cell: it inflates or reuses the view, sets sizes, listeners and date tags, and
         * draws it with set_gridCell. For the grid and list, a position below the highest already
         * bound returns its view with only the layout parameters applied; for example after
         * positions 0 to 41, a call for 10 does not rebind. The agenda always rebinds.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            boolean dontExecute=false;
            // positions already drawn are not bound again, except in the agenda view
            if (position < last_position) {
                dontExecute = true;
            } else {
                last_position = position;
            }
            if (gridview_type==4) {
                dontExecute = false;
            }

            if (convertView == null)
            {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (gridview_type==4)
                {
                    convertView = inflater.inflate(R.layout.calendar_fragment_agenda_day_gridcell, parent, false);
                }
                else
                {
                    convertView = inflater.inflate(R.layout.calendar_fragment_day_gridcell, parent, false);
                }
                holder = new ViewHolder();

                holder.note_layout=(RelativeLayout)convertView.findViewById(R.id.note_layout);
                holder.num_events_per_day=(TextView)convertView.findViewById(R.id.num_events_per_day);
                holder.shift_set2 =(TextView)convertView.findViewById(R.id.shift_set2);
                holder.calendar_day_overtime =(TextView)convertView.findViewById(R.id.calendar_day_overtime);
                holder.gridcell=(Button)convertView.findViewById(R.id.calendar_day_gridcell);
                holder.turno1=(Button)convertView.findViewById(R.id.calendar_day_turno1_pin);
                holder.turno2=(Button)convertView.findViewById(R.id.calendar_day_turno2_pin);
                holder.calendar_day_shift_icon =(ImageView)convertView.findViewById(R.id.calendar_day_shift_icon);
                holder.calendar_day_shift2_icon =(ImageView)convertView.findViewById(R.id.calendar_day_shift2_icon);
                holder.calendar_day_note_icon=(ImageView)convertView.findViewById(R.id.calendar_day_note_icon);
                holder.calendar_day_gridcell_text=(TextView)convertView.findViewById(R.id.calendar_day_gridcell_text);
                convertView.setTag(R.id.TAG_CALENDAR_LIST_HOLDER_ID, holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag(R.id.TAG_CALENDAR_LIST_HOLDER_ID);
            }

            // Grid and list rows get one eighth of the screen height, for both the row and its
            // button.
            if (gridview_type!=4) {

                AbsListView.LayoutParams AbsParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        DisplayTools.getScreenHeight(context)/8);
                convertView.setLayoutParams(AbsParam);



                RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        DisplayTools.getScreenHeight(context)/8);
                holder.gridcell.setLayoutParams(rlParam);
            }

            if (dontExecute==false)
            {
                holder.gridcell.setOnClickListener(this);
                // On release the cell's holder becomes the shared dati_giorno_selezionato. In
                // picker mode (host value above -2) a picked shift, or any value on a day that has
                // a row, is saved and everything reloads; a value of -1 on a day with a row
                // therefore clears that slot. Otherwise a first tap selects the day and informs
                // the host, while a second tap opens the notes, or the shift picker after a long
                // press. Returns false so click and long click still fire.
                holder.gridcell.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP) {

                            GiorniHolder giorno_data_tmp = new GiorniHolder();
                            giorno_data_tmp = getGridViewTags(v);
                            dati_giorno_selezionato = giorno_data_tmp;
                            String gs=giorno_data_tmp.data;
                            String data = getCurrentDate(v);

                            int current_shiftPicker = get_currentShiftPicker();
                            if (current_shiftPicker > -2) {

                                longPressOnCell_IsActive = false;
                                gridcell_selected = gs;
                                if (current_shiftPicker > -1 || giorno_data_tmp.giorno_id > 0) {
                                    setUserSelection(gs);
                                    // dontDelete is true when the day has overtime or an early
                                    // exit, so clearing its shift keeps the row holding those
                                    // values.
                                    saveTurno(giorno_data_tmp.giorno_id, current_shiftPicker, get_currentShiftPicker_dest(), (Functions.check_overtime_presence(giorno_data_tmp.extra_ora_da, giorno_data_tmp.extra_ora_a) || Functions.check_early_exit_presence(giorno_data_tmp.minutiPermesso) ? true : false));
                                    updateCalendar(false);
                                }
                            } else {
                                if (gs.equals(gridcell_selected)) {

                                    if (data != null) {

                                        if (longPressOnCell_IsActive) {
                                            longPressOnCell_IsActive = false;
                                            currentGiornoId = giorno_data_tmp.giorno_id;

                                            if (Functions.check_overtime_presence(giorno_data_tmp.extra_ora_da, giorno_data_tmp.extra_ora_a) || Functions.check_early_exit_presence(giorno_data_tmp.minutiPermesso)) {
                                                // Destination 1 opens the picker for the first slot;
                                                // "1" marks a day with overtime or an early exit and
                                                // comes back as extra_data in onActivityResult.
                                                start_SelectTurnoActivity(data, giorno_data_tmp.giorno_id, 1, "1");
                                            } else {
                                                start_SelectTurnoActivity(data, giorno_data_tmp.giorno_id, 1, "0");
                                            }
                                        } else {
                                            start_ListNoteActivity(data);
                                        }
                                    }
                                } else {
                                    gridcell_selected = gs;
                                    set_currentDay(data);
                                }
                            }
                            set_gridCell_selected(v);
                        }
                        return false;
                    }
                });

                // A touch gives the cell focus, and the focus listener draws the selected outline
                // on the new cell and the normal one on the cell that lost focus.
                holder.gridcell.setFocusable(true);
                holder.gridcell.setFocusableInTouchMode(true);
                holder.gridcell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange (View v, boolean hasFocus)
                    {
                        if (hasFocus) {
                            last_selected_gridcell = v;
                            set_gridCell_selected(v);
                        } else {
                            set_gridCell_unselected(v);
                        }
                    }
                });

                holder.gridcell.setLongClickable(true);
                // The long press also selects this cell's date, so the release that follows takes
                // the "same cell" branch and opens shift selection.
                holder.gridcell.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        longPressOnCell_IsActive=true;
                        gridcell_selected=v.getTag(R.id.TAG_CALENDAR_DATA_ID).toString();
                        return true;
                    }
                });

                int theday = calendarGrid.getDay(position);
                int themonth =calendarGrid.getMonth(position);
                int theyear = calendarGrid.getYear(position);
                String daycolor = calendarGrid.getKindString(position);
                // Set the Day GridCell
                holder.gridcell.setText("");
                if (gridview_type==4)
                {
                    // Agenda rows show the day text, with the holiday name appended when the grid
                    // marks the day HOLY and a holiday record exists.
                    String giorno=DateTimeTools.getDate(theday,
                            themonth,
                            theyear, DateTimeTools.FORMAT_DATE_DISPLAY_ONLY_DAY);
                    if (daycolor.equals("HOLY")) {
                        FestivitaData festivo = StoredProcedures.getFestivita(context, calendarGrid.getDate(position));
                        if (festivo!=null)
                            giorno += " : " + festivo.nome;
                    }
                    holder.calendar_day_gridcell_text.setText(giorno);
                }
                else {
                    holder.calendar_day_gridcell_text.setText(Integer.toString(theday));
                }
                // Tags must be set before set_gridCell, which reads the holder and the kind from
                // them.
                setGridViewTags(holder.gridcell,theday+"-"+themonth+"-"+theyear, daycolor);
                set_gridCell(holder.gridcell);


                // In the agenda, num_events_per_day holds the joined notes that set_gridCell has
                // just written; when it has text, the row is measured at the exact grid width and
                // free height, and the button takes that height. Otherwise a fixed agenda height
                // is used.
                if (gridview_type==4)
                {
                    int height=0;
                    if (holder.num_events_per_day.getText().length()>0) {
                        int widthSpec = View.MeasureSpec.makeMeasureSpec(gridWidth, View.MeasureSpec.EXACTLY);
                        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        convertView.measure(widthSpec, heightSpec);
                        height = convertView.getMeasuredHeight();
                    }
                    else {
                        height=(int)ConversionTools.convertDpToPixel_byDensity(getResources().getDimension(R.dimen.list_agenda_height),context);
                    }
                    if (height>0) {
                        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                height);
                        holder.gridcell.setLayoutParams(rlParam);
                    }
                }

                if (gridcell_selected.equals(holder.gridcell.getTag(R.id.TAG_CALENDAR_DATA_ID).toString())) {

                    //disegna il gridcell come elemento selezionato
                    last_selected_gridcell = holder.gridcell;

                    // Only the page the host reports as focused requests focus, and only once per
                    // adapter, so the other pages of the pager never take focus.
                    if (page_id == get_currentFocusedPage()
                            && gridcell_selected_drawn==false)
                    {
                        holder.gridcell.requestFocus();
                        gridcell_selected_drawn=true;
                    }
                }
            }
            return convertView;
        }


        /**
         * Does nothing until a cell has been drawn as selected or has gained focus.
         */
        public void selectCurrentDayGridcell()
        {
            if (last_selected_gridcell!=null) {
                last_selected_gridcell.requestFocus();
            }
        }

        /**
         * Red-to-yellow gradient for days whose shift id is above 0 but matches no known shift.
         */
        private int[] getOrphanShiftColor()
        {
            int t[]={Color.parseColor("#DDFF0000"), Color.parseColor("#DDFFFF00")};
            return t;
        }


        /**
         * Returns the yyyyMMdd date tag set by setGridViewTags.
         */
        private String getCurrentDate(View view)
        {
            String selectedDate=view.getTag(R.id.TAG_CALENDAR_DATA_ID).toString();
            return selectedDate;
        }


        /**
         * Collects everything one date needs into a new holder: the day row, its note fields
         * (guarded by array_note's size), the names, colours, alarms, icons and times of both
         * shifts, and the initials of the second set's shifts. A date with no entry keeps the
         * holder's defaults. On-call data is checked for every date.
         */
        private GiorniHolder getDailyShift(String giorno)
        {
            GiorniHolder thisDay=new GiorniHolder();

            //rileva i dati del turno corrente
            int i = getDayIndex(giorno);
            // -1 means no entry, and data stays null; setGridViewTags then fills in the date.
            if (i >= 0) {
                thisDay.data = array_giorni.get(i).giorno;
                thisDay.turno_id = array_giorni.get(i).turno1_id;
                thisDay.turno2_id= array_giorni.get(i).turno2_id;
                thisDay.giorno_id = array_giorni.get(i).id;
                thisDay.extra_ora_da = array_giorni.get(i).extraOraDa;
                thisDay.extra_ora_a = array_giorni.get(i).extraOraA;
                thisDay.extra_nome = array_giorni.get(i).extraNome;
                thisDay.minutiPermesso = array_giorni.get(i).minutiPermesso;
                thisDay.malattiaFlag = array_giorni.get(i).malattiaFlag;
                thisDay.numero_note = array_giorni.get(i).numero_note;
                if (i < array_note.size()) {
                    thisDay.nota = array_note.get(i).nota;
                    thisDay.nota_sveglia_ora = array_note.get(i).alarmOra;
                    thisDay.nota_sveglia_on = array_note.get(i).alarmOn;
                    thisDay.nota_luogo_e_ora = array_note.get(i).luogo_e_ora;
                    thisDay.nota_image_path = array_note.get(i).imageUrl;
                    thisDay.priority_id=array_note.get(i).priority_id;
                }

                //get shift 1 data
                int turni_index = getShiftIndex(thisDay.turno_id);
                // An id that matches no shift leaves the name and colour unset, and the background
                // methods then draw it as an orphan.
                if (turni_index > -1) {
                    thisDay.turno_nome = array_turni.get(turni_index).nome;
                    thisDay.turno_color = array_turni.get(turni_index).colore;
                    thisDay.turno_sveglia_ora = array_turni.get(turni_index).svegliaOra;
                    thisDay.turno_sveglia_on = array_turni.get(turni_index).svegliaOn;
                    thisDay.turno_icon_id = array_turni.get(turni_index).icon_id;
                    thisDay.turno_ora_da = array_turni.get(turni_index).oraDa;
                    thisDay.turno_ora_a = array_turni.get(turni_index).oraA;
                }

                //get shift 2 data
                turni_index = getShiftIndex(thisDay.turno2_id);
                if (turni_index > -1) {
                    thisDay.turno2_nome = array_turni.get(turni_index).nome;
                    thisDay.turno2_color = array_turni.get(turni_index).colore;
                    thisDay.turno2_sveglia_ora = array_turni.get(turni_index).svegliaOra;
                    thisDay.turno2_sveglia_on = array_turni.get(turni_index).svegliaOn;
                    thisDay.turno2_icon_id = array_turni.get(turni_index).icon_id;
                    thisDay.turno2_ora_da = array_turni.get(turni_index).oraDa;
                    thisDay.turno2_ora_a = array_turni.get(turni_index).oraA;
                    thisDay.turno2_ora = array_turni.get(turni_index).dalleAlle;
                }

                //get shift set-2 data
                turni_index = getShiftIndex(array_giorni.get(i).set2_turno1_id);
                if (turni_index > -1) {
                    thisDay.set2_turno1_id = array_giorni.get(i).set2_turno1_id;
                    thisDay.set2_turno1_nome = array_turni.get(turni_index).nome;
                }
                turni_index = getShiftIndex(array_giorni.get(i).set2_turno2_id);
                if (turni_index > -1) {
                    thisDay.set2_turno2_id = array_giorni.get(i).set2_turno2_id;
                    thisDay.set2_turno2_nome = array_turni.get(turni_index).nome;
                }
            }
            // The first on-call period that the two day-difference checks place around the date
            // gives the type; later overlapping periods are ignored.
            if (array_reperibilita!=null
                && array_reperibilita.size() > 0) {
                for (int b = 0; b < array_reperibilita.size(); b++) {
                    if (DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", array_reperibilita.get(b).dataDa, giorno, true) <= 0
                            && DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", array_reperibilita.get(b).dataA, giorno, true) >= 0) {

                        thisDay.tipo_reperibilita_id = array_reperibilita.get(b).tipo_id;
                        break;
                    }
                }
            }
            return thisDay;
        }


        /**
         * Draws the first shift pin and returns true only for a linked shift, one
         * Functions.isLinkedShift accepts for its id and colour. In the agenda the pin gets a
         * plain background, an icon or a rounded swatch in the shift colour, and text made of time
         * range and name. In the grid the text depends on showShiftIcon. An unlinked id above 0
         * shows an orphan-coloured pin, and no shift hides it.
         */
        @SuppressLint("NewApi")
        private boolean set_turno_background(GiorniHolder giorno_data, Button gridcell, Button turno_button)
        {
            boolean hasShift=false;
            //------- set background of turno_button
            int strokeWidth;
            int strokeColor;
            int[] colors;
            if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color))
            {
                strokeWidth = 0;
                strokeColor = Color.parseColor("#00FFFFFF");
                colors = F.getIntGradients(Color.parseColor(giorno_data.turno_color), CalendarColors.DAY_SHAPE_END_COLOR_INT, true);
                turno_button.setBackgroundResource(R.drawable.button_shape_overtime_pin);
                turno_button.setVisibility(View.VISIBLE);
                if (gridview_type==4)
                {
                    Functions.setBackgroundGradient(turno_button, new int[] {255,255}, strokeWidth, strokeColor);
                    if (giorno_data.turno_icon_id > 0) {
                        ShiftIcons.setObjectIcon(giorno_data.turno_icon_id, holder.calendar_day_shift_icon, false);
                    }
                    else {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Color.parseColor(giorno_data.turno_color));
                        gd.setCornerRadius(10F);
                        gd.setStroke(iconMargin, Color.WHITE);
                        // setBackground needs API 16 (JELLY_BEAN); older devices use the older
                        // setBackgroundDrawable.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            holder.calendar_day_shift_icon.setBackgroundDrawable(gd);
                        }
                        else
                        {
                            holder.calendar_day_shift_icon.setBackground(gd);
                        }
                    }
                    holder.calendar_day_shift_icon.setVisibility(View.VISIBLE);
                    String turno_ora="";
                    // An early exit switches to the range text that also includes permit minutes
                    // and the sick flag.
                    if (Functions.check_early_exit_presence(giorno_data.minutiPermesso)) {
                        turno_ora=Functions.setField_dalleAlleConPermessi(context,
                                DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
                                giorno_data.turno_ora_da,
                                giorno_data.turno_ora_a,
                                giorno_data.malattiaFlag,
                                "", " - ",
                                false,
                                null);

                    }
                    else {
                        turno_ora=Functions.setField_dalleAlle(context, giorno_data.turno_ora_da, giorno_data.turno_ora_a, "", " - ", false);
                    }
                    turno_button.setText(turno_ora+ " "+giorno_data.turno_nome);
                    turno_button.setTextAppearance(context,R.style.textStyle_agenda_day_shift_text);
                }
                else {
                    Functions.setBackgroundGradient(turno_button, colors, strokeWidth, strokeColor);
                    if (showShiftIcon == 2) {
                        ShiftIcons.setObjectIcon(giorno_data.turno_icon_id, holder.calendar_day_shift_icon, true);
                        // In icon mode the pin text is only "*", marking an early exit.
                        turno_button.setText((Functions.check_early_exit_presence(giorno_data.minutiPermesso) ? "*" : ""));
                    }
                    else if (showShiftIcon==0)
                    {
                        turno_button.setText(Functions.setField_dalleAlleConPermessi(context,
                                DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
                                giorno_data.turno_ora_da, giorno_data.turno_ora_a,
                                giorno_data.malattiaFlag, "", "-",true,
                                giorno_data.turno_nome));
                        turno_button.setTextColor(Color.parseColor(F.getTextColorForPlainView(giorno_data.turno_color, true)));
                    }
                    else {
                        turno_button.setText(Functions.check_early_exit_presence(giorno_data.minutiPermesso) ?
                                Functions.setField_dalleAlleConPermessi(context,
                                        DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
                                        giorno_data.turno_ora_da, giorno_data.turno_ora_a,
                                        giorno_data.malattiaFlag, "", "-", true,
                                        null)
                                 :
                                Functions.setField_dalleAlle(context, giorno_data.turno_ora_da, giorno_data.turno_ora_a, "", "-", true));
                        turno_button.setTextColor(Color.parseColor(F.getTextColorForPlainView(giorno_data.turno_color, true)));
                    }
                }
                hasShift=true;
            }
            else {
                if (gridview_type==4) {
                    holder.calendar_day_shift_icon.setVisibility(View.GONE);
                    turno_button.setVisibility(View.GONE);
                }
                // shift is not defined
                if (giorno_data.turno_id > 0) {
                    // Orphan pin: red translucent stroke of width 1 over the red-to-yellow
                    // gradient.
                    strokeWidth = 1;
                    strokeColor = Color.parseColor("#80FF0000");
                    colors = getOrphanShiftColor();
                    turno_button.setBackgroundResource(R.drawable.button_shape_overtime_pin);
                    Functions.setBackgroundGradient(turno_button, colors, strokeWidth, strokeColor);
                    turno_button.setVisibility(View.VISIBLE);
                }
                else {
                    turno_button.setVisibility(View.GONE);
                }
            }
            return hasShift;
        }


        /**
         * Mirrors set_turno_background for the second slot and the second icon view. In icon mode
         * the "*" appears here only when the first slot has no shift, so it is not shown twice.
         */
        @SuppressLint("NewApi")
        private boolean set_turno2_background(GiorniHolder giorno_data, Button gridcell, Button turno2_button)
        {
            boolean hasShift=false;
            //------- set background of turno2 button
            int strokeWidth;
            int strokeColor;
            int[] colors;
            if (Functions.isLinkedShift(giorno_data.turno2_id, giorno_data.turno2_color)) {
                strokeWidth = 0;
                strokeColor = Color.parseColor("#00FFFFFF");
                colors = F.getIntGradients(Color.parseColor(giorno_data.turno2_color), CalendarColors.DAY_SHAPE_END_COLOR_INT, true);
                turno2_button.setBackgroundResource(R.drawable.button_shape_overtime_pin);
                turno2_button.setVisibility(View.VISIBLE);
                if (gridview_type==4)
                {
                    Functions.setBackgroundGradient(turno2_button, new int[] {255,255}, strokeWidth, strokeColor);
                    if (giorno_data.turno2_icon_id > 0) {
                        ShiftIcons.setObjectIcon(giorno_data.turno2_icon_id, holder.calendar_day_shift2_icon, false);
                    }
                    else {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setColor(Color.parseColor(giorno_data.turno2_color));
                        gd.setCornerRadius(10F);
                        gd.setStroke(iconMargin, Color.WHITE);
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        {
                            holder.calendar_day_shift2_icon.setBackgroundDrawable(gd);
                        }
                        else
                        {
                            holder.calendar_day_shift2_icon.setBackground(gd);
                        }
                    }
                    holder.calendar_day_shift2_icon.setVisibility(View.VISIBLE);
                    String turno_ora="";
                    if (Functions.check_early_exit_presence(giorno_data.minutiPermesso)) {
                        turno_ora=Functions.setField_dalleAlleConPermessi(context,
                                DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
                                giorno_data.turno2_ora_da, giorno_data.turno2_ora_a,
                                giorno_data.malattiaFlag, "", " - ", false,
                                null);
                    }
                    else {
                        turno_ora=Functions.setField_dalleAlle(context, giorno_data.turno2_ora_da, giorno_data.turno2_ora_a, "", " - ", false);
                    }
                    turno2_button.setText(turno_ora+ " "+giorno_data.turno2_nome);
                    turno2_button.setTextAppearance(context, R.style.textStyle_agenda_day_shift_text);
                }
                else {
                    Functions.setBackgroundGradient(turno2_button, colors, strokeWidth, strokeColor);
                    if (showShiftIcon == 2) {
                        ShiftIcons.setObjectIcon(giorno_data.turno2_icon_id, holder.calendar_day_shift2_icon, true);
                        turno2_button.setText((giorno_data.turno_id > 0 ? "" : (Functions.check_early_exit_presence(giorno_data.minutiPermesso) ? "*" : "")));
                    }
                    else if (showShiftIcon==0)
                    {
                        turno2_button.setText(Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
                                giorno_data.turno2_ora_da, giorno_data.turno2_ora_a, giorno_data.malattiaFlag, "", "-", true, giorno_data.turno2_nome));
                        turno2_button.setTextColor(Color.parseColor(F.getTextColorForPlainView(giorno_data.turno2_color, true)));
                    }
                    else {
                        turno2_button.setText(Functions.check_early_exit_presence(giorno_data.minutiPermesso)?
                                Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso),
                                        giorno_data.turno2_ora_da, giorno_data.turno2_ora_a, giorno_data.malattiaFlag, "", "-", true, null)
                                :
                                Functions.setField_dalleAlle(context, giorno_data.turno2_ora_da, giorno_data.turno2_ora_a, "", "-", true));
                        turno2_button.setTextColor(Color.parseColor(F.getTextColorForPlainView(giorno_data.turno2_color, true)));
                    }
                }
                hasShift=true;
            }
            else {
                if (gridview_type==4) {
                    holder.calendar_day_shift2_icon.setVisibility(View.GONE);
                    turno2_button.setVisibility(View.GONE);
                }
                // shift_2 is not defined!
                if (giorno_data.turno2_id > 0) {
                    strokeWidth = 1;
                    strokeColor = Color.parseColor("#80FF0000");
                    colors = getOrphanShiftColor();
                    turno2_button.setBackgroundResource(R.drawable.button_shape_overtime_pin);
                    Functions.setBackgroundGradient(turno2_button, colors, strokeWidth, strokeColor);
                    turno2_button.setVisibility(View.VISIBLE);

                }
                else {
                    turno2_button.setVisibility(View.GONE);
                }
            }
            return hasShift;
        }


        /**
         * Returns the holder that setGridViewTags stored on the view; the new GiorniHolder is
         * replaced straight away.
         */
        public GiorniHolder getGridViewTags(View gridview)
        {
            GiorniHolder datiDelGiorno=new GiorniHolder();
            datiDelGiorno=(GiorniHolder)gridview.getTag(R.id.TAG_CALENDAR_GIORNO_HOLDER_ID);
            return datiDelGiorno;
        }


        /**
         * The "day-month-year" string is turned into yyyyMMdd, the key of every lookup. A day
         * without data still gets its date in the holder, so set_gridCell and the touch handler
         * always find a non-null date. The single fields are also tagged separately for readers of
         * those tags.
         */
        public void setGridViewTags(View gridview, String data, String colorKind)
        {
            data=DateTimeTools.convert_data_format(data, FORMAT_DATE_GRIDCELL_TAG, "yyyyMMdd");

            GiorniHolder thisDay=getDailyShift(data);
            if (thisDay.data==null) {
                thisDay.data=data;
            }

            //Save this info as a gridview tag
            gridview.setTag(R.id.TAG_CALENDAR_GIORNO_HOLDER_ID, thisDay);
            gridview.setTag(R.id.TAG_CALENDAR_DATA_ID,data);
            gridview.setTag(R.id.TAG_CALENDAR_COLOR_KIND_ID,colorKind);
            gridview.setTag(R.id.TAG_CALENDAR_EXTRA_ORA_DA_ID, thisDay.extra_ora_da);
            gridview.setTag(R.id.TAG_CALENDAR_EXTRA_ORA_A_ID, thisDay.extra_ora_a);
            gridview.setTag(R.id.TAG_CALENDAR_MINUTI_PERMESSO_ID, thisDay.minutiPermesso);
            gridview.setTag(R.id.TAG_CALENDAR_NUMERO_NOTE_ID, thisDay.numero_note);
            gridview.setTag(R.id.TAG_CALENDAR_EXTRA_NOME_ID, thisDay.extra_nome);
            gridview.setTag(R.id.TAG_CALENDAR_TURNO_ID, thisDay.turno_id);
            gridview.setTag(R.id.TAG_CALENDAR_TURNO2_ID, thisDay.turno2_id);
        }


        /**
         * The agenda colours by holiday lookup only. The grid picks style and colour by kind:
         * other month, current month, HOLY or current day; any other kind leaves the text
         * unchanged. Each colour has two variants, and F chooses one against CELL_BG_COLOR.
         */
        public void setDayTextColor(Button gridcell, TextView textView)
        {
            String colorKind=gridcell.getTag(R.id.TAG_CALENDAR_COLOR_KIND_ID).toString();
            if (gridview_type==4) {
                String date = getCurrentDate(gridcell);
                if (DateTimeTools.isHoliday(context, date)) {
                    textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.CURRENT_DAY_TEXT_COLOR_INT, CalendarColors.CURRENT_DAY_TEXT_COLOR_ON_DARK_INT, true));
                } else {
                    textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.MONTH_TEXT_COLOR_INT, CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT, true));
                }
            }
            else
            {
                if (colorKind.equals(COLOR_KIND_OTHER_MONTHS)) { // other months
                    textView.setTextAppearance(context, R.style.textStyle_calendar_day_text);
                    textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.OTHER_MONTHS_TEXT_COLOR_INT, CalendarColors.OTHER_MONTHS_TEXT_COLOR_ON_DARK_INT, true));
                }
                else if (colorKind.equals(COLOR_KIND_CURRENT_MONTH)) { // current month
                    textView.setTextAppearance(context, R.style.textStyle_calendar_day_text);
                    textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.MONTH_TEXT_COLOR_INT, CalendarColors.MONTH_TEXT_COLOR_ON_DARK_INT, true));
                } else if (colorKind.equals("HOLY")) { // holyday
                    textView.setTextAppearance(context, R.style.textStyle_calendar_day_text);
                    textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.HOLIDAY_TEXT_COLOR_INT, CalendarColors.HOLIDAY_TEXT_COLOR_ON_DARK_INT, true));
                } else if (colorKind.equals(COLOR_KIND_CURRENT_DAY)) { // current day
                    textView.setTextAppearance(context, R.style.textStyle_calendar_day_text_currentDay);
                    textView.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.CURRENT_DAY_TEXT_COLOR_INT, CalendarColors.CURRENT_DAY_TEXT_COLOR_ON_DARK_INT, true));
                }
            }
        }


        /**
         * Draws a bound cell: the background, with a thicker current-colour stroke for today and
         * orphan colours for an unknown shift; both shift pins; the second-set initials; the
         * overtime, permit or sick text; the notes or note count; and last the on-call
         * abbreviation. Uses the shared holder, so it must follow getView's holder assignment.
         */
        public void set_gridCell(View gridview)
        {
            GiorniHolder giorno_data = getGridViewTags(gridview);
            Button gridcell = (Button) gridview.findViewById(R.id.calendar_day_gridcell);
            String giorno = giorno_data.data;

            setDayTextColor(gridcell, holder.calendar_day_gridcell_text);
            if (giorno != null)
            {
                //------ set background of the gridcel
                int strokeWidth;
                // Text colour is set first and again at the end, after the background has been
                // replaced.
                int strokeColor;
                int[] colors;
                colors=F.getIntGradientsFromStrings(CELL_BG_COLOR, CELL_BG_COLOR, true);
                strokeWidth=STROKE_WIDTH;
                if (gridcell.getTag(R.id.TAG_CALENDAR_COLOR_KIND_ID).toString().equals(COLOR_KIND_CURRENT_DAY)) {
                    strokeColor = Color.parseColor(context.getResources().getString(R.color.button_shape_calendar_day_color_current));
                    strokeWidth=STROKE_WIDTH_CURRENT_DAY;
                }
                else {
                    strokeColor = F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.DAY_STROKE_COLOR_INT, CalendarColors.DAY_STROKE_COLOR_ON_DARK_INT, true);
                }

                if (Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)==false && giorno_data.turno_id > 0) {
                    // shift is not defined!
                    colors = getOrphanShiftColor();
                }

                boolean t1=set_turno_background(giorno_data, gridcell, holder.turno1);
                boolean t2=set_turno2_background(giorno_data, gridcell, holder.turno2);

                // Initials are the first letter of each second-set shift name, the second appended
                // to the first; a name with no characters would make substring throw.
                if (giorno_data.set2_turno1_id > -1) {
                    holder.shift_set2.setText(giorno_data.set2_turno1_nome.substring(0, 1));
                } else {
                    holder.shift_set2.setText("");
                }
                if (giorno_data.set2_turno2_id > -1) {
                    holder.shift_set2.setText(holder.shift_set2.getText().toString() + giorno_data.set2_turno2_nome.substring(0, 1));
                }


                // In the month grid, text scaling applies in icon mode 1 when orientation is 0, or
                // when orientation is 1 and both pins show.
                if (gridview_type==2)
                {
                    int orientation=DisplayTools.getOrientation(context);
                    if (showShiftIcon==1
                        && (orientation==0
                            || (orientation==1 && t1 && t2)
                        )
                    ) {
                        if (t1)
                        {
                            holder.turno1.setTextScaleX(set_timeTextScale(holder.turno1.getText().toString(), orientation));
                        }
                        if (t2) {
                            holder.turno2.setTextScaleX(set_timeTextScale(holder.turno2.getText().toString(), orientation));
                        }
                    }

                    //mostra il turno centrale anche qualora non ci fosse un turno assegnato
                    if (t1==false && t2==false) {
                        if (Functions.check_early_exit_presence(giorno_data.minutiPermesso)) {
                            holder.turno1.setVisibility(View.VISIBLE);
                            holder.turno1.setText("*");
                        }
                    }

                    // With overtime, modes 2 and 0 show its name; the other mode shows its scaled
                    // time range.
                    if (Functions.check_overtime_presence(giorno_data.extra_ora_da, giorno_data.extra_ora_a))
                    {
                        if ((showShiftIcon==2
                                || showShiftIcon==0)
                            ) {
                            holder.calendar_day_overtime.setText(giorno_data.extra_nome);
                        }
                        else {
                            holder.calendar_day_overtime.setText(Functions.setField_dalleAlle(context, giorno_data.extra_ora_da, giorno_data.extra_ora_a, "", "-", true));
                            holder.calendar_day_overtime.setTextScaleX(set_timeTextScale(holder.calendar_day_overtime.getText().toString(), orientation));
                        }
                    }
                    // The note icon comes from the image path of the day's note.
                    if (showNoteIcon) {
                        int id=ShiftIcons.getObjectIdFromPath(giorno_data.nota_image_path);
                        ShiftIcons.setObjectIcon(id, holder.calendar_day_note_icon, true);
                    }
                }
                else {

                    // The list and agenda show one line. For example, overtime plus permit minutes
                    // with flag 0 gives "<range> <name>, *<permit label>: <minutes as time>"; flag
                    // 1 uses the post-permit label and any other flag the sick label.
                    String text = "";
                    if (Functions.check_overtime_presence(giorno_data.extra_ora_da, giorno_data.extra_ora_a)) {
                        text = Functions.setField_dalleAlle(context, giorno_data.extra_ora_da, giorno_data.extra_ora_a, "", " - ", false) + " " + giorno_data.extra_nome;
                    }
                    if (Functions.check_early_exit_presence(giorno_data.minutiPermesso)) {
                        if (TextUtils.isEmpty(text)==false) {
                            text=text+", ";
                        }

                        if (giorno_data.malattiaFlag == 0) {
                            text +=  "*"+getResources().getString(R.string.minuti_permesso) + ": " + DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso);
                        }
                        else if (giorno_data.malattiaFlag == 1) {
                            text +=  "*"+getResources().getString(R.string.minuti_permesso_post) + ": " + DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso);
                        }
                        else {
                            text +=  "*" + getResources().getString(R.string.minuti_malattia) + ": " + DateTimeTools.convertMinutesToTimeString(giorno_data.minutiPermesso);
                        }
                    }
                    if (TextUtils.isEmpty(text)) {
                        holder.calendar_day_overtime.setVisibility(View.GONE);
                    } else {
                        holder.calendar_day_overtime.setVisibility(View.VISIBLE);
                        holder.calendar_day_overtime.setText(text);
                        holder.calendar_day_overtime.setTextColor(Color.parseColor(context.getResources().getString(R.color.calendar_set2_text_color)));
                    }
                }

                // The note area is emptied on every bind, since a reused row may hold views from
                // another day.
                holder.note_layout.removeAllViews();
                if (giorno_data.numero_note>0)
                {
                    if (gridview_type==4)
                    {
                        // One image and one text view per agenda entry. The image for entry i gets
                        // id i+101, its text id i+1, and the text sits right of its image. Both go
                        // below view id i, the previous entry's text. Priority id p takes its
                        // colour from array_priorita entry p-1, so priority ids must start at 1
                        // and follow that list's order.
                        String[] note=giorno_data.nota.split("&split;");
                        if (note != null)
                        {
                            ImageView iconImg=null;
                            int img_idOffset=100;
                            for (int i=0;i<note.length;i++) {
                                int iconId=0,prioId=0;
                                iconImg = new ImageView(context);

                                if (note[i].contains(ICON_ID_PRE)) {
                                    String id = note[i].substring(ICON_ID_PRE.length(), note[i].indexOf(ICON_ID_POST));
                                    note[i] = note[i].substring(note[i].indexOf(ICON_ID_POST) + 1);
                                    iconId = ShiftIcons.getObjectIdFromPath(id);
                                    ShiftIcons.setObjectIcon(iconId, iconImg, false);
                                }
                                else if (note[i].contains(PRIO_ID_PRE)) {
                                    String id = note[i].substring(PRIO_ID_PRE.length(), note[i].indexOf(ICON_ID_POST));
                                    note[i] = note[i].substring(note[i].indexOf(ICON_ID_POST) + 1);
                                    prioId=1;
                                    // An id that does not parse keeps the default priority 1.
                                    try {
                                        prioId = Integer.parseInt(id);
                                    }
                                    catch (Exception e) {
                                    }
                                }
                                RelativeLayout.LayoutParams imgParams;
                                if (iconId>0)
                                {
                                    imgParams= new RelativeLayout.LayoutParams(iconWidth, iconWidth);
                                    ShiftIcons.setObjectIcon(iconId, iconImg, false);
                                }
                                else {
                                    imgParams= new RelativeLayout.LayoutParams(iconWidth-(iconMargin*2), iconWidth-(iconMargin*2));
                                    ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
                                    drawable.getPaint().setColor(Color.parseColor(array_priorita.get(prioId - 1).colore));
                                    drawable.getPaint().setStyle(Paint.Style.FILL);
                                    drawable.getPaint().setAntiAlias(true);
                                    drawable.setIntrinsicHeight(iconWidth/2);
                                    drawable.setIntrinsicWidth(iconWidth/2);
                                    iconImg.setImageDrawable(drawable);
                                    imgParams.leftMargin=iconMargin;
                                    imgParams.rightMargin=iconMargin;
                                    imgParams.topMargin=iconMargin;
                                }
                                iconImg.setId(i+img_idOffset+1);
                                if (i>0) {
                                    imgParams.addRule(RelativeLayout.BELOW, i);
                                }
                                holder.note_layout.addView(iconImg, imgParams);

                                boolean iconIsPresent=true;
                                RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                TextView valueTV = new TextView(context);
                                valueTV.setText(note[i]);
                                valueTV.setId(i+1);
                                if (iconIsPresent)
                                {
                                    params.addRule(RelativeLayout.RIGHT_OF, i+img_idOffset+1);
                                }
                                else
                                {
                                    params.leftMargin=iconWidth;
                                }
                                params.bottomMargin=iconMargin;
                                params.rightMargin=iconMargin;
                                if (i>0) {
                                    params.addRule(RelativeLayout.BELOW, i);
                                }
                                valueTV.setTextAppearance(context,R.style.textStyle_agenda_day_note_text);
                                holder.note_layout.addView(valueTV, params);
                            }
                        }
                        holder.num_events_per_day.setVisibility(View.INVISIBLE);
                        // Hidden in the agenda but holding the entries one per line; getView
                        // checks this text to decide whether to measure the row.
                        holder.num_events_per_day.setText(giorno_data.nota.replace("&split;","\n"));
                    }
                    else {
                        holder.num_events_per_day.setVisibility(View.VISIBLE);
                        holder.num_events_per_day.setText("" + giorno_data.numero_note);
                        holder.num_events_per_day.setTextColor(F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.DAY_EVENT_TEXT_COLOR_INT, CalendarColors.DAY_EVENT_TEXT_COLOR_ON_DARK_INT, true));
                    }
                }
                else {
                    if (gridview_type==4) {
                        holder.num_events_per_day.setText("");
                    }
                    else {
                        holder.num_events_per_day.setVisibility(View.GONE);
                    }
                }
                gridview.setBackgroundResource(R.drawable.calendar_button_selector);
                Functions.setBackgroundGradient(gridview, colors, strokeWidth, strokeColor);
                setDayTextColor(gridcell, holder.calendar_day_gridcell_text);
            }
            else {
                if (gridview_type==4) {
                    holder.num_events_per_day.setText("");
                }
                else {
                    holder.num_events_per_day.setVisibility(View.GONE);
                }
            }

            // qui viene impostata la reperibilita'
            if (Limitations.canAccessToReperibilita(context, false))
            {
                // The on-call abbreviation goes after the second-set initials in the same text
                // view.
                set_reperibilita_cell_text(giorno_data, holder.shift_set2, holder.shift_set2.getText().toString());
            }
        }


        /**
         * Shrinks long time texts: more than 9 characters gives 0.6, 7 to 9 gives 0.7, else 1.0,
         * and orientation 1 subtracts 0.1 more. An 11-character range in orientation 1 gives 0.5.
         */
        private float set_timeTextScale(String text, int orientation)
        {
            float scale=1.0f;
            int len=text.length();
            if (len>9) {
                scale=0.6f;
            }
            else if (len>6) {
                scale=0.7f;
            }
            if (orientation==1) {
                scale-=0.1f;
            }
            return scale;
        }


        /**
         * Type 1 appends the on-call abbreviation and type 2 the deputy one, both in lower case,
         * after one space when there is text before it or two when there is none. Other non-zero
         * types leave the text unchanged.
         */
        private void set_reperibilita_cell_text(GiorniHolder giorno_data, TextView textView, String preText)
        {
            if (giorno_data.tipo_reperibilita_id!=0) {
                String mid="";
                if (TextUtils.isEmpty(preText)==false) {
                    mid=" ";
                }
                else {
                    mid="  ";
                }
                switch (giorno_data.tipo_reperibilita_id)
                {
                    case 1: {
                        textView.setText(preText + mid + getResources().getString(R.string.reperibile_sigla).toLowerCase());
                        break;
                    }
                    case 2: {
                        textView.setText(preText + mid + getResources().getString(R.string.vice_reperibile_sigla).toLowerCase());
                        break;
                    }
                }
            }
        }

        // colora l'elemento selezionato
        public void set_gridCell_selected(View gridview)
        {
            // Copies the day into the fragment state (currentDay, currentGiornoId, note count)
            // that saveTurno and the host rely on, draws the selected stroke, keeps orphan
            // colours, and sets the host's on-call button to the day's type.
            GiorniHolder giorno_data = getGridViewTags(gridview);
            String giorno = giorno_data.data;

            if (giorno != null)
            {
                // memorizza l'id del giorno per un eventuale aggiunta/selezione del turno
                setUserSelection(giorno);
                currentGiornoId=giorno_data.giorno_id;
                demo_currentDay_numero_note=giorno_data.numero_note;
                int strokeWidth;
                int strokeColor;
                int[] colors;
                colors=F.getIntGradientsFromStrings(CELL_BG_COLOR, CELL_BG_COLOR, true);
                strokeWidth=STROKE_WIDTH_SELECTED;
                strokeColor=CalendarColors.DAY_STROKE_COLOR_SELECTED_INT;

                if(Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)==false && giorno_data.turno_id > 0)
                {
                    // shift is not defined!
                    colors=getOrphanShiftColor();
                }

                gridview.setBackgroundResource(R.drawable.calendar_button_selector);
                Functions.setBackgroundGradient(gridview, colors, strokeWidth, strokeColor);

                setButtonReperibilita(giorno_data.tipo_reperibilita_id);
            }
        }


        // rimuove l'elemento selezionato
        public void set_gridCell_unselected(View gridview)
        {
            // Restores the normal stroke, or the current-day stroke for today, and keeps orphan
            // colours when the shift is unknown.
            GiorniHolder giorno_data = getGridViewTags(gridview);
            Button gridcell = (Button) gridview.findViewById(R.id.calendar_day_gridcell);
            String giorno = giorno_data.data;

            if (giorno != null)
            {
                int strokeWidth;
                int strokeColor;
                int[] colors;
                colors=F.getIntGradientsFromStrings(CELL_BG_COLOR, CELL_BG_COLOR, true);
                strokeWidth=STROKE_WIDTH;
                if (gridcell.getTag(R.id.TAG_CALENDAR_COLOR_KIND_ID).toString().equals(COLOR_KIND_CURRENT_DAY)) {
                    strokeColor = CalendarColors.CURRENT_DAY_STROKE_COLOR_INT;
                    strokeWidth=STROKE_WIDTH_CURRENT_DAY;
                }
                else {
                    strokeColor = F.getTextColorForPlainView(CELL_BG_COLOR, CalendarColors.DAY_STROKE_COLOR_INT, CalendarColors.DAY_STROKE_COLOR_ON_DARK_INT, true);
                }

                if(Functions.isLinkedShift(giorno_data.turno_id, giorno_data.turno_color)==false && giorno_data.turno_id > 0)
                {
                    // shift is not defined!
                    colors=getOrphanShiftColor();
                }

                gridview.setBackgroundResource(R.drawable.calendar_button_selector);
                Functions.setBackgroundGradient(gridview, colors, strokeWidth, strokeColor);
            }
        }

    }


    /**
     * Views of one cell, stored on the row under TAG_CALENDAR_LIST_HOLDER_ID so a reused row skips
     * the findViewById calls; some views may be absent from one of the two cell layouts.
     */
    static class ViewHolder {
        Button gridcell;
        TextView num_events_per_day;
        TextView shift_set2;
        TextView calendar_day_overtime;
        RelativeLayout  note_layout;

        Button turno1;
        Button turno2;
        ImageView calendar_day_shift_icon;
        ImageView calendar_day_shift2_icon;
        ImageView calendar_day_note_icon;
        TextView calendar_day_gridcell_text;
    }

}
