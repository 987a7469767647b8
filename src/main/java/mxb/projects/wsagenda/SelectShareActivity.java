/*
 * Builds a shareable summary of a chosen date range in up to four sections: a month calendar of
 * shifts, notes, a pay report and a shift list. It produces this both as plain text in an editable
 * field and, when HTML reports are allowed, as an HTML page saved to a fixed path and shown in an
 * embedded viewer. onCreate reads the range and section flags from saved state or intent extras,
 * then wires the date bar and checkboxes so every change reruns create_elencoTurni. That method
 * queries the day records and sends each row through scriviGiornoCalendar, which renders the day
 * and accumulates totals into the shared reportData. The totals are then formatted by
 * setMsgReport_dettaglioTurni, and the share button sends either the edited text with an optional
 * image or the saved HTML page.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.Balloon;
import mxb.projects.utils.BitmapTools;
import mxb.projects.utils.CalendarGrid;
import mxb.projects.utils.DateTimeTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.HtmlCreator;
import mxb.projects.utils.LicenseTools;
import mxb.projects.utils.PhotoSaver;
import mxb.projects.utils.fileChooser.FileChooser;
import mxb.projects.utils.openBrowser.BrowserChooser;
import mxb.projects.views.HtmlViewerLayout;
import mxb.projects.views.OnHtmlViewerEventListener;
import mxb.projects.wsagenda.contentprovider.ListProvider;
import mxb.projects.wsagenda.database.DatabaseTools;
import mxb.projects.wsagenda.database.MyDatabase;
import mxb.projects.wsagenda.database.StoredProcedures;
import mxb.projects.wsagenda.menubar.Datebar2x;
import mxb.projects.wsagenda.menubar.OnDatebar2xEventListener;
import mxb.projects.wsagenda.pref.MyPreferences;

/**
 * Receives the clicks of the back, share, show-in-browser and image-thumbnail views through
 * onClick, which dispatches on the view id.
 */
public class SelectShareActivity extends Activity implements OnClickListener {
	private static final String tag = "SelectShareActivity";
	/**
	 * Points at the activity itself, so the anonymous listeners below can pass a Context without
	 * qualifying SelectShareActivity.this.
	 */
	private final Context context = this; 
	private Functions F;
	private MyPreferences Pref;
	private Datebar2x datebar2x;
	HtmlViewerLayout htmlViewerLayout = null;
	/**
	 * Set by every create_elencoTurni run to the app name plus the displayed date range, and used
	 * as the subject by both share paths in onClick.
	 */
	private String shareSubject = "";
	/**
	 * These view references are static, so each onCreate replaces them with the views of the
	 * newest instance of the activity.
	 */
	private static EditText message_fld;
	private static CheckBox check_share_calendar;
	private static CheckBox check_share_note;
	private static CheckBox check_share_report;
	private static CheckBox check_share_turni;
	/**
	 * Holds the last generated text. It is saved in the instance state, overwritten by each report
	 * build, and replaced by the edited field text when the user shares without the HTML viewer.
	 */
	private static String shareMessage;
	private static String shareImagePath;
	private static String extraData;
	/**
	 * The four flags choose which sections create_elencoTurni builds. They start from the intent's
	 * content extra or the saved state and are then toggled by the checkboxes.
	 */
	private static boolean share_content_calendar = false;
	private static boolean share_content_note = false;
	private static boolean share_content_report = false;
	private static boolean share_content_turni = false;
	
	/**
	 * Accepted values of the content extra. Only the first four have a case in onCreate's switch;
	 * SHARE_CONTENT_ALL, which is also the default, matches none, so all four flags stay false.
	 */
	public static final int SHARE_CONTENT_CALENDAR = 1;
	public static final int SHARE_CONTENT_NOTE = 2;
	public static final int SHARE_CONTENT_REPORT = 3;
	public static final int SHARE_CONTENT_TURNI = 4;
	public static final int SHARE_CONTENT_ALL = 5;
	
	/**
	 * Inline CSS widths. body_width goes to the page stylesheet, while the section widths go to
	 * each section's header div and its content container.
	 */
	private static String body_width = "width: 800px;";
	private static String section_width = "width: 600px;";
	private static String section_calendar_width = "width: 98%;";
	/**
	 * Each selected section appends one of these opening containers after its header;
	 * div_container_close_string closes it when the section is added to the page at the end of
	 * create_elencoTurni.
	 */
	private static String div_container_calendar_open_string = "<div class=\"divsimplecontainer\" style=\"" + section_calendar_width + "\"><center>";
	private static String div_container_open_string = "<div class=\"divsimplecontainer\" style=\"" + section_width + "\"><center>";
	private static String div_container_close_string = "<br></center></div><br>";
	
	/**
	 * Ads, tips balloon and handler are created only on demand, which is why every lifecycle
	 * method checks them for null before use.
	 */
	AdMob adMob = null;
	Balloon balloon = null;
	Handler handler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayTools.setScreenType(this);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		F = new Functions(this);
		Pref = new MyPreferences(this);
		// The language is applied before the layout is inflated on the next line.
		Pref.setApplicationLanguage();
		setContentView(R.layout.activity_select_share);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_layout);
		Functions.setLayoutBackground(context, layout);

    	// adInit hides the ad area when ads are not supported or fail to initialise, so the layout
    	// never shows an empty ad slot.
    	adInit(getResources().getString(R.string.ad_select_share_unit_id));		

		ImageView button_help = (ImageView) findViewById(R.id.button_menu_help);
        // A long press on help resets the share tips and shows them from the start, while
        // start_showBalloon shows them only after a delay and only when tips are enabled.
        button_help.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
            	showBalloon(true);
                return true;
            }
        });
        start_showBalloon();
		        
		ImageView actionBar_back = (ImageView) findViewById(R.id.actionbar_back);
		actionBar_back.setOnClickListener(this);

		ImageView button_share = (ImageView) findViewById(R.id.button_share);
		button_share.setOnClickListener(this);
		
		message_fld = (EditText) findViewById(R.id.message_fld);
		
        ImageView button_show_in_browser = (ImageView) findViewById(R.id.button_show_in_browser);
        
        // The HTML viewer exists only when Limitations allows HTML reports. Otherwise the viewer
        // and browser button are hidden and htmlViewerLayout stays null, so every later use is
        // guarded by the same check.
        if(Limitations.canAccessToHtmlReport(context, false)) {
	        boolean isPortrait = false;

	        if (DisplayTools.getOrientation(this) == 0) {
	        	isPortrait = true;
	        }
	        	     
	        htmlViewerLayout = new HtmlViewerLayout(this, this, 0, 1, 12, true);
			htmlViewerLayout.setHtmlViewerEventListener(new OnHtmlViewerEventListener() {
				public void onChangeViewStatus(int status) {
				}

				// Opens the saved report page, formatted as a browser URI, in a chooser of
				// installed browsers.
				public void onShareButtonClick(String url) {
					BrowserChooser browserChooser = new BrowserChooser(context, BrowserChooser.formatUriForBrowser(htmlViewerLayout.getHtmlPage(false)));
					browserChooser.show();
				}
				
				// Saving goes through FileChooser; onActivityResult copies the already-saved
				// report file to the path the user picks.
				public void onSaveButtonClick(String url) {
					showFileChooser();
				}
			});
			button_show_in_browser.setOnClickListener(this);
        }
        else {
        	RelativeLayout html_viewer_layout = (RelativeLayout) findViewById(R.id.html_viewer_layout);
        	html_viewer_layout.setVisibility(View.GONE);
        	button_show_in_browser.setVisibility(View.GONE);
        }

		String data_da = null;
		String data_a = null;
		boolean showHtmlLayout = false;
		
		// Restored state takes precedence over the intent. Its keys are plain, unlike the
		// package-suffixed intent keys, and showHtmlLayout stays false here, so a restored
		// activity does not reopen the viewer by itself.
		if(savedInstanceState != null){
			// onRestoreInstanceState() --> Recupera i dati come da esempio
            // Retrieve saved state information from savedInstanceState here
			data_da = savedInstanceState.getString("dataDa");
			data_a = savedInstanceState.getString("dataA");
			shareMessage = savedInstanceState.getString("message");
			shareImagePath = savedInstanceState.getString("image_path");
			extraData = savedInstanceState.getString("extra_data");
			
			share_content_calendar = savedInstanceState.getBoolean("share_calendar");
			share_content_note = savedInstanceState.getBoolean("share_note");
			share_content_report = savedInstanceState.getBoolean("share_report");
			share_content_turni = savedInstanceState.getBoolean("share_turni");
		}
		else {			
			Bundle bundle = getIntent().getExtras();
			
			// Intent extra keys carry the package name as a suffix. The end date is read only when
			// a start date is present; without one, both stay null and Datebar2x is given nulls.
			if( getIntent().hasExtra("dataDa" + this.getPackageName()) ){
				data_da = bundle.getString("dataDa" + this.getPackageName());
				data_a = bundle.getString("dataA" + this.getPackageName());
			}
			
			if( getIntent().hasExtra("showHtml" + this.getPackageName()) ){
				showHtmlLayout =  bundle.getBoolean("showHtml" + this.getPackageName());
			}
	
			// Missing text extras become empty strings rather than null, so the later
			// TextUtils.isEmpty and length() checks always get a string.
			if( getIntent().hasExtra("message" + this.getPackageName()) ){
				shareMessage = bundle.getString("message" + this.getPackageName());
			}
			else {
				shareMessage = "";
			}
			if( getIntent().hasExtra("image_path" + this.getPackageName()) ){
				shareImagePath = bundle.getString("image_path" + this.getPackageName());
			}
			else {
				shareImagePath = "";
			}
			if( getIntent().hasExtra("extra_data" + this.getPackageName()) ){
				extraData = bundle.getString("extra_data" + this.getPackageName());
			}
			else {
				extraData = "";
			}
			int content = SHARE_CONTENT_ALL;
			if( getIntent().hasExtra("content" + this.getPackageName()) ){
				content = bundle.getInt("content" + this.getPackageName());
			}
	
			// The flags are static, so they are cleared here before the new selection is applied;
			// otherwise values left by an earlier instance would survive.
			share_content_calendar = false;
			share_content_note = false;
			share_content_report = false;
			share_content_turni = false;
			
			// If Demo mode only SHARE_CONTENT_CALENDAR allowed
			if(LicenseTools.isDemo(context, true, null)) {
				share_content_calendar = true;				
			}
			else {
				switch(content) {
					case(SHARE_CONTENT_CALENDAR):
						share_content_calendar = true;
						break;
					case(SHARE_CONTENT_NOTE):
						share_content_note = true;
						break;
					case(SHARE_CONTENT_REPORT):
						share_content_report = true;
						break;
					case(SHARE_CONTENT_TURNI):
						share_content_turni = true;
						break;
				}
			}
		}

		// One text colour is shared by the thumbnail caption, the date bar and the checkbox
		// labels.
		int textColor = Color.parseColor(F.getTextColorForPlainView(true));

		// The thumbnail row appears only when an image path was given. The bitmap is scaled to the
		// action-bar button width in both dimensions, and tapping the row opens the preview
		// through onClick.
		if(!TextUtils.isEmpty(shareImagePath)) {
			float w = getResources().getDimensionPixelSize(R.dimen.actionbar_button_width);
			Bitmap bmp = BitmapTools.getImageThumbnail(this, shareImagePath, (int)w, (int)w);
			ImageView image_thumbnail = (ImageView) findViewById(R.id.image_thumbnail);
			image_thumbnail.setImageBitmap(bmp);
			TextView image_thumbnail_nameTv = (TextView) findViewById(R.id.image_thumbnail_nameTv);
			image_thumbnail_nameTv.setText(PhotoSaver.getRealFileName(shareImagePath));
			image_thumbnail_nameTv.setTextColor(textColor);
			RelativeLayout image_thumbnail_layout = (RelativeLayout) findViewById(R.id.image_thumbnail_layout);
			image_thumbnail_layout.setOnClickListener(this);
			image_thumbnail_layout.setVisibility(View.VISIBLE);
		}
		else {
			RelativeLayout image_thumbnail_layout = (RelativeLayout) findViewById(R.id.image_thumbnail_layout);
			image_thumbnail_layout.setVisibility(View.GONE);
		}

		// Each date change on the bar reruns loadReport, so every section follows the new range.
		datebar2x = new Datebar2x(this, SelectShareActivity.this, data_da, data_a);
		datebar2x.setDateTextColor(textColor);
		datebar2x.setDatebar2xEventListener(new OnDatebar2xEventListener() {
			public void onDateSet(int src, String date) {
				loadReport();
			}
		});

		// Each checkbox starts from its flag. A click stores the new state and rebuilds the report
		// through reloadReport.
		check_share_calendar = (CheckBox) findViewById(R.id.share_calendar_check);
		check_share_calendar.setChecked(share_content_calendar);
		check_share_calendar.setTextColor(textColor);
		check_share_calendar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				share_content_calendar = ((CheckBox) v).isChecked();
				reloadReport();
			}
		});
		
		check_share_note = (CheckBox) findViewById(R.id.share_note_check);
		check_share_note.setChecked(share_content_note);
		check_share_note.setTextColor(textColor);
		check_share_note.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// When LicenseTools.isDemo returns true, the click is undone by restoring the
				// stored flag, so the note, report and shift sections cannot be switched on. The
				// calendar checkbox has no such check.
				if(LicenseTools.isDemo(context, true, null)) {
					((CheckBox) v).setChecked(share_content_note);
				}
				else {
					share_content_note = ((CheckBox) v).isChecked();
					reloadReport();
				}
			}
		});

		check_share_report = (CheckBox) findViewById(R.id.share_report_check);
		check_share_report.setChecked(share_content_report);
		check_share_report.setTextColor(textColor);
		check_share_report.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(LicenseTools.isDemo(context, true, null)) {
					((CheckBox) v).setChecked(share_content_report);
				}
				else {
					share_content_report = ((CheckBox) v).isChecked();
					reloadReport();
				}
			}
		});

		check_share_turni = (CheckBox) findViewById(R.id.share_turni_check);
		check_share_turni.setChecked(share_content_turni);
		check_share_turni.setTextColor(textColor);
		check_share_turni.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(LicenseTools.isDemo(context, true, null)) {
					((CheckBox) v).setChecked(share_content_turni);
				}
				else {
					share_content_turni = ((CheckBox) v).isChecked();
					reloadReport();
				}
			}
		});
		
		// The first build runs only after the date bar, message field and checkboxes exist,
		// because create_elencoTurni reads the dates and writes into the field and the viewer.
		loadReport();
		
        // if Html page is hidden this allow to show it directly in the calling activity
        if(Limitations.canAccessToHtmlReport(context, false) && showHtmlLayout) {
        	// Opened after loadReport, so the viewer already has the freshly saved page set.
        	htmlViewerLayout.showLayout(false);
        }        
	}
	
	/**
	 * Writes the same keys onCreate reads on restore. The dates come from the date bar, so a range
	 * the user changed survives recreation.
	 */
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	    // Save UI state changes to the savedInstanceState here
		icicle.putString("dataDa", datebar2x.getDate(1));
		icicle.putString("dataA", datebar2x.getDate(2));
		icicle.putString("message", shareMessage);
		icicle.putString("image_path", shareImagePath);
		icicle.putString("extra_data", extraData);
		icicle.putBoolean("share_calendar", share_content_calendar);
		icicle.putBoolean("share_note", share_content_note);
		icicle.putBoolean("share_report", share_content_report);
		icicle.putBoolean("share_turni", share_content_turni);
	}
	
	public void onClick(final View v) {
	    switch(v.getId()) {
	        case R.id.actionbar_back: {
	        	// Back first closes a visible HTML viewer; only when no viewer is showing does it
	        	// finish the activity.
	        	if(Limitations.canAccessToHtmlReport(context, false) && htmlViewerLayout.isLayoutVisible()) {
	        		htmlViewerLayout.hideLayoutAndSave();
	        	}
	        	else {
	        		go_back();
	        	}
	            break;
	        }
	        case R.id.button_share: {
	        	// With the viewer open, the saved HTML page path is shared with no text. Otherwise
	        	// the field text is stored in shareMessage first, so user edits go out together
	        	// with the optional image path.
	        	if(Limitations.canAccessToHtmlReport(context, false) && htmlViewerLayout.isLayoutVisible()) {
					F.start_sendToActivity(null, shareSubject, htmlViewerLayout.getHtmlPage(true));
	        	}
	        	else {
	        		shareMessage = message_fld.getText().toString();
					F.start_sendToActivity(shareMessage, shareSubject, shareImagePath);
	        	}
	            break;
	        }
	        case R.id.button_show_in_browser: {
	        	if(Limitations.canAccessToHtmlReport(context, false)) {
	            	BrowserChooser browserChooser = new BrowserChooser(this, BrowserChooser.formatUriForBrowser(htmlViewerLayout.getHtmlPage(false)));
	            	browserChooser.show();
	        	}
	            break;
	        }
	        case R.id.image_thumbnail_layout: {
	    		// The thumbnail row is visible only with an image path, and this check keeps a
	    		// stray click from opening an empty preview.
	    		if(!TextUtils.isEmpty(shareImagePath)) {
	    			start_ImagePreview();
	    		}
	            break;
	        }
	    }
	}

	private void start_ImagePreview() {
		// A preview starts only for a path of at least two characters; the path is passed under
		// the package-suffixed key.
		if(shareImagePath.length() > 1) {
			System.gc();
			Intent intent = new Intent(this, ImagePreviewActivity.class);
			intent.putExtra("path" + this.getPackageName(), shareImagePath);
			startActivity(intent);
		}
	}

	public void go_back() {
		finish(); 
	}

	@Override
	public void onRestart(){
		super.onRestart();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Pausing also drops any pending delayed tip from start_showBalloon. onResume does not
        // post it again, so a tip cancelled this way is not shown later.
        if(adMob != null) adMob.pause();
        if(balloon != null) balloon.pause();
    	if(handler != null) handler.removeCallbacksAndMessages(null);
	}
    
    @Override
    public void onResume() {
        super.onResume();
        if(adMob != null) adMob.resume();
    }    
    
    @Override  
    public void onDestroy() {
        super.onDestroy();
        if(adMob != null) adMob.destroy();
        if(balloon != null) balloon.destroy();
    }
    
    /**
     * Ads are hidden when LicenseTools reports them unsupported, and also when AdMob.adInit
     * returns false for the ad container.
     */
    private void adInit(String unit_id) {
    	if(!LicenseTools.isAdSupported()){
    		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
    		adLayout.setVisibility(View.GONE);
    	}
    	else {
	    	adMob = new AdMob(this, unit_id, getResources().getString(R.string.ad_main_test_device), "2");
	    	if (!adMob.adInit(this, (RelativeLayout) findViewById(R.id.ad_layout))) {
	    		RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
	    		adLayout.setVisibility(View.GONE);
	    	}
    	}    	
    }
    
    /**
     * The tip is shown after Balloon.TIME_START_BALLOON_SECONDS through a single lazily created
     * handler, which onPause clears.
     */
    private void start_showBalloon() {
    	if(MyPreferences.checkTips(context)) {
	    	if(handler == null) {
				handler = new Handler();
			}
	    	handler.postDelayed(new Runnable() {
	    		public void run() {
	    			showBalloon(false); 
				}
			}, Balloon.TIME_START_BALLOON_SECONDS);
    	}
    }

    /**
     * With reset true, the saved progress for the share tips is reset from index 0 before showing
     * them again with auto-slide enabled.
     */
    private void showBalloon(boolean reset) {
    	if(MyPreferences.checkTips(context)) {
	    	if(balloon == null) {
	    		balloon = new Balloon(this, this);
	    	}
			
			if(reset) {
				Balloon.resetPreferenceBalloon(this, 0, Balloon.BALLOON_SHARE_IDS);
			}
			
	    	balloon.setAutoSlide(true);
	    	balloon.showBalloon(Balloon.BALLOON_SHARE_IDS, 0);
    	}
    }

   	/**
   	 * Replaced on every build. scriviGiornoCalendar writes the per-day fields and adds to the
   	 * totals, and create_elencoTurni reads those totals once the days have been processed.
   	 */
   	ReportData reportData;

	/**
	 * Used for the first build and after a date change; it passes the current shareMessage.
	 */
	private void loadReport() {
		create_elencoTurni(shareMessage);
	}

	/**
	 * Used by the checkboxes; it passes null instead of the current text.
	 */
	private void reloadReport() {
		create_elencoTurni(null);
	}
	
	/**
	 * Rebuilds every selected section from scratch. Text parts go into the msg strings and HTML
	 * parts into the html strings. The text is joined as calendar, notes, report, shifts, while
	 * the HTML page orders them report, shifts, notes, calendar, with page breaks only between
	 * sections that are present.
	 */
	private void create_elencoTurni(String msg) {
		reportData = new ReportData(context);
		// calcolaPausa decides throughout the report whether minutes are taken from the tot_minuti
		// fields or the tot_minuti_effettivi ones.
		reportData.calcolaPausa = Pref.getSettingCalcolaOrePausaInReport();
		
		boolean htmlEnabled = Limitations.canAccessToHtmlReport(context, false);

		String message = msg;

		if(message != null) {
			if(message.length() > 0) {
				message = message + "\n";
			}
		}

		String msgCalendar = "";		
		String msgNote = "";
		String msgReport = "";
		String msgTurni = "";
		
		String htmlCalendar = "";
		String htmlNote = "";
		String htmlReport = "";
		String htmlTurni = "";
		
		String curCurrency = Pref.getSettingCurrency();

		// Both dates are yyyyMMdd strings, used as content-provider path segments and converted
		// for display.
		String data_da = datebar2x.getDate(1);
		String data_a = datebar2x.getDate(2);
		// Reads as the "da" string, the short start date, the "a" string and the short end date.
		// It goes into every section title and into the share subject.
		String dal_al = getResources().getString(R.string.da) + " " + DateTimeTools.convert_data_format(data_da, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT_WITH_DAY) 
				+ " " + getResources().getString(R.string.a) + " " + DateTimeTools.convert_data_format(data_a, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_SHORT_WITH_DAY);

		// Each selected section starts with its title. In HTML that is a header div followed by an
		// opened container, which is left open until the section is added to the page.
		if(share_content_calendar) {
			msgCalendar = msgCalendar + getResources().getString(R.string.share_calendar_title) + " " + dal_al + "\n";
			htmlCalendar = htmlCalendar + HtmlCreator.getHtml_openDiv("divhead1", "style=\"" + section_calendar_width + "\"") + "<center>" + getResources().getString(R.string.share_calendar_title)
					+ "<br>" + dal_al + "</center>" + HtmlCreator.getHtml_closeDiv() + div_container_calendar_open_string + "\r\n";
		}

		if(share_content_note) {
			msgNote = msgNote + getResources().getString(R.string.share_note_title) + "\n";
			htmlNote = htmlNote + HtmlCreator.getHtml_openDiv("divhead1", "style=\"" + section_width + "\"") + "<center>" + getResources().getString(R.string.share_note_title)
			+ "<br>" + dal_al + "</center>" + HtmlCreator.getHtml_closeDiv() + div_container_open_string + "\r\n";
		}

		if(share_content_report) {
			msgReport = msgReport + getResources().getString(R.string.share_report_title) + " " + dal_al + "\n";
			htmlReport = htmlReport + HtmlCreator.getHtml_openDiv("divhead1", "style=\"" + section_width + "\"") + "<center>" + getResources().getString(R.string.share_report_title)
			+ "<br>" + dal_al + "</center>" + HtmlCreator.getHtml_closeDiv() + div_container_open_string + "\r\n";
		}

		if(share_content_turni) {
			// Unlike the other text titles, the shift-list title gets neither the range nor a
			// newline; the list lines appended later begin with "- ".
			msgTurni = msgTurni + getResources().getString(R.string.share_turni_title);
			htmlTurni = htmlTurni + HtmlCreator.getHtml_openDiv("divhead1", "style=\"" + section_width + "\"") + "<center>" + getResources().getString(R.string.share_turni_title)
			+ "<br>" + dal_al + "</center>" + HtmlCreator.getHtml_closeDiv() + div_container_open_string + "\r\n";
		}
		
		shareSubject = getResources().getString(R.string.app_name) + " " + dal_al;
		
		// The day query runs for the calendar or the report, because the report totals are
		// gathered while each day row is processed. When only the shift list is chosen,
		// array_turni comes from the freshly built ReportData alone.
		if(share_content_calendar || share_content_report) {
			String sortOrder = "giorni.giorno asc";

			// The start and end dates are appended as path segments of the provider URI.
			Uri todoUri = Uri.parse(ListProvider.GIORNI_DAL_AL_CONTENT_URI + "/" + data_da + "/" + data_a);

			// Rows are filtered by the current shift-set selection and sorted by day ascending.
			// The HTML pass relies on that order, since it advances the cursor in step with the
			// calendar grid.
			Cursor cursor = context.getContentResolver().query(todoUri, MyDatabase.GiorniMetaData.projection, StoredProcedures.getSetTurniSelection(context), null, sortOrder);

			// With no day rows, neither the calendar days nor any report lines are produced; only
			// the section headers remain.
			if(!DatabaseTools.isCursorEmpty(cursor)) {
				cursor.moveToFirst();

				// startWithDay orders the weekday header. dom is the column of Sunday, drawn in
				// red: 6 when weeks start on Monday, 0 otherwise.
				int startWithDay = Pref.getSettingStartWeekWith();
				String week_header = HtmlCreator.getHtml_openTr(null);

				int wdays_res[] = {0};
				int dom = 0;

				if(startWithDay==Calendar.MONDAY) {
					wdays_res = new int[] {R.string.calendar_lun,R.string.calendar_mar,R.string.calendar_mer,
							R.string.calendar_gio,R.string.calendar_ven,R.string.calendar_sab,R.string.calendar_dom};
					dom = 6;
				}
				else {
					wdays_res = new int[] {R.string.calendar_dom,R.string.calendar_lun,R.string.calendar_mar,R.string.calendar_mer,
							R.string.calendar_gio,R.string.calendar_ven,R.string.calendar_sab};
				}

				// The weekday header row is built once and repeated under every month title in the
				// HTML calendar.
				if(htmlEnabled) {
					for(int j=0; j<7; j++) {
						week_header = week_header + HtmlCreator.getHtml_openTd("tdcalweekdayshead",(j==dom?"style=\"color:#FF0000;\"":null)) + getResources().getString(wdays_res[j]) + HtmlCreator.getHtml_closeTd() + "\r\n"; 
					}
					week_header = week_header + HtmlCreator.getHtml_closeTr();
				}					


				// The text pass runs every day row with calculations on, which fills reportData's
				// totals. This happens even when the calendar is not shared, because
				// scriviGiornoCalendar returns an empty string only after calculating.
				do {
					String giorno = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
					msgCalendar = msgCalendar + scriviGiornoCalendar(cursor, false, giorno, 2, true);
				} while (cursor.moveToNext());
				
				msgCalendar = msgCalendar + "\n";
				
				if(share_content_calendar && htmlEnabled) {
					// The HTML pass repeats the per-day calculations, so it starts from fresh totals.
					reportData = new ReportData(context);
					reportData.calcolaPausa = Pref.getSettingCalcolaOrePausaInReport();
					// Rewinds the cursor so the HTML pass walks the same rows again, this time
					// against the month grids.
					cursor.moveToFirst();

					// The range widens to whole months: the start goes to the first of its month
					// and the end to the last day of its month.
					Calendar cal_start = DateTimeTools.getDateFromString("yyyyMMdd", data_da, null);
					Calendar cal_end = DateTimeTools.getDateFromString("yyyyMMdd", data_a, null);
					cal_start.set(Calendar.DAY_OF_MONTH,1);
					cal_end.set(Calendar.DAY_OF_MONTH, DateTimeTools.getNumberOfDaysOfMonth(cal_end.get(Calendar.MONTH)+1, cal_end.get(Calendar.YEAR)));
					
					// m_end and y_end are the zero-based month after the end month, where the loop
					// stops. For a range from mid-March to early May, m_end is 5 (June), so March,
					// April and May are drawn.
					int m_end = cal_end.get(Calendar.MONTH)+1;
					int y_end = cal_end.get(Calendar.YEAR);
					// An end month of December gives 11 + 1 = 12, which wraps to month 0 of the
					// following year so the stop test can still match.
					if (m_end > 11) {
						m_end = 0;
						y_end = y_end + 1;
					}

					// Caps the month loop at 1000 iterations.
					int debugCnt = 0;
					
					do {
						// A grid for the month being drawn. Its cells are walked in rows of seven,
						// and getKind tells the day renderer which cells belong to another month.
						CalendarGrid calendarGrid = new CalendarGrid(context, 1, cal_start.get(Calendar.MONTH)+1, cal_start.get(Calendar.YEAR), startWithDay);

						// giorno is the day of the cursor's current row. Grid cells are compared
						// against it, and it moves forward only when a cell matches.
						String giorno = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));

						htmlCalendar = htmlCalendar +
								"<br><br>" +
								HtmlCreator.getHtml_openTable("tabcalendarmonth", "width=\"98%\"") + 
								HtmlCreator.getHtml_openTr(null) +
								HtmlCreator.getHtml_openTd("tdcalmonthhead", "colspan=\"7\"") +
								"<b>" + DateTimeTools.getDate(cal_start, DateTimeTools.FORMAT_DATE_DISPLAY_NO_DAY) + "</b>" +
								HtmlCreator.getHtml_closeDiv() +
								HtmlCreator.getHtml_closeTdTr() +
								week_header;

						for (int j=0; j<calendarGrid.size(); j++) {
							
							// A new table row opens at every cell index that is a multiple of
							// seven, for example 0, 7 and 14.
							if(j==0 || j%7==0) {
								htmlCalendar = htmlCalendar + "<tr>" + "\r\n";
							}

							String curDay = DateTimeTools.getDate(calendarGrid.getDay(j), calendarGrid.getMonth(j), calendarGrid.getYear(j), "yyyyMMdd");

							// A row is consumed only when the dates match and the cell belongs to
							// the month being drawn, so a neighbouring-month cell with the same
							// date does not use it. At the last row the cursor stops moving and
							// giorno keeps its value.
							if (giorno.equals(curDay) && calendarGrid.getMonth(j)==cal_start.get(Calendar.MONTH)+1) {
								// Calculations run again here and add to the fresh reportData.
								// Without that reset before this pass, the totals would be counted
								// twice.
								htmlCalendar = htmlCalendar + scriviGiornoCalendar(cursor, true, giorno, calendarGrid.getKind(j), true);
								if(!cursor.isLast()) {
									cursor.moveToNext();
									giorno = cursor.getString(cursor.getColumnIndexOrThrow("giorno"));
								}
							}
							else {
								// Cells without a day row are drawn with no cursor, so they show
								// only the day number and any on-call entry.
								htmlCalendar = htmlCalendar + scriviGiornoCalendar(null, true, calendarGrid.getDate(j), calendarGrid.getKind(j), false);
							}
							
							// Closes the row after every seventh cell, for example after indexes 6
							// and 13.
							if((j+1)%7==0) {
								htmlCalendar = htmlCalendar + HtmlCreator.getHtml_closeTr();
							}
						}
						
						cal_start.add(Calendar.MONTH,1);
						htmlCalendar = htmlCalendar + "</table>" + "\r\n";
						
						
						debugCnt++;
					} while( ((cal_start.get(Calendar.MONTH)!=m_end) || (cal_start.get(Calendar.YEAR)!=y_end)) && (debugCnt<1000));
				}
				
				cursor.close();

				if(share_content_report) {
					// The number of days in the period, used for the first report line and for the
					// free-day percentages.
					int periodo = reportData.calcolaMaxGiorniPeriodo(data_da, data_a);

					// The average is pay divided by minutes times 60, passed through
					// Functions.checkNaN before formatting. For example, 300.0 paid over 1200
					// minutes gives 300 / 1200 * 60 = 15.0 per hour.
					msgReport = msgReport + getResources().getString(R.string.giorni) + ": " + Integer.toString(periodo) + "\n" +
							getResources().getString(R.string.report_row_turni) + ": " + getResources().getString(R.string.report_col_ore) + " " + (DateTimeTools.getOreFromMinuti(reportData.calcolaPausa ? reportData.tot_minuti_turni : reportData.tot_minuti_effettivi_turni)) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + (Functions.moneyFormat.format(reportData.paga_tot_turni)) + ", " + getResources().getString(R.string.report_col_media) + " " + curCurrency + (Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_turni/(reportData.calcolaPausa ? reportData.tot_minuti_turni : reportData.tot_minuti_effettivi_turni)*60))) + "\n";

					// media stays an empty string unless there are overtime minutes, so both the
					// overtime text line and its HTML cell can show no average.
					String media = "";

					if(reportData.overtime_minuti_tot > 0 && reportData.overtime_minuti_tot > 0) {
						media = curCurrency + (Functions.moneyFormat.format(Functions.checkNaN(reportData.overtime_paga_tot/reportData.overtime_minuti_tot*60)));
					}

					msgReport += getResources().getString(R.string.report_row_overtime) + ": " + getResources().getString(R.string.report_col_ore) + " " + (DateTimeTools.getOreFromMinuti(reportData.overtime_minuti_tot)) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + (Functions.moneyFormat.format(reportData.overtime_paga_tot)) + ", " + media + "\n";

					// Holiday minutes follow calcolaPausa like shift minutes do, while permission
					// and sickness minutes are used as they are.
					msgReport += getResources().getString(R.string.report_ferie_ora) + ": " + getResources().getString(R.string.report_col_ore) + " " + (DateTimeTools.getOreFromMinuti(reportData.calcolaPausa ? reportData.tot_minuti_ferie : reportData.tot_minuti_effettivi_ferie)) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + (Functions.moneyFormat.format(reportData.paga_tot_ferie)) + ", " + getResources().getString(R.string.report_col_media) + " " + curCurrency + (Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_ferie/(reportData.calcolaPausa ? reportData.tot_minuti_ferie : reportData.tot_minuti_effettivi_ferie)*60))) + "\n";

					msgReport += getResources().getString(R.string.report_permessi_uscita) + ": " + getResources().getString(R.string.report_col_ore) + " " + (DateTimeTools.getOreFromMinuti(reportData.tot_minuti_permessi)) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + (Functions.moneyFormat.format(reportData.paga_tot_permessi)) + ", " + getResources().getString(R.string.report_col_media) + " " + curCurrency + (Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_permessi/reportData.tot_minuti_permessi*60))) + "\n";

					msgReport += getResources().getString(R.string.report_malattia_uscita) + ": " + getResources().getString(R.string.report_col_ore) + " " + (DateTimeTools.getOreFromMinuti(reportData.tot_minuti_malattia)) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + (Functions.moneyFormat.format(reportData.paga_tot_malattia)) + ", " + getResources().getString(R.string.report_col_media) + " " + curCurrency + (Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_malattia/reportData.tot_minuti_malattia*60))) + "\n";

					// The HTML table repeats the text figures row by row: a header with the day
					// count, then shifts, overtime, holidays, permissions and sickness.
					if(htmlEnabled) {
						htmlReport = htmlReport + 
							HtmlCreator.getHtml_openTable("tabstd", null, 1, 0, 0) +
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_td("tdhead1", null, Integer.toString(periodo) + " " + getResources().getString(R.string.giorni)) +
							HtmlCreator.getHtml_td("tdhead1", null, getResources().getString(R.string.report_col_ore)) +
							HtmlCreator.getHtml_td("tdhead1", null, getResources().getString(R.string.report_col_paga)) +
							HtmlCreator.getHtml_td("tdhead1", null, getResources().getString(R.string.report_col_media)) +
							HtmlCreator.getHtml_closeTr() + "\r\n";
					
						htmlReport = htmlReport + 
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_row_turni))) +
							HtmlCreator.getHtml_td("tdtxt", null, DateTimeTools.getOreFromMinuti(reportData.calcolaPausa ? reportData.tot_minuti_turni : reportData.tot_minuti_effettivi_turni)) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(reportData.paga_tot_turni))) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_turni/(reportData.calcolaPausa ? reportData.tot_minuti_turni : reportData.tot_minuti_effettivi_turni)*60)))) +
							HtmlCreator.getHtml_closeTr() + "\r\n";

						htmlReport = htmlReport + 
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_row_overtime))) +
							HtmlCreator.getHtml_td("tdtxt", null, DateTimeTools.getOreFromMinuti(reportData.overtime_minuti_tot)) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(reportData.overtime_paga_tot))) +
							HtmlCreator.getHtml_td("tdtxt", null, media) +
							HtmlCreator.getHtml_closeTr() + "\r\n";

						htmlReport = htmlReport + 
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_ferie_ora))) +
							HtmlCreator.getHtml_td("tdtxt", null, (DateTimeTools.getOreFromMinuti(reportData.calcolaPausa ? reportData.tot_minuti_ferie : reportData.tot_minuti_effettivi_ferie))) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(reportData.paga_tot_ferie))) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_ferie/(reportData.calcolaPausa ? reportData.tot_minuti_ferie : reportData.tot_minuti_effettivi_ferie)*60)))) +
							HtmlCreator.getHtml_closeTr() + "\r\n";

						htmlReport = htmlReport + 
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_permessi_uscita))) +
							HtmlCreator.getHtml_td("tdtxt", null, DateTimeTools.getOreFromMinuti(reportData.tot_minuti_permessi)) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(reportData.paga_tot_permessi))) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_permessi/reportData.tot_minuti_permessi*60)))) +
							HtmlCreator.getHtml_closeTr() + "\r\n";

						htmlReport = htmlReport + 
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_malattia_uscita))) +
							HtmlCreator.getHtml_td("tdtxt", null, DateTimeTools.getOreFromMinuti(reportData.tot_minuti_malattia)) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(reportData.paga_tot_malattia))) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(Functions.checkNaN(reportData.paga_tot_malattia/reportData.tot_minuti_malattia*60)))) +
							HtmlCreator.getHtml_closeTr() + "\r\n";
					}
					
					// Base pay comes from preferences and is either hourly or daily, depending on
					// PAGA_BASE_ORARIA.
					float paga_base = Pref.getSettingPagaBase();
					int paga_base_tipo = Pref.getSettingPagaBaseTipo();
					float paga_base_tot = 0;

					// With no positive base pay, no row is written and paga_base_tot stays 0 in
					// the totals below.
					if(paga_base > 0) {
						if(paga_base_tipo == MyPreferences.PAGA_BASE_ORARIA) {
							// The label and the opening of the HTML row are written here; the
							// matching values and the row close follow in the next if/else, which
							// tests the same type.
							msgReport = msgReport + getResources().getString(R.string.report_paga_base_ora) + ": ";

							if(htmlEnabled) {
								htmlReport = htmlReport + 
									HtmlCreator.getHtml_openTr(null) +
									HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_paga_base_ora)));
							}
						}
						else {
							msgReport = msgReport + getResources().getString(R.string.report_paga_base_giorno) + ": ";

							if(htmlEnabled) {
								htmlReport = htmlReport + 
									HtmlCreator.getHtml_openTr(null) +
									HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_paga_base_giorno)));
							}
						}

						if(paga_base_tipo == MyPreferences.PAGA_BASE_ORARIA) {
							// Hourly base pay uses worked minutes, chosen by calcolaPausa, plus
							// overtime minutes. For example, 9600 + 120 = 9720 minutes at 12.0 per
							// hour gives 9720 * (12.0 / 60) = 1944.0, and the average works back
							// to 12.0.
							int paga_base_minuti_tot = (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi)  + reportData.overtime_minuti_tot;
							paga_base_tot = (float) (paga_base_minuti_tot * (paga_base/60));
							msgReport = msgReport + getResources().getString(R.string.report_col_ore) + " " + DateTimeTools.getOreFromMinuti(paga_base_minuti_tot) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + Functions.moneyFormat.format(paga_base_tot) + ", " + getResources().getString(R.string.report_col_media) + " " + curCurrency + Functions.moneyFormat.format(Functions.checkNaN((paga_base_tot/paga_base_minuti_tot)*60)) + "\n";
							
							if(htmlEnabled) {
								htmlReport = htmlReport + 
										HtmlCreator.getHtml_td("tdtxt", null, DateTimeTools.getOreFromMinuti(paga_base_minuti_tot)) +
												HtmlCreator.getHtml_td("tdtxt", null, curCurrency + Functions.moneyFormat.format(paga_base_tot)) +
												HtmlCreator.getHtml_td("tdtxt", null, curCurrency + Functions.moneyFormat.format(Functions.checkNaN((paga_base_tot/paga_base_minuti_tot)*60))) +
												HtmlCreator.getHtml_closeTr() + "\r\n";
							}
						}
						else {
							// Daily base pay is the rate times the worked days, for example 20
							// days at 80.0 gives 1600.0. Its average is still taken per hour over
							// worked plus overtime minutes.
							paga_base_tot = paga_base * reportData.tot_giorni;
							
							msgReport += getResources().getString(R.string.report_col_ore) + " " + Integer.toString(reportData.tot_giorni) + " " + getResources().getString(R.string.giorni_abbrev) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + Functions.moneyFormat.format(paga_base_tot) + ", " + getResources().getString(R.string.report_col_media) + " " + curCurrency + Functions.moneyFormat.format(Functions.checkNaN((paga_base_tot/((reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot))*60)) + "\n";
							
							if(htmlEnabled) {
								htmlReport = htmlReport + 
										HtmlCreator.getHtml_td("tdtxt", null, Integer.toString(reportData.tot_giorni) + " " + getResources().getString(R.string.giorni_abbrev)) +
												HtmlCreator.getHtml_td("tdtxt", null, curCurrency + Functions.moneyFormat.format(paga_base_tot)) + 
												HtmlCreator.getHtml_td("tdtxt", null, curCurrency + Functions.moneyFormat.format(Functions.checkNaN((paga_base_tot/((reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot))*60))) +
												HtmlCreator.getHtml_closeTr() + "\r\n";
							}
						}
					}
					
					// Total hours are worked and overtime minutes (worked minutes already hold permission
					// and sickness minutes), and total pay adds permission and sickness pay. The average, though, is (pay +
					// overtime pay + base pay) / (tot_minuti + overtime minutes) * 60.
					msgReport += getResources().getString(R.string.report_row_tot) + ": " + getResources().getString(R.string.report_col_ore) + " " + DateTimeTools.getOreFromMinuti((reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot) + ", " + getResources().getString(R.string.report_col_paga) + " " + curCurrency + Functions.moneyFormat.format(reportData.paga_tot + reportData.overtime_paga_tot + paga_base_tot + reportData.paga_tot_permessi + reportData.paga_tot_malattia) + ", " + getResources().getString(R.string.report_col_media) + " " + curCurrency + Functions.moneyFormat.format(((reportData.paga_tot + reportData.overtime_paga_tot + paga_base_tot)/(reportData.tot_minuti + reportData.overtime_minuti_tot))*60) + "\n";
					// The HTML total row also closes the table opened for the report rows, so the
					// percentage bars below sit outside it.
					if(htmlEnabled) {
						htmlReport = htmlReport + 
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_td("tdtxt", null, HtmlCreator.getHtml_bold(getResources().getString(R.string.report_row_tot))) +
							HtmlCreator.getHtml_td("tdtxt", null, DateTimeTools.getOreFromMinuti((reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot)) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(reportData.paga_tot + reportData.overtime_paga_tot + paga_base_tot + reportData.paga_tot_permessi + reportData.paga_tot_malattia))) +
							HtmlCreator.getHtml_td("tdtxt", null, (curCurrency + Functions.moneyFormat.format(((reportData.paga_tot + reportData.overtime_paga_tot + paga_base_tot)/((reportData.tot_minuti + reportData.overtime_minuti_tot)))*60))) +
							HtmlCreator.getHtml_closeTr() + "\r\n" +
							HtmlCreator.getHtml_closeTable();
					}

					// STATISTICA TURNI
					msgReport = msgReport + "\n" + setMsgReport_dettaglioTurni(false, "#1A00FF00", getResources().getString(R.string.giorni_senza_turni), periodo, reportData.giorni_liberi_tot,reportData.max_giorni_turno, 0, 0, 0);
					
					if(htmlEnabled) {
						// Zero minutes and zero pay put the bar into free-day mode, where its
						// percentage is the number of days out of the period.
						htmlReport = htmlReport + "<br>" + setMsgReport_dettaglioTurni(true, "#1A00FF00", getResources().getString(R.string.giorni_senza_turni), periodo, reportData.giorni_liberi_tot,reportData.max_giorni_turno, 0, 0, 0);
					}
					
					// The double-shift bar is added only when at least one day had two shifts.
					if(reportData.tot_giorni_doppio_turno > 0) {
						msgReport = msgReport + "\n" + setMsgReport_dettaglioTurni(false, "#1AFF0000", getResources().getString(R.string.report_periodo_doppio_turno), periodo, reportData.tot_giorni_doppio_turno, reportData.max_giorni_turno, 0, 0, 0);

						if(htmlEnabled) {
							htmlReport = htmlReport + "<br>" + setMsgReport_dettaglioTurni(true, "#1AFF0000", getResources().getString(R.string.report_periodo_doppio_turno), periodo, reportData.tot_giorni_doppio_turno, reportData.max_giorni_turno, 0, 0, 0);
						}
						
					}
					
					// Single-shift days are all worked days minus double-shift days, for example
					// 22 - 3 = 19.
					msgReport = msgReport + "\n" + setMsgReport_dettaglioTurni(false, "#1AFFFF00", getResources().getString(R.string.giorni_turni_singoli), periodo, (reportData.tot_giorni - reportData.tot_giorni_doppio_turno), reportData.max_giorni_turno, 0, 0, 0);

					if(htmlEnabled) {
						htmlReport = htmlReport + "<br>" + setMsgReport_dettaglioTurni(true, "#1AFFFF00", getResources().getString(R.string.giorni_turni_singoli), periodo, (reportData.tot_giorni - reportData.tot_giorni_doppio_turno), reportData.max_giorni_turno, 0, 0, 0);
					}

					// DETTAGLIO TURNI
					msgReport = msgReport + "\n";

					htmlReport = htmlReport + "<br><hr>";

					// One bar per shift used in the period. Its minutes are the per-day length
					// (minus the pause when calcolaPausa is off) times its days, minus permission
					// and sickness minutes. For example, 480 - 30 = 450 over 10 days gives 4500,
					// and 60 permission minutes leave 4440, taken as a share of all worked plus
					// overtime minutes.
					for(int i=0; i<reportData.array_turni.size(); i++) {
						if(reportData.array_turni.get(i).sommaGiorniTotale > 0) {
							msgReport = msgReport + "\n" + setMsgReport_dettaglioTurni(false, reportData.array_turni.get(i).colore, reportData.array_turni.get(i).nome + " " + reportData.array_turni.get(i).oraDa + " - " + reportData.array_turni.get(i).oraA, periodo, reportData.array_turni.get(i).sommaGiorniTotale, reportData.max_giorni_turno, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, (reportData.calcolaPausa ? reportData.array_turni.get(i).minutiTotali : (reportData.array_turni.get(i).minutiTotali-reportData.array_turni.get(i).pausaMinuti))*reportData.array_turni.get(i).sommaGiorniTotale-reportData.array_turni.get(i).minutiPermessoTotali-reportData.array_turni.get(i).minutiMalattiaTotali, reportData.array_turni.get(i).sommaPagaPeriodo);
						
							if(htmlEnabled) {
								htmlReport = htmlReport + "<br>" + setMsgReport_dettaglioTurni(true, reportData.array_turni.get(i).colore, reportData.array_turni.get(i).nome + " " + reportData.array_turni.get(i).oraDa + " - " + reportData.array_turni.get(i).oraA, periodo, reportData.array_turni.get(i).sommaGiorniTotale, reportData.max_giorni_turno, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, (reportData.calcolaPausa ? reportData.array_turni.get(i).minutiTotali : (reportData.array_turni.get(i).minutiTotali-reportData.array_turni.get(i).pausaMinuti))*reportData.array_turni.get(i).sommaGiorniTotale-reportData.array_turni.get(i).minutiPermessoTotali-reportData.array_turni.get(i).minutiMalattiaTotali, reportData.array_turni.get(i).sommaPagaPeriodo);
							}
						}
					}
					
					// OVERTIME
					if(reportData.overtime_giorni > 0) {
						// The overtime bar passes 0 as the maximum day count, so its percentage
						// always comes from minutes rather than days.
						msgReport = msgReport + "\n" + setMsgReport_dettaglioTurni(false,"#40000000", getResources().getString(R.string.overtime), periodo, reportData.overtime_giorni, 0, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, reportData.overtime_minuti_tot, reportData.overtime_paga_tot);

						if(htmlEnabled) {
							htmlReport = htmlReport + "<br>" + setMsgReport_dettaglioTurni(true,"#40000000", getResources().getString(R.string.overtime), periodo, reportData.overtime_giorni, 0, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, reportData.overtime_minuti_tot, reportData.overtime_paga_tot);
						}
					}

					// PERMESSI USCITA
					if(reportData.tot_minuti_permessi > 0) {
						// Permission and sickness bars pass a day count of 1 and are measured only
						// by their minutes against all worked plus overtime minutes.
						msgReport = msgReport + "\n" + setMsgReport_dettaglioTurni(false,"#40999999", getResources().getString(R.string.report_permessi_uscita), periodo, 1, 0, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, reportData.tot_minuti_permessi, reportData.paga_tot_permessi);

						if(htmlEnabled) {
							htmlReport = htmlReport + "<br>" + setMsgReport_dettaglioTurni(true,"#40999999", getResources().getString(R.string.report_permessi_uscita), periodo, 1, 0, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, reportData.tot_minuti_permessi, reportData.paga_tot_permessi);
						}
					}

					// MALATTIA USCITA
					if(reportData.tot_minuti_malattia > 0) {
						msgReport = msgReport + "\n" + setMsgReport_dettaglioTurni(false,"#40DD9999", getResources().getString(R.string.report_malattia_uscita), periodo, 1, 0, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, reportData.tot_minuti_malattia, reportData.paga_tot_malattia);

						if(htmlEnabled) {
							htmlReport = htmlReport + "<br>" + setMsgReport_dettaglioTurni(true,"#40DD9999", getResources().getString(R.string.report_malattia_uscita), periodo, 1, 0, (reportData.calcolaPausa ? reportData.tot_minuti : reportData.tot_minuti_effettivi) + reportData.overtime_minuti_tot, reportData.tot_minuti_malattia, reportData.paga_tot_malattia);
						}
					}

					// The report text ends with a blank line so the shift list, when present,
					// starts apart from it.
					msgReport = msgReport + "\n\n";
				}
				
			}
		}

		// Lists every shift in array_turni with its times and hourly pay, whether or not it was
		// used in the range.
		if(share_content_turni) {
			// TURNI
			for(int i=0; i<reportData.array_turni.size(); i++) {
				
				msgTurni = msgTurni +
						"- " + reportData.array_turni.get(i).nome + " " + reportData.array_turni.get(i).oraDa + " - " + reportData.array_turni.get(i).oraA + " " +
						curCurrency + Functions.moneyFormat.format(reportData.array_turni.get(i).pagaOraria) + "/" + getResources().getString(R.string.ora) + "\n";

				if(htmlEnabled) {
					// Each shift card uses the shift colour without its transparency as
					// background, with white or black text picked from that colour by
					// Functions.getTextColorForPlainView.
					htmlTurni = htmlTurni +
							HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%\"",0,0,0) +
							HtmlCreator.getHtml_openTr(null) +
							HtmlCreator.getHtml_openTd("tdshiftlistdata", "style=\"background: " + Functions.removeTransparencyFromColor(reportData.array_turni.get(i).colore) + "; color: " +Functions.removeTransparencyFromColor(Functions.getTextColorForPlainView(this, reportData.array_turni.get(i).colore, "#FFFFFFFF", "#FF000000", 450, true)) + ";\"") +
							HtmlCreator.getHtml_bold(reportData.array_turni.get(i).nome + " " + reportData.array_turni.get(i).oraDa + " - " + reportData.array_turni.get(i).oraA) +
							"<br>" +
							getResources().getString(R.string.alarm) + ": " + reportData.array_turni.get(i).svegliaOra + ", " + 
							curCurrency + Functions.moneyFormat.format(reportData.array_turni.get(i).pagaOraria) + "/" + getResources().getString(R.string.ora) + ", " + 
							getResources().getString(R.string.setup_turni_fld_paga_oraria_feriali) + " " + curCurrency + Functions.moneyFormat.format(reportData.array_turni.get(i).pagaOraria) + "/" + getResources().getString(R.string.ora) + 
							"<br>" +
							getResources().getString(R.string.setup_turni_fld_pausa) + " " +
							reportData.array_turni.get(i).pausaOraDa + " - " +
							reportData.array_turni.get(i).pausaOraA + " "+
							curCurrency + Functions.moneyFormat.format(reportData.array_turni.get(i).pausaPagaOraria) + "/" + getResources().getString(R.string.ora);
					
					// Extra alarms of a shift are numbered from 2, because the shift's own alarm
					// is printed first on the card.
					ArrayList<TurniAlarmData> turniAlarm =  StoredProcedures.getTurniAlarmData(this, Uri.parse(ListProvider.TURNI_ALARM_TURNO_CONTENT_URI + "/" + reportData.array_turni.get(i).id));
					if(turniAlarm != null) {
						for(int alarmIndex=0; alarmIndex<turniAlarm.size(); alarmIndex++) {
							htmlTurni = htmlTurni +
									"<br>" +
									"- " + getResources().getString(R.string.alarm) + " " + Integer.toString(alarmIndex+2) + ": " +
									" " + turniAlarm.get(alarmIndex).svegliaOra + ", " +
									turniAlarm.get(alarmIndex).nome;
						}
					}
					
					htmlTurni = htmlTurni + HtmlCreator.getHtml_closeTd() + HtmlCreator.getHtml_closeTr() + HtmlCreator.getHtml_closeTable() + "\r\n";
				}
			}
		}

		if(share_content_note) {
			Uri todoUri = Uri.parse(ListProvider.NOTE_DAL_AL_CONTENT_URI + "/" + data_da + "/" + data_a);

			// Notes whose day falls in the range, read through the provider path with both dates
			// appended.
			ArrayList<NoteData> noteData = StoredProcedures.getNoteData(this, Uri.parse(ListProvider.NOTE_DAL_AL_CONTENT_URI + "/" + data_da + "/" + data_a));	

			if(noteData != null) {
				// The priority list is loaded once and searched for each note's colour.
				ArrayList<PrioritaData> array_priorita = StoredProcedures.getPriorityData(context, null);
				
				if(htmlEnabled) {
					htmlNote = htmlNote + HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%\"",1,0,0);
				}
				
				for(int i=0; i<noteData.size(); i++) {

					String day_nota = noteData.get(i).giorno;
					String nota = noteData.get(i).nota;
					String ora = noteData.get(i).alarmOra;
					String sveglia = noteData.get(i).alarmOn;

					// Null note fields get defaults: empty text, time 00:00 and alarm off.
					if(nota == null) {
						nota = "";
					}

					if(ora == null) {
						ora = "00:00";
					}

					if(sveglia == null) { 
						sveglia = "off";
					}

					String tmpString = "";

					String luogo = noteData.get(i).luogo;
					String oraDa = noteData.get(i).oraDa;
					String oraA = noteData.get(i).oraA;

					if(luogo != null) {
						if(luogo.length() > 0) {
							tmpString = luogo + ", ";
						}
					}

					// Times of 00:00 - 00:00 count as no time range, and then only an enabled
					// alarm time is printed. Any other pair is printed as "dalle X alle Y", for
					// example dalle 09:00 alle 10:30. A place, when present, comes first followed
					// by a comma.
					if(oraDa != null && oraA != null) {
						if(oraDa.compareTo("00:00") == 0 && oraA.compareTo("00:00") == 0) {
							if(sveglia.equals("on")) {
								tmpString += ora;
							}
						}
						else {
							tmpString += getResources().getString(R.string.dalle) + " " + oraDa + " " + getResources().getString(R.string.alle) + " " + oraA;
						}
					}
					else {
						if(sveglia.equals("on")) {
							tmpString += ora;
						}
					}

					msgNote += "- " + DateTimeTools.convert_data_format(day_nota, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY) + " " +
							tmpString + " " +
							nota + "\n";
					
					// Set priority color
					int p_idx = StoredProcedures.getArrayPrioritaIndex(array_priorita, noteData.get(i).priority_id);
					if(p_idx > -1) {
						noteData.get(i).priority_color = array_priorita.get(p_idx).colore;
					}
					else {
						noteData.get(i).priority_color = "#FFFFFFFF";
					}
					
					if(htmlEnabled) {
						// The first cell carries the priority colour and shows a bold R when the
						// note has a repeat string, or a blank space otherwise.
						htmlNote = htmlNote +
								HtmlCreator.getHtml_openTr(null) +
								HtmlCreator.getHtml_openTd("tdnoteprio", "style=\"background: " + Functions.removeTransparencyFromColor(noteData.get(i).priority_color) + "; color: " + Functions.removeTransparencyFromColor(Functions.getTextColorForPlainView(this, noteData.get(i).priority_color, "#FFFFFFFF", "#FF000000", 450, true)) + ";\"") +
								(TextUtils.isEmpty(noteData.get(i).alarmRepeatString) ? "&nbsp;" : "<b>R</b>") +
								HtmlCreator.getHtml_closeTd() +
								HtmlCreator.getHtml_openTd("tdtxt", "width=\"90%\"") +
								"<b>" + DateTimeTools.convert_data_format(day_nota, "yyyyMMdd", DateTimeTools.FORMAT_DATE_DISPLAY_WITH_DAY) + " " +
								tmpString +
								"</b>" +
								"<br>" +
								nota + 
								"<br>" + 
								HtmlCreator.getHtml_closeTd() +
								HtmlCreator.getHtml_closeTr();
					}
				}
				
				msgNote = msgNote + "\n";

				if(htmlEnabled) {
					htmlNote = htmlNote + HtmlCreator.getHtml_closeTable();
				}
			}
		}
		
		// The rebuilt text replaces the field's contents, so any edits typed before a date or
		// checkbox change are lost.
		message = msgCalendar + msgNote + msgReport + msgTurni;
		shareMessage = message;
		message_fld.setText(message);
		
		// Page order is report, shifts, notes, calendar. A page break follows a section only when
		// the next section in that order is selected, so with report and notes alone no break is
		// added between them.
		if(htmlEnabled) {
			HtmlCreator htmlCreator = new HtmlCreator(this);

			htmlCreator.addHtmlCSS(null, body_width, false);
			htmlCreator.addHtmlHeader(null, null);

			htmlCreator.addHtmlRow("<center>" + "\r\n");
			
			if(share_content_report) {
				htmlCreator.addHtmlRow(htmlReport + div_container_close_string);
				if(share_content_turni) {
					htmlCreator.addHtmlRow(HtmlCreator.getHtml_setPageBreak("<hr>"));
				}
			}
			
			if(share_content_turni) {
				htmlCreator.addHtmlRow(htmlTurni + div_container_close_string);
				if(share_content_note) {
					htmlCreator.addHtmlRow(HtmlCreator.getHtml_setPageBreak("<hr>"));
				}
			}
			
			if(share_content_note) {
				htmlCreator.addHtmlRow(htmlNote + div_container_close_string);
				if(share_content_calendar) {
					htmlCreator.addHtmlRow(HtmlCreator.getHtml_setPageBreak("<hr>"));
				}
			}
			
			if(share_content_calendar) {
				htmlCreator.addHtmlRow(htmlCalendar + div_container_close_string);
			}

			// A footer line naming the app and its web string closes the page content.
			htmlCreator.addHtmlRow("<br><br>" + getResources().getString(R.string.report_html_created_by) + " " + getResources().getString(R.string.app_name) + " - " + getResources().getString(R.string.gen_app_web));

			htmlCreator.addHtmlRow("</center>" + "\r\n");
			
			// The page is written to a fixed relative path and overwritten on every rebuild. The
			// viewer shows that path, and onActivityResult copies it when the user saves.
			htmlCreator.saveHtml("MxbRoot/WSAgenda/reports", "wsa_report.html");

			htmlViewerLayout.setHtmlPage("MxbRoot/WSAgenda/reports/wsa_report.html");
			htmlViewerLayout.showHtmlPage();
		}
	}


	/* ******************************************************************************************** */
	/* MONTH CALENDAR                                                                               */
	/* ******************************************************************************************** */

	private String scriviGiornoCalendar(Cursor cursor, boolean html, String giorno, int kind, boolean esegui_calcoli_turno) {

		// Renders one day as text or as an HTML cell. A null or empty cursor means the day has no
		// record. With esegui_calcoli_turno set, the row's shifts and overtime are added to
		// reportData first; when the calendar is not shared, an empty string is returned right
		// after that.
		String message = "";
		
		String turno1_cell = "";
		String turno2_cell = "";
		String overtime_cell = "";
		String day_cell = "";
		String reperibilita_cell = "";
		
		// The bare day number, for example "5", from a yyyyMMdd date.
		String day = DateTimeTools.convert_data_format(giorno, "yyyyMMdd", "d");
		
		if (html) {
    		// The day-number cell is built first so it heads the HTML cell, whether or not the day
    		// has a record.
    		day_cell = setMsgReport_day_cell(day, true, kind); 
    	}

		if(!DatabaseTools.isCursorEmpty(cursor)) {

			// A flag of 0 or 1 stores the row's minutes as permission minutes; any other value
			// stores them as sickness minutes.
			reportData.tipoPermesso = cursor.getInt(cursor.getColumnIndexOrThrow("malattia_flag"));
			if((reportData.tipoPermesso == 0) || (reportData.tipoPermesso == 1)) { // Permesso Uscita o Ingresso
				reportData.ora_permesso = cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));
        	}
			else { // Malattia
				reportData.ora_malattia = cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));
			}
			// The holiday flag and both shift ids are set on reportData before the shift and
			// overtime calculations run.
			reportData.isHoliday = DateTimeTools.isHoliday(context, giorno);
			reportData.turno1_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno_id"));
			reportData.turno2_id = cursor.getInt(cursor.getColumnIndexOrThrow("turno2_id"));
			
			// Calculation order: the first shift, then the second, then overtime with the row's
			// hourly pay and its start and end times.
			if(esegui_calcoli_turno) {
				if(reportData.turno1_id > 0) reportData.calcolaDatiTurno(1);
				if(reportData.turno2_id > 0) reportData.calcolaDatiTurno(2);
				reportData.calcolaOvertime(
						cursor.getFloat(cursor.getColumnIndexOrThrow("paga_oraria")),
						cursor.getString(cursor.getColumnIndexOrThrow("ora_da")), 
						cursor.getString(cursor.getColumnIndexOrThrow("ora_a")));
			}
			
			if(!share_content_calendar) {
				return message;
			}
			
			if(!html) {
				// Aggiunge la data al giorno
				if((reportData.turno1_id + reportData.turno2_id > 0) || reportData.overtimePresence) {
					message += DateTimeTools.convert_data_format(giorno, "yyyyMMdd", "dd/MM") + ": ";
				}
			}

			int idx;
			// Permission minutes are read once per row and shown with both shifts of that day.
			int minutiPermesso = cursor.getInt(cursor.getColumnIndexOrThrow("minuti_permesso"));
			
			if(reportData.turno1_id > 0) {
				// An id with no matching entry in array_turni draws no HTML cell; in text it
				// appends the year and the missing id in brackets.
				idx = reportData.getShiftIndex(reportData.turno1_id);
				if(idx < reportData.array_turni.size() && idx >= 0) {
					if(html) {
						String turno_ora = "";
						if(minutiPermesso > 0) {
							// HTML uses line breaks between name and times, while the text form
							// below uses " " and " - ". With permission minutes, the times come
							// from setField_dalleAlleConPermessi.
							turno_ora = Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(minutiPermesso), reportData.array_turni.get(idx).oraDa, reportData.array_turni.get(idx).oraA, reportData.tipoPermesso, "<br>", "<br>", false, null);
						}
						else {
							turno_ora = Functions.setField_dalleAlle(context, reportData.array_turni.get(idx).oraDa, reportData.array_turni.get(idx).oraA, "<br>", "<br>", false);
						}

						String turno1_color = reportData.array_turni.get(idx).colore;
						
						turno1_cell += HtmlCreator.getHtml_openTr(null) + "\r\n" +
								HtmlCreator.getHtml_openTd("tdcalshiftcell", "align=\"center\" style=\"background:" + Functions.removeTransparencyFromColor(turno1_color) + "; color: " + Functions.removeTransparencyFromColor(Functions.getTextColorForPlainView(this, turno1_color, "#FFFFFFFF", "#FF000000", 450, true)) + ";\"") +
								reportData.array_turni.get(idx).nome + turno_ora +
								HtmlCreator.getHtml_closeTd() +
								HtmlCreator.getHtml_closeTr();
					}
					else { 
						String turno_ora = "";
						if(minutiPermesso > 0) {
							turno_ora = Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(minutiPermesso), reportData.array_turni.get(idx).oraDa, reportData.array_turni.get(idx).oraA, reportData.tipoPermesso, " ", " - ", false, null);
						}
						else {
							turno_ora = " " + reportData.array_turni.get(idx).oraDa + " - " + reportData.array_turni.get(idx).oraA;
						}
						message += reportData.array_turni.get(idx).nome + turno_ora;
					}
				}
				else { 
					if(!html) {
						message += "/" + DateTimeTools.convert_data_format(giorno, "yyyyMMdd", "yy") + " [empty shift1: " + reportData.turno1_id + "]";
					}
				}
			}

			if(reportData.turno2_id > 0) {
				idx = reportData.getShiftIndex(reportData.turno2_id);
				if(idx < reportData.array_turni.size() && idx >= 0) {
					if(!html) {
						// Two shifts in the text line are joined with " + ", for example "Morning
						// 06:00 - 14:00 + Night 22:00 - 06:00".
						if(reportData.turno1_id > 0) {
							message += " + ";
						}
					}
					
					if(html) {
						String turno_ora = "";

						if(minutiPermesso > 0) {
							turno_ora = Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(minutiPermesso), reportData.array_turni.get(idx).oraDa, reportData.array_turni.get(idx).oraA, reportData.tipoPermesso, "<br>", "<br>", false, null);
						}
						else {
							turno_ora = Functions.setField_dalleAlle(context, reportData.array_turni.get(idx).oraDa, reportData.array_turni.get(idx).oraA, "<br>", "<br>", false);
						}
						
						turno2_cell += HtmlCreator.getHtml_openTr(null) + "\r\n" +
								HtmlCreator.getHtml_openTd("tdcalshiftcell", "align=\"center\" style=\"background:" + Functions.removeTransparencyFromColor(reportData.array_turni.get(idx).colore) + "; color: " + Functions.removeTransparencyFromColor(Functions.getTextColorForPlainView(this, reportData.array_turni.get(idx).colore, "#FFFFFFFF", "#FF000000", 450, true)) + ";\"") +
								reportData.array_turni.get(idx).nome + turno_ora +
								HtmlCreator.getHtml_closeTd() +
								HtmlCreator.getHtml_closeTr();
					}
					else {  
						String turno_ora = "";
						if(minutiPermesso > 0) {
							turno_ora = Functions.setField_dalleAlleConPermessi(context, DateTimeTools.convertMinutesToTimeString(minutiPermesso), reportData.array_turni.get(idx).oraDa, reportData.array_turni.get(idx).oraA, reportData.tipoPermesso, " ", " - ", false, null);
						}
						else {
							turno_ora = " " + reportData.array_turni.get(idx).oraDa + " - " + reportData.array_turni.get(idx).oraA;
						}
						message += reportData.array_turni.get(idx).nome + turno_ora;
					}
				}
				else {
					if(!html) {
						message += "/" + DateTimeTools.convert_data_format(giorno, "yyyyMMdd", "yy") + " [empty shift2: " + reportData.turno2_id + "]";
					}
				}
			}

			// OVERTIME
			if(reportData.overtimePresence) {
				// Overtime follows the shifts after " & " in text. With no overtime, the day's
				// line still ends with a newline when it had a shift.
				if(!html) {
					if((reportData.turno1_id + reportData.turno2_id > 0)) {
						message += " & ";
					}
				}
				
				if(html) {					
					overtime_cell += HtmlCreator.getHtml_openTr(null) + "\r\n" +
							HtmlCreator.getHtml_openTd("tdcaldatacell") + "\r\n" +
							cursor.getString(cursor.getColumnIndexOrThrow("extra_nome")) + "<BR>" +
							reportData.ora_da + " - " + reportData.ora_a +
							HtmlCreator.getHtml_closeTd() +
							HtmlCreator.getHtml_closeTr();
				}
				else {
					message += cursor.getString(cursor.getColumnIndexOrThrow("extra_nome")) + " " + reportData.ora_da + " - " + reportData.ora_a + "\n";
				}
			}
			else {
				if(!html) {
					if((reportData.turno1_id + reportData.turno2_id > 0)) {
						message += "\n";
					}
				}
			}

			// PERMESSO
			if(minutiPermesso > 0) {
				// Insert [Permesso Uscita] string
				String uscita = "";

				// The label follows tipoPermesso: 0 is exit permission, 1 is entry permission,
				// anything else is sickness.
				if(reportData.tipoPermesso == 0) {
					uscita = getResources().getString(R.string.report_permessi_uscita);
				}
				else if(reportData.tipoPermesso == 1) {
					uscita = getResources().getString(R.string.report_permessi_ingresso);
				}
				else {
					uscita = getResources().getString(R.string.report_malattia_uscita);
				}
				
				if(html) {
					overtime_cell = overtime_cell + HtmlCreator.getHtml_openTr(null) + "\r\n" +
						HtmlCreator.getHtml_openTd("tdcaldatacell") + "\r\n" +
						uscita + ": " + DateTimeTools.convertMinutesToTimeString(minutiPermesso) +
						HtmlCreator.getHtml_closeTd() +
						HtmlCreator.getHtml_closeTr();
				}
				else { 
					message += uscita + ": " + DateTimeTools.convertMinutesToTimeString(minutiPermesso) + "\n";
				}
			}

			// On-call entries are read only when Limitations allows them. In text, the date range
			// is written before the entry only if nothing else printed the day's date.
			if(Limitations.canAccessToReperibilita(context, false)) {
				ReperibilitaData data = StoredProcedures.getReperibilitaDelGiorno(context, Pref.getSettingCurrentSetTurni(), giorno);
				
				if(data != null) {
					if(data.tipo_id > 0) {
						if(html) {
							reperibilita_cell = reperibilita_cell + HtmlCreator.getHtml_openTr(null) + "\r\n" +
									HtmlCreator.getHtml_openTd("tdcaldatacell") + "\r\n" +
									Functions.getTipoReperibilitaSigla(context, data.tipo_id) + " " + data.oraDa + " - " + data.oraA +
									(TextUtils.isEmpty(data.nota) ? "" : "<br>" + data.nota) +
									HtmlCreator.getHtml_closeTd() +
									HtmlCreator.getHtml_closeTr();
						}
						else { 
							if((reportData.turno1_id + reportData.turno2_id <= 0) && !reportData.overtimePresence) {
								message +=  DateTimeTools.convert_data_format(giorno, "yyyyMMdd", "dd/MM") + "-" + DateTimeTools.convert_data_format(data.dataA, "yyyyMMdd", "dd/MM") + ": ";
							}

							message +=  
									Functions.getTipoReperibilita(context, data.tipo_id) + ": " + data.oraDa + " - " + data.oraA +
									(TextUtils.isEmpty(data.nota) ? "" : "\n" + data.nota) + "\n";
						}
					}
				}
			}
		}
		else {
			// A day with no record can still carry an on-call entry, and in text it always gets
			// its own date prefix.
			if(Limitations.canAccessToReperibilita(context, false)) {
				ReperibilitaData data = StoredProcedures.getReperibilitaDelGiorno(context, Pref.getSettingCurrentSetTurni(), giorno);
				
				if(data != null) {
					if(data.tipo_id > 0) {
						if(html) {
							reperibilita_cell = reperibilita_cell + HtmlCreator.getHtml_openTr(null) + "\r\n" +
									HtmlCreator.getHtml_openTd("tdcaldatacell") + "\r\n" +
									Functions.getTipoReperibilitaSigla(context, data.tipo_id) + " " + data.oraDa + " - " + data.oraA +
									(TextUtils.isEmpty(data.nota) ? "" : "<br>" + data.nota) +
									HtmlCreator.getHtml_closeTd() +
									HtmlCreator.getHtml_closeTr();
						}
						else { 
							message +=  DateTimeTools.convert_data_format(giorno, "yyyyMMdd", "dd/MM") + "-" + DateTimeTools.convert_data_format(data.dataA, "yyyyMMdd", "dd/MM") + ": ";
					
							message +=
									Functions.getTipoReperibilita(context, data.tipo_id) + ": " + data.oraDa + " - " + data.oraA +
									(TextUtils.isEmpty(data.nota) ? "" : "\n" + data.nota) + "\n";
						}
					}
				}
			}
		}

		// The HTML cell is the day number followed by nested tables of shift, overtime, permission
		// and on-call rows. Days without a record get three line breaks, or the on-call table when
		// there is one.
		if (html) {
			message += HtmlCreator.getHtml_openTd("tdcalcell") + "\r\n" + day_cell;

			if(!DatabaseTools.isCursorEmpty(cursor)) {
				message += HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%\" height=\"100%\"",0,0,0) +
						HtmlCreator.getHtml_openTr(null) + 
						HtmlCreator.getHtml_openTd("tdcaldayinfocell") + "\r\n" + 
						HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%\"",0,0,0) +
						turno1_cell +
						turno2_cell +
						overtime_cell +
						reperibilita_cell +
						HtmlCreator.getHtml_closeTable() + 
						HtmlCreator.getHtml_closeTd() +
						HtmlCreator.getHtml_closeTr() + "\r\n" +
						HtmlCreator.getHtml_closeTable();
			}
			else {
				if(TextUtils.isEmpty(reperibilita_cell)) {
					message = message + "<br><br><br>";
				}
				else {
					message = message + "<br><br>" +
							HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%\"",0,0,0) +
							reperibilita_cell +
							HtmlCreator.getHtml_closeTable();
				}
			}
			
			message += HtmlCreator.getHtml_closeTd() + "\r\n";
		}
		
		return message;
	}

	/* ******************************************************************************************** */
	/* Create ELENCO TURNI                                                                          */
	/* ******************************************************************************************** */
	
	private String setMsgReport_dettaglioTurni(boolean html,String turno_color, String turno_name, int tot_giorni, int num_giorni, int max_giorni_turno, int tot_minuti, int num_minuti, float paga_tot) {
		
		// Builds one statistics line, or in HTML a percentage bar with the text laid over it. The
		// percentage is days out of the period in free-day mode, minutes out of tot_minuti
		// otherwise, and 100 when neither applies. For example, 8 free days out of 30 gives 26.67.
		String msgRet = "";
		
		boolean isFreeDays = false;
		float perc = 100;

		// All-zero minutes and pay switch to free-day mode, which all callers that pass 0, 0, 0
		// rely on.
		if(tot_minuti == 0 && num_minuti == 0 && paga_tot == 0) {
			isFreeDays = true;
		}

		// Free-day mode also needs a positive period and maximum day count; without them perc
		// stays 100.
		if(isFreeDays && tot_giorni > 0 && max_giorni_turno > 0) {
			// Only free days
			perc = (float) num_giorni/(float) tot_giorni * 100;
		}
		else if(tot_minuti > 0) {
			perc = ((float)num_minuti/(float)tot_minuti) * 100;
		}

		String percStr = Functions.percFormat.format(perc) + "%";
		String dettStr;

		if(!html) {
			if(!isFreeDays) {
				dettStr = turno_name.toUpperCase() + " (" + percStr + ") " + " " + num_giorni + " " + context.getResources().getString(R.string.giorni);
			}
			else {
				dettStr = turno_name.toUpperCase() + "/" + context.getResources().getString(R.string.totali) + " (" + percStr + ") " + " " + num_giorni + " " + context.getResources().getString(R.string.giorni) + " " + context.getResources().getString(R.string.su) + " " + Integer.toString(tot_giorni);
			}

			// Hours and pay are appended only when both minute figures are positive, so free-day
			// lines show days only.
			if(num_minuti > 0 && tot_minuti > 0) {
				dettStr += ": " + DateTimeTools.getOreFromMinuti(num_minuti) + ", " + Pref.getSettingCurrency() + " " + Functions.moneyFormat.format(paga_tot);
			}
		}
		else {
			if(!isFreeDays) {
				dettStr = turno_name + "<br>" + num_giorni + " " + context.getResources().getString(R.string.giorni);
			}
			else {
				dettStr = turno_name + ": " + num_giorni + " " + context.getResources().getString(R.string.giorni) + " " + context.getResources().getString(R.string.su) + " " + Integer.toString(tot_giorni);
			}

			if(num_minuti > 0 && tot_minuti > 0) {
				dettStr += ": " + DateTimeTools.getOreFromMinuti(num_minuti) + ", " + Pref.getSettingCurrency() + " " + Functions.moneyFormat.format(paga_tot);
			}
			
			// The bar is two stacked divs. The back one splits its width at perc, truncated (26.67
			// gives 26% and 74%), between the full colour and a brightened copy. The front one
			// overlays the text and the bold percentage, with a minimum height of 18px for
			// free-day bars and 40px otherwise.
			dettStr = HtmlCreator.getHtml_openDiv("divflcontainer", "style=\"min-height: " + (isFreeDays ? "18px" : "40px") + ";\"") +
					HtmlCreator.getHtml_openDiv("divflbg", null) +
					HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%\"",0,0,0) +
					HtmlCreator.getHtml_openTr(null) +
					HtmlCreator.getHtml_openTd("tdtxt", "width=\"" + Integer.toString((int)perc) + "%\" style=\"background:" + Functions.removeTransparencyFromColor(turno_color) + "; color: " + Functions.removeTransparencyFromColor(turno_color) + ";\"") +
					(isFreeDays ? "&nbsp;" : "&nbsp;<br>&nbsp;") +
					HtmlCreator.getHtml_closeTd() +
					HtmlCreator.getHtml_openTd("tdtxt", "width=\"" + Integer.toString(100-(int)perc) + "%\" style=\"background:" + Functions.removeTransparencyFromColor(BitmapTools.boostBrightness(turno_color, 1.3f)) + "; color: " + Functions.removeTransparencyFromColor("#FFCCCCCC") + ";\"") +
					"&nbsp;" +
					HtmlCreator.getHtml_closeTd() +
					HtmlCreator.getHtml_closeTable() +
					HtmlCreator.getHtml_closeDiv() +
					HtmlCreator.getHtml_openDiv("divflfg", null) + 
					HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%\"",0,0,0) +
					HtmlCreator.getHtml_openTr(null) +
					HtmlCreator.getHtml_openTd("tdtxt", "width=\"90%\" style=\"background: transparent; color: " + Functions.removeTransparencyFromColor(Functions.getTextColorForPlainView(this, turno_color, "#FFFFFFFF", "#FF000000", 450, true)) + ";\"") +
					dettStr + 
					HtmlCreator.getHtml_closeTd() +
					HtmlCreator.getHtml_openTd("tdhead1", "align=\"right\" width=\"10%\" style=\"background: transparent; color: " + Functions.removeTransparencyFromColor(Functions.getTextColorForPlainView(this, turno_color, "#FFFFFFFF", "#FF000000", 450, true)) + ";\"") +
					"<b>" + percStr + "</b>" + 
					HtmlCreator.getHtml_closeTd() +
					HtmlCreator.getHtml_closeTr() +
					HtmlCreator.getHtml_closeTable() +
					HtmlCreator.getHtml_closeDiv() +
					HtmlCreator.getHtml_closeDiv();
		}

		msgRet = msgRet + dettStr;
		return msgRet;
	}
	
	/* ******************************************************************************************** */
	/* OTHER                                                                                        */
	/* ******************************************************************************************** */
    
    private String setMsgReport_day_cell(String day, boolean row_tag, int kind) {
    	// Wraps the day number in its own table only when row_tag is set. kind 0 uses the style
    	// for days outside the month.
    	String message = "";

    	if(row_tag) {
    		message += HtmlCreator.getHtml_openTable("tabtrasp", "width=\"100%;\"",0,0,0) + 
    			HtmlCreator.getHtml_openTr(null);
    	}
    	
    	message += (kind==0 ? HtmlCreator.getHtml_openTd("tdcaldayothercell",null) : HtmlCreator.getHtml_openTd("tdcaldaycell", null)) + 
			day +
			HtmlCreator.getHtml_closeTd();
    	
    	if(row_tag) {
    		message += HtmlCreator.getHtml_closeTr() +
    			HtmlCreator.getHtml_closeTable();
    	}
			
    	message += "\r\n"; 
    	return message;
	}
    
    public void start_HelpActivity(View v) {
    	// Opens the help screen at HELP_MAIN, passed under the package-suffixed key.
    	Intent intent = new Intent(this, HelpActivity.class);
    	intent.putExtra("idx" + this.getPackageName(), HelpActivity.HELP_MAIN);
		startActivity(intent);
	}
    
	public void onBackPressed() {
       	// Same rule as the back icon: close a visible viewer first, otherwise leave the activity.
       	// The null check covers the case where the viewer was never created.
       	if(htmlViewerLayout != null && htmlViewerLayout.isLayoutVisible()) {
    		htmlViewerLayout.hideLayoutAndSave();
    	}
       	else {
       		super.onBackPressed();
       	}
	}	
	
	/* ******************************************************************************************** */
	/* SAVE AS                                                                                      */
	/* ******************************************************************************************** */

	private static final int FILE_CHOOSER = 0;

    private void showFileChooser() {
		Intent intent = new Intent(this, FileChooser.class);
		ArrayList<String> extensions = new ArrayList<String>();
		// The chooser is filtered to .html files and offered a default name built from the current
		// date and time.
		extensions.add(".html");
		intent.putStringArrayListExtra("filterFileExtension", extensions);
		
		intent.putExtra("mode", 2);
		intent.putExtra("defaultFileName", "rep_" + DateTimeTools.getCurrentDate("yyyyMMddkkmmss") + ".html");

		startActivityForResult(intent, FILE_CHOOSER);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from this activity's own chooser request are handled; any other request
		// code falls through to the superclass call.
		if (requestCode == FILE_CHOOSER) {
			if (resultCode == RESULT_OK) {
				String fileSelected = data.getStringExtra("fileSelected");
				
				// A chosen name that lacks ".html" gets it appended, for example "myreport"
				// becomes "myreport.html". A name that already contains it anywhere is kept as it
				// is.
				if(!fileSelected.toLowerCase().contains(".html")) {
					fileSelected = fileSelected.concat(".html");
				}
				
		    	// The source is the page saveHtml last wrote. If no report has been saved yet,
		    	// nothing is copied and no message is shown.
		    	File in = new File(FileTools.getAbsolutePath("MxbRoot/WSAgenda/reports/wsa_report.html"));
		    	File out = new File(fileSelected); 

		    	if(in.exists()) {
		    		try {
		    			// A failed copy shows only a generic error toast; the exception itself is
		    			// not reported.
		    			FileTools.copyFile(in, out);
		    			Functions.makeToast(this, "Report saved:" + "\n" + fileSelected);
		    		} catch (Exception ex) {
		    			Functions.makeToast(this, "Error copying file !");
		    		}
		    	}
			} 
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
