/*
 * Shows a work-shift and pay report for the date range chosen in a two-date bar. Each time the
 * range changes or the calendar screen returns, loadReport rebuilds a fresh ReportData from the
 * day rows the content provider returns. It then fills a grid of hours, pay and hourly averages,
 * and lists a row per shift plus overtime, permit and sickness rows. Tapping a shift row opens a
 * dialog that breaks its pay down. The menubar, the options menu and the balloon tips start other
 * screens or a shareable screenshot, and the lifecycle methods pause or release the ad, balloon,
 * handler and bars.
 */
package mxb.projects.wsagenda;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.Datebar2x;
import mxb.projects.wsagenda.menubar.Menubar;
import mxb.projects.wsagenda.menubar.OnDatebar2xEventListener;
import mxb.projects.wsagenda.menubar.OnMenubarEventListener;
import mxb.projects.wsagenda.pref.MyPreferences;

@SuppressWarnings("ALL")
public class ReportTurniActivity extends ListActivity implements View.OnClickListener {
	/**
	 * Log tag; nothing in this class reads it.
	 */
	private static final String tag = "ReportTurniActivity";
	private ListView listView;
	/**
	 * The activity itself, kept as a Context so anonymous listeners and resource lookups can use
	 * it without qualifying this.
	 */
	private final Context context = this;
	private Functions F;
	/**
	 * Backing list for the shift list; it is rebuilt on every report load and read again by the
	 * info dialog, which indexes it by the clicked row id.
	 */
	private ArrayList<ReportTurni> arrayReportTurni = new ArrayList<ReportTurni>();
	private MyPreferences Pref;
	private Menubar menubar;
	private Datebar2x datebar2x;
	Runnable menuRun;
	Handler menuHandler = new Handler();
	/**
	 * Holders bound once in onCreate to fixed views of the layout, outside the ListView, so the
	 * summary rows (free days, single-shift days, double-shift days) are filled through the
	 * adapter's setRowData without being list items.
	 */
	ReportTurniAdapter.ViewHolder viewHolder_freeDays = null;
	ReportTurniAdapter.ViewHolder viewHolder_turni = null;
	ReportTurniAdapter.ViewHolder viewHolder_doppioTurno = null;
	/**
	 * Rebuilt on each report load and kept so the shift info dialog can look up per-shift totals
	 * of the report currently shown.
	 */
	ReportData reportData;
	AdMob adMob = null;
	Balloon balloon = null;
	/**
	 * Created lazily by start_showBalloon; onPause clears all its pending callbacks so a delayed
	 * balloon never fires on a paused screen.
	 */
	Handler handler = null;

	// ============================================================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Screen type and the no-title feature are set before setContentView, as
		// requestWindowFeature must run before content is added.
		DisplayTools.setScreenType(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Preferences set the application language before the layout is inflated, so inflated
		// strings use the chosen language.
		F = new Functions(this);
		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();
		
		setContentView(R.layout.activity_report_turni);
		
		// Ads and the delayed tip balloon are started early; both are released again in onPause
		// and onDestroy.
		adInit(getResources().getString(R.string.ad_list_report_turni_unit_id));
		start_showBalloon();

		// ******************************************************************************
		viewHolder_freeDays = new ReportTurniAdapter.ViewHolder();
		// Each holder gets its row, button, percentage and name views plus three colors parsed
		// from color resources read as strings, so setRowData can draw that summary row.
		viewHolder_freeDays.report_layout_row = (RelativeLayout) findViewById(R.id.report_layout_row_free_days);
		viewHolder_freeDays.report_button_row = (Button) findViewById(R.id.report_button_row_free_days);
		viewHolder_freeDays.report_row_percTv = (TextView) findViewById(R.id.report_row_percTv_free_days);
		viewHolder_freeDays.report_row_nomeTurnoTv = (TextView) findViewById(R.id.report_row_nomeTurnoTv_free_days);
		viewHolder_freeDays.altColor = Color.parseColor(context.getResources().getString(R.color.report_turni_shadow_color));
		viewHolder_freeDays.strokeColor = Color.parseColor(context.getResources().getString(R.color.button_shape_calendar_day_color));
		viewHolder_freeDays.strokeDarkColor = Color.parseColor(context.getResources().getString(R.color.button_shape_calendar_day_color_dark));		
		
		viewHolder_turni = new ReportTurniAdapter.ViewHolder();
		viewHolder_turni.report_layout_row = (RelativeLayout) findViewById(R.id.report_layout_row_turni);
		viewHolder_turni.report_button_row = (Button) findViewById(R.id.report_button_row_turni);
		viewHolder_turni.report_row_percTv = (TextView) findViewById(R.id.report_row_percTv_turni);
		viewHolder_turni.report_row_nomeTurnoTv = (TextView) findViewById(R.id.report_row_nomeTurnoTv_turni);
		viewHolder_turni.altColor = Color.parseColor(context.getResources().getString(R.color.report_turni_shadow_color));
		viewHolder_turni.strokeColor = Color.parseColor(context.getResources().getString(R.color.button_shape_calendar_day_color));
		viewHolder_turni.strokeDarkColor = Color.parseColor(context.getResources().getString(R.color.button_shape_calendar_day_color_dark));	
		
		viewHolder_doppioTurno = new ReportTurniAdapter.ViewHolder();
		viewHolder_doppioTurno.report_layout_row = (RelativeLayout) findViewById(R.id.report_layout_row_doppio_turno);
		viewHolder_doppioTurno.report_button_row = (Button) findViewById(R.id.report_button_row_doppio_turno);
		viewHolder_doppioTurno.report_row_percTv = (TextView) findViewById(R.id.report_row_percTv_doppio_turno);
		viewHolder_doppioTurno.report_row_nomeTurnoTv = (TextView) findViewById(R.id.report_row_nomeTurnoTv_doppio_turno);
		viewHolder_doppioTurno.altColor = Color.parseColor(context.getResources().getString(R.color.report_turni_shadow_color));
		viewHolder_doppioTurno.strokeColor = Color.parseColor(context.getResources().getString(R.color.button_shape_calendar_day_color));
		viewHolder_doppioTurno.strokeDarkColor = Color.parseColor(context.getResources().getString(R.color.button_shape_calendar_day_color_dark));		
		// ******************************************************************************		
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		// The background is applied to the root layout through the shared helper, so this screen
		// matches the app's other screens.
		Functions.setLayoutBackground(context, layout);

		// Start and end dates come from the saved state on recreation, otherwise from intent
		// extras whose keys carry the package name as suffix; both stay null when neither exists,
		// and the date bar then picks its own range.
		String data_da = null;
		String data_a = null;
		// Saved-state keys are the plain "dataDa" and "dataA" written by onSaveInstanceState,
		// while intent keys are suffixed with the package name.
		if (savedInstanceState != null) {
			data_da = savedInstanceState.getString("dataDa");
			data_a = savedInstanceState.getString("dataA");

		} else {
			// Only the start-date key is tested; when it is present the end date is read from the
			// same bundle as well.
			if (getIntent().hasExtra("dataDa" + getPackageName())) {
				Bundle bundle = getIntent().getExtras();
				data_da = bundle.getString("dataDa" + getPackageName());
				data_a = bundle.getString("dataA" + getPackageName());
			}
		}

		// The date bar must exist before loadReport, because create_ChartTurni reads the range
		// back from it with getDate(1) and getDate(2).
		datebar2x = new Datebar2x(this, this, data_da, data_a);
		datebar2x.setDateTextColor(Color.parseColor(F.getTextColorForPlainView(true)));		
		datebar2x.setButtonVisibility(Datebar2x.BUTTON_PREV, View.VISIBLE);
		datebar2x.setButtonVisibility(Datebar2x.BUTTON_NEXT, View.VISIBLE);
		datebar2x.setButtonVisibility(Datebar2x.BUTTON_CURRENT, View.VISIBLE);
		// Every date set with a non-null date rebuilds the whole report; a null date leaves the
		// current report on screen.
		datebar2x.setDatebar2xEventListener(new OnDatebar2xEventListener() {
			@Override
			public void onDateSet(int res_id, String date) {
				if (date != null) {
					loadReport();
				}
			}
		});

		// The ListView is fetched before the first load so create_ChartTurni can set its adapter
		// and animation.
		listView = getListView();
		loadReport();

		if (DisplayTools.getOrientation(this) == 0) {

		}

		// The menubar routes its buttons to navigation helpers below; report and agenda buttons
		// are hidden right after, since this screen is the report.
		menubar = new Menubar(this, this, R.id.menubar_openBtn, 1, 12, true);
		menubar.setMenubarEventListener(new OnMenubarEventListener() {

			@Override
			public void onButtonAction(int button_id) {
				switch (button_id) {
					case Menubar.BUTTON_CALENDAR:
						start_CalendarActivity(MyPreferences.getSettingCalendarType(context));
						break;

					case Menubar.BUTTON_LIST_NOTE:
						start_ListNoteActivity();
						break;

					case Menubar.BUTTON_ADD_NOTA:
						start_SetupNoteActivity(DateTimeTools.getCurrentDate("yyyyMMdd"));
						break;

					case Menubar.BUTTON_SETTINGS:
						start_SettingsActivity();
						break;

					// Back and share buttons reuse the same methods as the options menu, so both
					// paths behave the same.
					case Menubar.BUTTON_BACK:
						go_back();
						break;

					case Menubar.BUTTON_HELP:
						start_HelpActivity(null);
						break;
					
					case Menubar.BUTTON_SHARE:
						getScreenshotForReport();
						break;						
						
					// The balloon button passes reset true, which clears the stored tip state
					// before showing the tips again.
					case Menubar.BUTTON_BALLOON:		
						showBalloon(true);
						break;						
				}
			}
		});

		menubar.setButtonVisibility(Menubar.BUTTON_REPORT, View.GONE);
		menubar.setButtonVisibility(Menubar.BUTTON_AGENDA, View.GONE);

		// The month and year buttons only move the date bar; the report reloads through the date
		// bar listener.
		ImageView setMonthReportBtn = (ImageView) findViewById(R.id.setMonthReportBtn);
		setMonthReportBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				datebar2x.viewCurrentMonth();
			}
		});

		ImageView setYearReportBtn = (ImageView) findViewById(R.id.setYearReportBtn);
		setYearReportBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				datebar2x.viewCurrentYear();
			}
		});
	}

	// ************************************************************************************************************
	@SuppressWarnings("deprecation")
	private void create_ChartTurni() {
		// Index 1 is the start and index 2 the end of the range, the same indices used for saving
		// state and for the screenshot.
		String data_da = datebar2x.getDate(1);
		String data_a = datebar2x.getDate(2);

		// A new ReportData per load makes every total start from zero, so switching ranges never
		// adds to the previous report.
		reportData = new ReportData(context);
		reportData.calcolaPausa = Pref.getSettingCalcolaOrePausaInReport();

		// The range is sent as two path segments of the content URI, with the shift selection from
		// StoredProcedures and rows ordered by day ascending.
		Uri todoUri = Uri.parse(ListProvider.GIORNI_DAL_AL_CONTENT_URI + "/" + data_da + "/" + data_a);
		Cursor cursor = this.context.getContentResolver().query(todoUri, MyDatabase.GiorniMetaData.projection, StoredProcedures.getSetTurniSelection(this), null, "giorni.giorno asc");

		// With no rows, only a toast is shown and the list, grid and summary rows keep what the
		// previous load put there.
		if (!DatabaseTools.isCursorEmpty(cursor)) {
			String curCurrency = Pref.getSettingCurrency();

			// The cursor is moved to the first row before the do-while, so the body runs once per
			// row including the first.
			cursor.moveToFirst();

			do {
				reportData.tipoPermesso = cursor.getInt(cursor.getColumnIndexOrThrow("malattia_flag"));
				// A malattia_flag of 0 or 1 books the day's minuti_permesso as permit minutes; any
				// other flag value books them as sickness minutes.
				if (reportData.tipoPermesso != 0 && reportData.tipoPermesso != 1) {
					reportData.ora_malattia = cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));

				} else {
					reportData.ora_permesso = cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));
				}

				// Holiday state, shift ids and the overtime inputs of the row are stored on
				// reportData ahead of the calcola calls of the same row.
				reportData.isHoliday = DateTimeTools.isHoliday(context, cursor.getString(cursor.getColumnIndexOrThrow("giorno")));
				reportData.turno1_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
				// A shift id of 0 or less means no shift in that slot, so calcolaDatiTurno runs
				// only for slots that hold a shift; a day can fill both slots.
				if (reportData.turno1_id > 0) {
					reportData.calcolaDatiTurno(1);
				}

				reportData.turno2_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
				if (reportData.turno2_id > 0) {
					reportData.calcolaDatiTurno(2);
				}

				// Overtime is passed for every row, with the row's hourly pay and its from and to
				// times, whether or not the row has a shift.
				reportData.calcolaOvertime(cursor.getFloat(cursor.getColumnIndexOrThrow("paga_oraria")),
						cursor.getString(cursor.getColumnIndexOrThrow("ora_da")), cursor.getString(cursor
								.getColumnIndexOrThrow("ora_a")));

			} while (cursor.moveToNext());
			cursor.close();

			// The period length in days is computed from the two range dates, not from the rows
			// found, so days without any row still count.
			int periodo = reportData.calcolaMaxGiorniPeriodo(data_da, data_a);

			TextView report_col_tot_giorni = (TextView) findViewById(R.id.report_col_tot_giorni);
			TextView report_col_turni_ore_title = (TextView) findViewById(R.id.report_col_turni_ore_title);
			TextView report_col_turni_paga_title = (TextView) findViewById(R.id.report_col_turni_paga_title);
			TextView report_col_turni_paga_media_title = (TextView) findViewById(R.id.report_col_turni_paga_media_title);
			TextView report_col_title_turni = (TextView) findViewById(R.id.report_col_title_turni);
			TextView report_col_title_overtime = (TextView) findViewById(R.id.report_col_title_overtime);
			TextView report_col_title_paga_tot = (TextView) findViewById(R.id.report_col_title_tot);
			TextView report_col_title_paga_base = (TextView) findViewById(R.id.report_col_title_paga_base);
			TextView report_col_title_paga_ferie = (TextView) findViewById(R.id.report_col_title_ferie);
			TextView report_col_title_paga_permessi = (TextView) findViewById(R.id.report_col_title_permessi);
			TextView report_col_title_paga_malattia = (TextView) findViewById(R.id.report_col_title_malattia);
			TextView turni_oreTv = (TextView) findViewById(R.id.report_col_turni_ore);
			TextView turni_pagaTv = (TextView) findViewById(R.id.report_col_turni_paga);
			TextView turni_mediaTv = (TextView) findViewById(R.id.report_col_turni_media);
			TextView overtime_oreTv = (TextView) findViewById(R.id.report_col_overtime_ore);
			TextView overtime_pagaTv = (TextView) findViewById(R.id.report_col_overtime_paga);
			TextView overtime_mediaTv = (TextView) findViewById(R.id.report_col_overtime_media);
			TextView tot_oreTv = (TextView) findViewById(R.id.report_col_tot_ore);
			TextView tot_pagaTv = (TextView) findViewById(R.id.report_col_tot_paga);
			TextView tot_mediaTv = (TextView) findViewById(R.id.report_col_tot_media);
			TextView paga_base_oreTv = (TextView) findViewById(R.id.report_col_paga_base_ore);
			TextView paga_base_pagaTv = (TextView) findViewById(R.id.report_col_paga_base_paga);
			TextView paga_base_mediaTv = (TextView) findViewById(R.id.report_col_paga_base_media);
			TextView ferie_oreTv = (TextView) findViewById(R.id.report_col_ferie_ore);
			TextView ferie_pagaTv = (TextView) findViewById(R.id.report_col_ferie_paga);
			TextView ferie_mediaTv = (TextView) findViewById(R.id.report_col_ferie_media);
			TextView permessi_oreTv = (TextView) findViewById(R.id.report_col_permessi_ore);
			TextView permessi_pagaTv = (TextView) findViewById(R.id.report_col_permessi_paga);
			TextView permessi_mediaTv = (TextView) findViewById(R.id.report_col_permessi_media);
			TextView malattia_oreTv = (TextView) findViewById(R.id.report_col_malattia_ore);
			TextView malattia_pagaTv = (TextView) findViewById(R.id.report_col_malattia_paga);
			TextView malattia_mediaTv = (TextView) findViewById(R.id.report_col_malattia_media);

			// One text color is chosen from a light and a dark resource and then applied to every
			// label and value in the grid.
			int textColor = Color.parseColor(F.getTextColorForPlainView(getResources().getString(R.color.button_settings_text_color_light),
					getResources().getString(R.color.button_settings_text_color_dark), true));

			// set color
			report_col_tot_giorni.setTextColor(textColor);
			report_col_turni_ore_title.setTextColor(textColor);
			report_col_turni_paga_title.setTextColor(textColor);
			report_col_turni_paga_media_title.setTextColor(textColor);
			report_col_title_turni.setTextColor(textColor);
			report_col_title_overtime.setTextColor(textColor);
			report_col_title_paga_tot.setTextColor(textColor);
			report_col_title_paga_base.setTextColor(textColor);
			report_col_title_paga_ferie.setTextColor(textColor);
			report_col_title_paga_permessi.setTextColor(textColor);
			report_col_title_paga_malattia.setTextColor(textColor);
			turni_oreTv.setTextColor(textColor);
			turni_pagaTv.setTextColor(textColor);
			turni_mediaTv.setTextColor(textColor);
			overtime_oreTv.setTextColor(textColor);
			overtime_pagaTv.setTextColor(textColor);
			overtime_mediaTv.setTextColor(textColor);
			tot_oreTv.setTextColor(textColor);
			tot_pagaTv.setTextColor(textColor);
			tot_mediaTv.setTextColor(textColor);
			paga_base_oreTv.setTextColor(textColor);
			paga_base_pagaTv.setTextColor(textColor);
			paga_base_mediaTv.setTextColor(textColor);
			ferie_oreTv.setTextColor(textColor);
			ferie_pagaTv.setTextColor(textColor);
			ferie_mediaTv.setTextColor(textColor);
			permessi_oreTv.setTextColor(textColor);
			permessi_pagaTv.setTextColor(textColor);
			permessi_mediaTv.setTextColor(textColor);
			malattia_oreTv.setTextColor(textColor);
			malattia_pagaTv.setTextColor(textColor);
			malattia_mediaTv.setTextColor(textColor);

			LinearLayout report_paga_base_layout = (LinearLayout) findViewById(R.id.report_paga_base_layout);

			// The day count label shows the period length followed by the abbreviation for days.
			report_col_tot_giorni.setText(String.valueOf(Integer.toString(periodo)) + " " + getResources().getString(R.string.giorni_abbrev));
			// The calcolaPausa preference picks which minute totals feed hours and averages:
			// tot_minuti fields when true, tot_minuti_effettivi fields when false.
			if (reportData.calcolaPausa) {
				turni_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti_turni));
			} else {
				turni_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti_effettivi_turni));
			}
			// Averages are pay per minute times 60; 90 of pay over 540 minutes gives 90 / 540 * 60
			// = 10 per hour, shown with the currency prefix.
			turni_pagaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(reportData.paga_tot_turni));
			// The average uses the same minute total as the hours shown just above, so the two
			// stay consistent for either preference value.
			if (reportData.calcolaPausa) {
				turni_mediaTv.setText(String.valueOf(curCurrency)
						+ Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_turni / reportData.tot_minuti_turni * 60)));
			} else {
				turni_mediaTv.setText(String.valueOf(curCurrency)
						+ Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_turni / reportData.tot_minuti_effettivi_turni
								* 60)));
			}

			if (reportData.calcolaPausa) {
				ferie_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti_ferie));
			} else {
				ferie_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti_effettivi_ferie));
			}
			ferie_pagaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(reportData.paga_tot_ferie));
			if (reportData.calcolaPausa) {
				ferie_mediaTv.setText(String.valueOf(curCurrency)
						+ Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_ferie / reportData.tot_minuti_ferie * 60)));
			} else {
				ferie_mediaTv.setText(String.valueOf(curCurrency)
						+ Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_ferie / reportData.tot_minuti_effettivi_ferie * 60)));
			}

			// Permit and sickness rows use a single minute total each, with no break variant,
			// unlike shifts and holidays.
			permessi_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti_permessi));
			permessi_pagaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(reportData.paga_tot_permessi));
			permessi_mediaTv
					.setText(String.valueOf(curCurrency)
							+ Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_permessi / reportData.tot_minuti_permessi * 60)));

			malattia_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti_malattia));
			malattia_pagaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(reportData.paga_tot_malattia));
			malattia_mediaTv.setText(String.valueOf(curCurrency)
					+ Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_malattia / reportData.tot_minuti_malattia * 60)));

			// Overtime has its own minute and pay totals, which are added on top of the shift
			// totals in the base pay and grand totals below.
			overtime_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.overtime_minuti_tot));
			overtime_pagaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(reportData.overtime_paga_tot));
			// When there is no overtime, the average is shown as zero.
			if (reportData.overtime_minuti_tot > 0 && reportData.overtime_minuti_tot > 0) {
				overtime_mediaTv.setText(String.valueOf(curCurrency)
						+ Functions.moneyFormat.format(Functions.checkNaN(reportData.overtime_paga_tot / reportData.overtime_minuti_tot * 60)));
			} else {
				overtime_mediaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(0));
			}
			// **************************************************************************************************************************
			// paga base
			float paga_base = Pref.getSettingPagaBase();
			// A base pay of 0 hides the whole base-pay row and leaves paga_base_tot at 0, so it
			// adds nothing to the grand total.
			int paga_base_tipo = Pref.getSettingPagaBaseTipo();

			// paga_base_tot starts at 0 because it is added into the grand total even when the
			// base-pay branch is skipped.
			float paga_base_tot = 0;
			int paga_base_minuti_tot;

			if (paga_base == 0) {
				report_paga_base_layout.setVisibility(View.GONE);
			} else {
				report_paga_base_layout.setVisibility(View.VISIBLE);

				// tipo 0: hourly base pay, otherwise daily
				if (paga_base_tipo == MyPreferences.PAGA_BASE_ORARIA) {
					report_col_title_paga_base.setText(getResources().getString(R.string.report_paga_base_ora));
				} else {
					report_col_title_paga_base.setText(getResources().getString(R.string.report_paga_base_giorno));
				}

				// Hourly base pay is applied to shift minutes plus overtime minutes, choosing the
				// with-break or without-break total by calcolaPausa.
				if (paga_base_tipo == MyPreferences.PAGA_BASE_ORARIA) {
					if (reportData.calcolaPausa) {
						paga_base_minuti_tot = (reportData.tot_minuti + reportData.overtime_minuti_tot); // with breaks
					} else {
						paga_base_minuti_tot = (reportData.tot_minuti_effettivi + reportData.overtime_minuti_tot); // without breaks
					}

					// Minutes times rate per minute: 540 minutes at 12 per hour gives 540 * (12 /
					// 60) = 108, and the average then gives back 108 / 540 * 60 = 12.
					paga_base_tot = paga_base_minuti_tot * ((float) paga_base / 60);

					paga_base_oreTv.setText(DateTimeTools.getOreFromMinuti(paga_base_minuti_tot));
					paga_base_pagaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(paga_base_tot));
					paga_base_mediaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(Functions.checkNaN(paga_base_tot / paga_base_minuti_tot * 60)));

				} else {
					// Daily base pay multiplies the rate by days with a shift, not by the period
					// length: 50 per day over 20 worked days gives 1000.
					paga_base_tot = paga_base * reportData.tot_giorni;
					paga_base_oreTv.setText(String.valueOf(Integer.toString(reportData.tot_giorni)) + " "
							+ getResources().getString(R.string.giorni_abbrev));
					paga_base_pagaTv.setText(String.valueOf(curCurrency) + Functions.moneyFormat.format(paga_base_tot));

					// For daily base pay the average is still per hour, dividing the day-based
					// total by the worked minutes of the chosen variant plus overtime.
					if (reportData.calcolaPausa) {
						paga_base_mediaTv.setText(String.valueOf(curCurrency)
								+ Functions.moneyFormat.format(Functions.checkNaN(paga_base_tot / (reportData.tot_minuti + reportData.overtime_minuti_tot) * 60)));
					} else {
						paga_base_mediaTv.setText(String.valueOf(curCurrency)
								+ Functions.moneyFormat.format(Functions.checkNaN(paga_base_tot / (reportData.tot_minuti_effettivi + reportData.overtime_minuti_tot)
										* 60)));
					}
				}
			}
			// **************************************************************************************************************************			

			if (reportData.calcolaPausa) {
				// Total hours include permit and sickness minutes: tot_minuti and tot_minuti_effettivi already hold them.
				tot_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti + reportData.overtime_minuti_tot));
			} else {
				tot_oreTv.setText(DateTimeTools.getOreFromMinuti(reportData.tot_minuti_effettivi + reportData.overtime_minuti_tot));
			}
			// The grand total adds shift pay, overtime, base pay, permit pay and sickness pay.
			tot_pagaTv.setText(String.valueOf(curCurrency)
					+ Functions.moneyFormat.format(reportData.paga_tot + reportData.overtime_paga_tot + paga_base_tot + reportData.paga_tot_permessi
							+ reportData.paga_tot_malattia));
			// The grand average divides shift, overtime and base pay by tot_minuti plus overtime
			// minutes, for either calcolaPausa value.
			tot_mediaTv.setText(String.valueOf(curCurrency)
					+ Functions.moneyFormat
							.format(Functions.checkNaN((reportData.paga_tot + reportData.overtime_paga_tot + paga_base_tot)
									/ (reportData.tot_minuti + reportData.overtime_minuti_tot) * 60)));

			int giorniFerieAnno = Pref.getSettingGiorniFerieAnno();
			int orePermessiAnno = Pref.getSettingOrePermessiAnno();
			
			// The list is cleared before refilling, so a reload replaces the rows instead of
			// appending to them.
			arrayReportTurni.clear();
			for (int i = 0; i < reportData.array_turni.size(); i++) {
				// Only shifts used at least once in the period get a row; holiday shifts show days
				// left, so 25 yearly days with 5 used reads "[20 … of 25]", while other shifts
				// show their from and to times.
				if (reportData.array_turni.get(i).sommaGiorniTotale > 0) {
					// Row minutes are per-day minutes (less the break when calcolaPausa is false)
					// times days, minus permit and sickness minutes: (480 - 30) * 10 - 120 - 0 =
					// 4380.
					arrayReportTurni.add(new ReportTurni(
							reportData.array_turni.get(i).id,
							reportData.array_turni.get(i).isHolyday ? (reportData.array_turni.get(i).nome + " [" + (giorniFerieAnno - reportData.array_turni.get(i).sommaGiorniTotale) + " "
									+ getResources().getString(R.string.giorni_restanti) + " " + this.context.getResources().getString(R.string.di) + " " + giorniFerieAnno + "]")
									: (String.valueOf(reportData.array_turni.get(i).nome) + " " + reportData.array_turni.get(i).oraDa + " - " + reportData.array_turni.get(i).oraA), 
							reportData.array_turni.get(i).colore, 
							reportData.array_turni.get(i).isHolyday, 
							periodo, 
							reportData.array_turni.get(i).sommaGiorniTotale, 
							reportData.max_giorni_turno, 
							reportData.calcolaPausa ? reportData.tot_minuti + reportData.overtime_minuti_tot	: reportData.tot_minuti_effettivi+ reportData.overtime_minuti_tot,
							(reportData.calcolaPausa ? reportData.array_turni.get(i).minutiTotali
											: reportData.array_turni.get(i).minutiTotali - reportData.array_turni.get(i).pausaMinuti)
									* reportData.array_turni.get(i).sommaGiorniTotale
									- reportData.array_turni.get(i).minutiPermessoTotali	- reportData.array_turni.get(i).minutiMalattiaTotali,
							reportData.array_turni.get(i).sommaPagaPeriodo));
				}
			}
			
			// The overtime row has turno_id 0, so tapping it opens no dialog; its share is
			// measured against the same overall minute total as the shift rows.
			if (reportData.overtime_giorni > 0) {
				arrayReportTurni.add(new ReportTurni(0, 
						getResources().getString(R.string.overtime), 
						"#40000000",
						false, 
						reportData.tot_giorni, 
						reportData.overtime_giorni, 
						0, 
						reportData.calcolaPausa ? reportData.tot_minuti + reportData.overtime_minuti_tot
								: reportData.tot_minuti_effettivi + reportData.overtime_minuti_tot, 
						reportData.overtime_minuti_tot, 
						reportData.overtime_paga_tot));
			}
			
			// Permit and sickness rows share one reference total, worked minutes of the chosen
			// variant plus overtime.
			int totMinutiPermessoEMalattia = (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot;
			// Yearly permit hours are turned into minutes before subtracting: 32 hours is 1920
			// minutes, less 300 used leaves 1620, shown as hours left.
			int minutiPermessoRimanenti = (orePermessiAnno * 60) - reportData.tot_minuti_permessi;
			
			// Permit and sickness rows are added only when their totals are above zero, each with
			// turno_id 0.
			if (reportData.tot_minuti_permessi > 0) {
				arrayReportTurni.add(new ReportTurni(0, 
						getResources().getString(R.string.report_permessi_uscita) + " [" + DateTimeTools.getOreFromMinuti(minutiPermessoRimanenti) + " " + getResources().getString(R.string.ore_restanti) + " "
						+ this.context.getResources().getString(R.string.di) + " " + orePermessiAnno + "h]",
						"#40999999",
						false, 
						reportData.tot_giorni, 
						1, 
						0, 
						totMinutiPermessoEMalattia, 
						reportData.tot_minuti_permessi, 
						reportData.paga_tot_permessi));
			}
			
			if (reportData.tot_minuti_malattia > 0) {
				arrayReportTurni.add(new ReportTurni(0, 
						getResources().getString(R.string.report_malattia_uscita), 
						"#40DD9999",
						false, 
						reportData.tot_giorni, 
						1, 
						0, 
						totMinutiPermessoEMalattia, 
						reportData.tot_minuti_malattia, 
						reportData.paga_tot_malattia));
			} 

			// A blank zero row closes the list; with turno_id 0 it is ignored by the info dialog.
			arrayReportTurni.add(new ReportTurni(0, "", "#00000000", false, 0, 0, 0, 0, 0, 0)); // spacer

			// The list animation is set before the adapter so the new rows animate in when the
			// preference allows it.
			if (MyPreferences.checkAnimations(context)) {
				AnimationTools.setAnimationForList(listView);
			}

			// The adapter is built first because it also fills the fixed summary rows through
			// setRowData before it is attached to the list.
			ReportTurniAdapter adapter = new ReportTurniAdapter(this, R.layout.report_turni_row, arrayReportTurni); // set adapter

			// list_days holds the summary rows in order, and i walks it so each row is passed to
			// its own fixed holder.
			ArrayList<ReportTurni> list_days = new ArrayList<ReportTurni>();
			int i = 0;
			// Free days and single-shift days are measured against the period length; 22 days with
			// a shift and 3 doubles give 22 - 3 = 19 single-shift days.
			list_days.add(new ReportTurni(0, getResources().getString(R.string.giorni_senza_turni), "#1A00FF00", false, periodo, reportData.giorni_liberi_tot, periodo, 0, 0, 0));
			adapter.setRowData(list_days.get(i++), viewHolder_freeDays);

			list_days.add(new ReportTurni(0, getResources().getString(R.string.giorni_turni_singoli), "#1AFFFF00", false, periodo, reportData.tot_giorni - reportData.tot_giorni_doppio_turno, periodo, 0, 0, 0));
			adapter.setRowData(list_days.get(i++), viewHolder_turni);

			// The double-shift row is shown only when at least one such day exists and hidden
			// otherwise, so a later load with none removes it.
			if (reportData.tot_giorni_doppio_turno > 0) {
				viewHolder_doppioTurno.report_layout_row.setVisibility(View.VISIBLE);
				list_days.add(new ReportTurni(0, getResources().getString(R.string.report_periodo_doppio_turno), "#1AFF0000", false, periodo, reportData.tot_giorni_doppio_turno, periodo, 0, 0, 0));
				adapter.setRowData(list_days.get(i++), viewHolder_doppioTurno);
			} else {
				viewHolder_doppioTurno.report_layout_row.setVisibility(View.GONE);
			}
			
			// set row data
			adapter.setRowData(list_days.get(0), viewHolder_freeDays);

			// Setting the adapter last shows the freshly built rows in the list.
			listView.setAdapter(adapter);
		} else {
			// Empty range: the user only sees a toast saying there is no data.
			Functions.makeToast(this, getResources().getString(R.string.report_no_data));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Keys here match the ones read in onCreate, so a recreated activity keeps the same range.
		icicle.putString("dataDa", datebar2x.getDate(1));
		icicle.putString("dataA", datebar2x.getDate(2));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_turni, menu);
		// The screenshot item is removed for the lite license, so the share action is only
		// reachable from the menu in other builds.
		if (LicenseTools.isLite()) { // rimuovo option menu screenshot
			menu.removeItem(R.id.action_shot_and_share);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The share item returns true at once; calendar and back fall through to the superclass
		// call after their action.
		switch (item.getItemId()) {
			case R.id.action_shot_and_share:
				getScreenshotForReport();
				return true;

			case R.id.report_turni_action_calendar:
				start_CalendarActivity(MyPreferences.getSettingCalendarType(context));
				break;

			case R.id.report_turni_action_back:
				go_back();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a return from the calendar triggers a reload, since shifts may have changed there;
		// other results leave the report as it is.
		if (requestCode == MainActivity.CALENDAR_ACTIVITY_ID) {
			loadReport();
		}
	}

	// _______________________________________________________________________
	// FUNZIONI BUTTTON
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	// ___________________________________________________________________________
	// LISTENER
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row id is used as an index into arrayReportTurni by the dialog method.
		show_ShiftInfoDialog(id);
	}

	private void show_ShiftInfoDialog(long id) {
		// Negative ids are ignored, and rows with turno_id 0 (overtime, permits, sickness, spacer)
		// open no dialog.
		if (id >= 0) {
			int turno_id = arrayReportTurni.get((int) id).turno_id;
			if (turno_id > 0) {
				// The shift is looked up again in reportData by id, and a negative index means it
				// is not there, so no dialog is shown.
				int idx = reportData.getShiftIndex(turno_id);
				if (idx >= 0) {
					String curCurrency = Pref.getSettingCurrency();
					String gg = getResources().getString(R.string.gg);
					// A holiday hourly rate of 0 falls back to the regular hourly rate for the
					// holiday line of the dialog.
					float pagaOrariaFestivi = reportData.array_turni.get(idx).holidayPagaOraria == 0 ? reportData.array_turni.get(idx).pagaOraria : reportData.array_turni.get(idx).holidayPagaOraria;
					
					// The message lists totals, then weekday, holiday, break, permit and sickness
					// lines, each as rate times hours equals pay or as hours equals pay, with the
					// currency after the amount.
					String info = (getResources().getString(R.string.report_giorni_tot) + ": "
							+ reportData.array_turni.get(idx).sommaGiorniTotale + " " + gg + ": " + DateTimeTools.getOreFromMinuti(reportData.array_turni.get(idx).sommaMinutiFestivi + 
									reportData.array_turni.get(idx).sommaMinutiFeriali + reportData.array_turni.get(idx).sommaMinutiPausa) + " = "
							+ Functions.moneyFormat.format(reportData.array_turni.get(idx).sommaPagaPeriodo) + curCurrency + "\n\n" + "-"
							+ getResources().getString(R.string.report_giorni_feriali) + ": " 
							+ reportData.array_turni.get(idx).sommaGiorniFeriali + " " + gg + "\n "  
							+ Functions.moneyFormat.format(reportData.array_turni.get(idx).pagaOraria) + curCurrency + "/h" + " x " 
							+ DateTimeTools.getOreFromMinuti(reportData.array_turni.get(idx).sommaMinutiFeriali) + " = " 
							+ Functions.moneyFormat.format(reportData.array_turni.get(idx).sommaPagaFeriali) + curCurrency + "\n\n" + "-"  
							+ getResources().getString(R.string.report_giorni_festivi) + ": " 
							+ reportData.array_turni.get(idx).sommaGiorniFestivi + " " + gg + "\n "  
							+ Functions.moneyFormat.format(pagaOrariaFestivi) + curCurrency + "/h" + " x " 
							+ DateTimeTools.getOreFromMinuti(reportData.array_turni.get(idx).sommaMinutiFestivi) + " = " 
							+ Functions.moneyFormat.format(reportData.array_turni.get(idx).sommaPagaFestivi) + curCurrency + "\n\n" + "-" 
							+ getResources().getString(R.string.report_pause) + ": "
							+ "\n  " + Functions.moneyFormat.format(reportData.array_turni.get(idx).pausaPagaOraria) + curCurrency + "/h" + " x " 
							+ DateTimeTools.getOreFromMinuti(reportData.array_turni.get(idx).sommaMinutiPausa) + " = " 
							+ Functions.moneyFormat.format(reportData.array_turni.get(idx).sommaPagaPausa) + curCurrency + "\n\n" 
							+ "-" + getResources().getString(R.string.report_permessi_uscita) + ": " + "\n "
							+ DateTimeTools.getOreFromMinuti(reportData.array_turni.get(idx).sommaMinutiPermessi) + " = " 
							+ Functions.moneyFormat.format(reportData.array_turni.get(idx).sommaPagaPermessi) + curCurrency + "\n\n"
							+ "-" + getResources().getString(R.string.report_malattia_uscita) + ": " + "\n "
							+ DateTimeTools.getOreFromMinuti(reportData.array_turni.get(idx).sommaMinutiMalattia) + " = " 
							+ Functions.moneyFormat.format(reportData.array_turni.get(idx).sommaPagaMalattia) + curCurrency + "\n"
							);


					// The title is the shift name over a from-to line built with the localized
					// "from" and "to" words.
					String title = String.valueOf(reportData.array_turni.get(idx).nome) + "\n" + reportData.array_turni.get(idx).setField_dalleAlle(getResources().getString(R.string.dalle), getResources().getString(R.string.alle));
					String posBtnMessage = getResources().getString(R.string.ok);

					// Any exception from building or showing the dialog is printed and swallowed,
					// so a failed dialog does not end the activity.
					try {
						new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setMessage(info).setPositiveButton(posBtnMessage, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			}
		}
	}

	// ________________________________________________________________________________
	// CALENDAR
	public void start_CalendarActivity(int calendarType) {
		// The caller id comes from the intent extras; when this screen was opened by a calendar
		// screen it closes instead of stacking a new calendar.
		Bundle bundle = getIntent().getExtras();
		int caller = bundle.getInt("caller" + getPackageName());
		if (caller == MainActivity.CALENDAR_ACTIVITY_ID || caller == MainActivity.CALENDAR_PAGE_VIEW_ACTIVITY_ID) { // chiudo e torno indietro
			go_back();

		} else {
			// Otherwise a calendar of the chosen type is started, with this report's id as the
			// caller.
			Functions.start_CalendarActivity(this, MainActivity.REPORT_TURNI_ACTIVITY_ID, null, calendarType);
		}
	}

	public void go_back() {
		// The result carries "back" under an action key suffixed with the package name, so the
		// caller can tell a plain return apart.
		Intent risposta = new Intent();
		risposta.putExtra("action" + getPackageName(), "back");
		// The result code is the list-days id, not this screen's own id, and finish follows right
		// after.
		setResult(MainActivity.LIST_GIORNI_ACTIVITY_ID, risposta);
		finish();
	}

	// ________________________________________________________________________________
	// SETTINGS
	public void start_SettingsActivity() {
		Intent intent = new Intent(this, SettingsActivity.class);
		// Started for a result, but onActivityResult reloads only for the calendar id, so settings
		// changes take effect on the next load.
		startActivityForResult(intent, MainActivity.SETTINGS_ACTIVITY_ID);
	}

	// ________________________________________________________________________________
	// LIST SHIFTS
	public void start_ListTurniActivity() {
		Intent intent = new Intent(this, ListTurniActivity.class);
		startActivityForResult(intent, MainActivity.LIST_TURNI_ACTIVITY_ID);
	}

	// ________________________________________________________________________________
	// HELP
	public void start_HelpActivity(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		// The help screen opens on the report page through an index extra keyed with the package
		// name.
		intent.putExtra("idx" + getPackageName(), HelpActivity.HELP_REPORT);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open menubar; the next one leaves the screen.
		if (menubar.isVisible()) {
			menubar.hideLayout(false);
		} else {
			super.onBackPressed();
		}
	}

	// ================================================================================================
	// LIFECYLE
	@Override
	public void onResume() {
		super.onResume();
		// Ad resume and pause are skipped when adInit never created an AdMob instance.
		if (adMob != null) {
			adMob.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adMob != null) {
			adMob.pause();
		}
		// Pausing the balloon, clearing the handler and hiding the bars keep delayed tips and open
		// menus from acting while the screen is not visible.
		if (balloon != null) {
			balloon.pause();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (menubar != null) {
			menubar.hideLayout(true);
		}
		
		if (datebar2x != null) {
			datebar2x.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ad and balloon are destroyed only if they were created; the handler's callbacks were
		// already cleared in onPause.
		if (adMob != null) {
			adMob.destroy();
		}
		if (balloon != null) {
			balloon.destroy();
		}
	}

	// ==============================================================================================
	// ADV
	@SuppressWarnings("deprecation")
	private void adInit(String unit_id) {
		// The ad area is hidden both when ads are not supported and when ad setup reports failure,
		// so no empty space stays on screen.
		if (!LicenseTools.isAdSupported()) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		} else {
			// The ad helper gets the unit id, a test-device string resource and the string "2".
			adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), String.valueOf(2));
			if (!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE);
			}
		}
	}

	
	// **************************************************************************************************
	// BALLOON
	private void start_showBalloon() {
		// Tips are shown only when the tips preference allows it, after the delay defined by
		// Balloon.
		if (MyPreferences.checkTips(context)) {
			// The handler is created once and reused, and onPause clears it.
			if (handler == null) {
				handler = new Handler();
			}
			handler.postDelayed(new Runnable() { // - task timer
						@Override
						public void run() {
							showBalloon(false);
						}
					}, Balloon.TIME_START_BALLOON_SECONDS);
		}
	}

	private void showBalloon(boolean reset) {
		// The balloon is created on first use and kept, so onPause and onDestroy can reach it.
		if (balloon == null) {
			balloon = new Balloon(this, this);
		}
		// Reset clears the stored state of the report tips from index 0, so tips the user has seen
		// can be shown again.
		if (reset) {
			Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_REPORT_IDS);
		}
		balloon.setAutoSlide(true);
		balloon.showBalloon(Balloon.BALLOON_REPORT_IDS, 0);
	}	
	
	
	// ==============================================================================================
	// FUNCTIONS
	private void loadReport() {
		// Single entry point for rebuilding the report, used at start, on date changes and after
		// the calendar returns.
		create_ChartTurni();
	}
	
	private void getScreenshotForReport() {
		// The screenshot runs only when Limitations allows report access; it receives this
		// screen's id, the value 3 and the current range.
		if(Limitations.canAccessToReport(context, true)) { // verifico se e' consentito all'utente vedere i report			
			Functions.getScreenshotForReport(this, MainActivity.REPORT_TURNI_ACTIVITY_ID, 3, datebar2x.getDate(1), datebar2x.getDate(2), null);
		}
	}

	// ************************************************************************
	// NOTES
	// Activity per la creazione di appuntamenti e note
	public void start_SetupNoteActivity(String giorno) {
		// Limitations decides whether a note may be added for that day; when it refuses, nothing
		// is started.
		if(Limitations.canAddNewNote(this, true, giorno)) { // verifico se l'utente puo' aggiungere un appuntamento/nota
			Intent intent = new Intent(this, SetupNoteActivity.class);
			intent.putExtra("data_sel" + getPackageName(), giorno);
			// An id of 0 asks the note screen to create a new note for the given day.
			intent.putExtra("id" + getPackageName(), 0); // da creare
			startActivityForResult(intent, MainActivity.SETUP_NOTE_ACTIVITY_ID);
		}
	}

	// ________________________________________________________________________________
	// Mostro lista giorni-note
	public void start_ListNoteActivity() {
		Intent intent = new Intent(this, ListGiorniActivity.class);
		// The list-days screen receives this report's id as caller, under a key suffixed with the
		// package name.
		intent.putExtra("caller" + getPackageName(), MainActivity.REPORT_TURNI_ACTIVITY_ID);
		startActivityForResult(intent, MainActivity.LIST_GIORNI_ACTIVITY_ID);
	}
}
