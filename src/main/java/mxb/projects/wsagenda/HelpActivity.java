/*
 * Shows the app's help pages in a WebView, with a spinner to choose the topic and an optional ad
 * banner. The caller sends the starting topic as an intent extra. onCreate selects that topic on
 * the spinner, and the spinner's listener then colours its title and calls setHelpPage. Most
 * topics load a bundled HTML asset chosen by language and position. The bug-report topic instead
 * loads a remote page with app details added to the query string. Links clicked inside the page
 * are routed by MyWebViewClient.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.AppInfo;
import mxb.projects.utils.ConversionTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.wsagenda.pref.MyPreferences;

public class HelpActivity extends Activity {
	
	/**
	 * Topic codes double as spinner positions and as indexes into HelpFile_pages, so their order
	 * must match the help_array_pages resource.
	 */
	public static final int HELP_MAIN           =  0;
	public static final int HELP_SETTINGS       =  1;
	public static final int HELP_SET_TURNI      =  2;
	public static final int HELP_PROJECTION     =  3;
	public static final int HELP_CALENDAR       =  4;
	public static final int HELP_LIST_TURNI     =  5;
	public static final int HELP_LIST_NOTE      =  6;
	public static final int HELP_ALARMS         =  7;
	public static final int HELP_REPORT         =  8;
	public static final int HELP_SHOT_AND_SHARE =  9;
	public static final int HELP_BACKUP         = 10;
	public static final int HELP_EXPORT         = 11;
	public static final int HELP_SYNC           = 12;
	public static final int HELP_MESSAGING      = 13;
    public static final int HELP_CREDITS        = 14;
    public static final int HELP_CLOUD_LICENSE  = 15;
    public static final int HELP_FULL_VERSION   = 16;
    public static final int HELP_BUG_REPORT     = 17;
	public static final int HELP_COOKIES        = 18;
	public static final int HELP_ALARM_SERVICE_ERROR = 19;

	/**
	 * Callers append the package name to this key, as Limitations.start_buyPage does, and onCreate
	 * reads it back the same way.
	 */
	public static final String HELP_IDX_PARAM = "idx";

	private final Context context = this;
	
	private static String[] HelpFile_pages = null;
	TextView helpText;
	private Spinner help_spinner;
	
	AdMob adMob = null;

	private Functions F;
	private MyPreferences Pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// imposta il tipo di dimensioni (large/small) in base ai pixel dello schermo
		DisplayTools.setScreenType(this);
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		F = new Functions(this);
		Pref = new MyPreferences(this);
		// The language is applied before the layout is inflated.
		Pref.setApplicationLanguage();

		setContentView(R.layout.activity_help);

		adInit(getResources().getString(R.string.ad_help_unit_id));

		RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_layout);
		Functions.setLayoutBackground(context,layout);

		int idx = 0;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so a missing extra opens HELP_MAIN.
			idx = bundle.getInt(HELP_IDX_PARAM + getPackageName());
		}

		HelpFile_pages = getResources().getStringArray(R.array.help_array_pages);
		// The listener must be attached before setSelection, because the selection callback is
		// what loads the page.
		addListenerOnSpinnerItemSelection();
		// trigger per "attivare" il set del WebView
		help_spinner.setSelection(idx);

	}
	
	
	
	public void go_back() {
		finish();
	}
	
	public void go_back(View v) {
		go_back();
	}
	
	
	/**
	 * Only the first two letters of the language choose the asset folder: for example "it_IT"
	 * gives "it", and "de" or "fr" fall back to "en".
	 */
	private void setHelpPage(int idx) {
		String lang = Pref.getSettingLanguage();
		String lang_dir = "en";
		if (lang.toLowerCase().substring(0, 2).equals("it")) lang_dir = "it";
		WebView mWebView=(WebView)findViewById(R.id.webview);
		mWebView.setWebViewClient(new MyWebViewClient());
		String url;
		// The bug-report page is remote and needs JavaScript; its query carries the language, the
		// app title plus version name, and the device description encoded for use as a parameter.
		if (idx == HELP_BUG_REPORT) {
			// apre direttamente la pagina di richiesta bug/info
			AppInfo appInfo = new AppInfo(this,false);
			mWebView.getSettings().setJavaScriptEnabled(true);
			url = getResources().getString(R.string.gen_app_web_bug_report);
			url += "?lang=" + Pref.getSettingLanguage();
			url += "&appname=" + getResources().getString(R.string.gen_app_title) + "%20" + appInfo.versionName;
			url += "&dev=" + ConversionTools.parseForParameter(appInfo.descriptionString);
		} else {
			// Any other index is read from the page-name array and must lie within its bounds.
			url = "file:///android_asset/help/"+lang_dir+"/"+HelpFile_pages[idx];
		}
		// A colour of 0 is fully transparent, so the activity's layout background shows through
		// the page.
		mWebView.setBackgroundColor(0);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.loadUrl(url);
	}
	
	
	
	// colora il titolo selezionato e carica la pagina di aiuto scelta
	private class CustomOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Child 0 is the spinner's visible selected view. It can be null before layout, hence
			// the check.
			TextView txt = (TextView) parent.getChildAt(0);
			if (txt != null) {
				txt.setTextColor(Color.parseColor(Functions.getTextColorForPlainView(context,
						MyPreferences.getSettingLayoutBackground(context),
						getResources().getString(R.color.title_color_light),
						getResources().getString(R.color.title_color_dark),
						450,true)));
			}
			setHelpPage(pos);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing...
		}
	}
	
	// inner class per gestire i link: acquisto, pagine web esterne, altrimenti nella webview
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true below means the WebView never loads a URL on its own. A
			// #buyfullversion link starts the purchase, http and https links open outside the app,
			// and other links, such as asset pages, load in this view.
			if(url.contains("#buyfullversion")) {
				F.buyOnMarket();
			} else if(url.startsWith("http"))
            {
        		Functions.openWebPage(context,url);
            }
            else {
            	view.loadUrl(url);
            }
			return true;
		}
		
	}
    
	/**
	 * Must run after setContentView, because it looks up the spinner in the inflated layout.
	 */
	public void addListenerOnSpinnerItemSelection() {
		help_spinner = (Spinner) findViewById(R.id.help_spinner);
		help_spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());
	}
	
	
	
	@Override
    public void onResume() {
		super.onResume();
		// adMob stays null when ads are unsupported, so each lifecycle hook checks for it.
		if(adMob!=null) adMob.resume();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		if(adMob!=null) adMob.pause();
	}
	
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		if(adMob!=null) adMob.destroy();
	}
	
	
	
	/**
	 * The ad area is hidden when the licence has no ads or when the ad fails to initialise; in the
	 * second case adMob is still kept and forwarded the lifecycle calls.
	 */
	private void adInit(String unit_id) {
		if (LicenseTools.isAdSupported() == false) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		} else {
			adMob = new AdMob(this,unit_id,getResources().getString(R.string.ad_main_test_device),"2");
			if (adMob.adInit(this,(RelativeLayout)findViewById(R.id.ad_layout)) == false) {
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE);
			}
		}
	}

	
}
