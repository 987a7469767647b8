/*
 * Drives a panel in an activity that shows a local HTML page in a WebView and has open, close,
 * share and save buttons. The constructor finds these buttons in the activity's view tree, wires
 * them, adds a keyboard listener, and can start with the panel hidden. layout_visibile holds the
 * panel state. Each show or hide goes through AnimationTools.showHideLayout and reports the new
 * visibility to the listener. The path stored by setHtmlPage goes unchanged to the share and save
 * callbacks and is turned into a file URL in showHtmlPage. Link taps inside the page are routed by
 * MyWebViewClient.
 */
package mxb.projects.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import mxb.projects.utils.AnimationTools;
import mxb.projects.utils.FileTools;
import mxb.projects.utils.KeyboardTools;
import mxb.projects.utils.OnKeyboardVisibilityListener;
import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.R;

public class HtmlViewerLayout {
	public static final String tag = "HtmlViewerLayout";
	public static final int LAYOUT_HIDDABLE = 0, LAYOUT_AUTO_HIDDABLE = 1, LAYOUT_FIXED = 2;		/* 0 = Hiddable, 1 = Auto Hiddable, 2 = Fixed */
	public static final int DEFAULT_PORTRAIT_SLIDE = 12, DEFAULT_LANDSCAPE_SLIDE = 12;
	
	private final Context context;
	private final Activity activity;
	private final RelativeLayout layout;
	private final ImageView openBtn;
	private final ImageView closeBtn;
	
	/**
	 * May be null; every call site checks it first.
	 */
	OnHtmlViewerEventListener mListener;
	private int layout_type, layout_slide_direction;
	private boolean layout_visibile = true;
	/**
	 * Both stay 0 unless a hideable panel has no open button; they are then passed to every
	 * showHideLayout call.
	 */
	private int closeBtn_height = 0, closeBtn_width = 0;
	private String htmlPage_pathAndFile = null;
	
	
	
	public void setHtmlViewerEventListener(OnHtmlViewerEventListener eventListener) {
        mListener = eventListener;
    }
    
	public HtmlViewerLayout(Context c, Activity a, int button_open_res_id, final int layoutType, int layoutSlideDirection, boolean start_hidden){
		context = c;
		activity = a;
		layout_type = layoutType;
		layout_slide_direction = layoutSlideDirection;
		layout = (RelativeLayout) a.findViewById(R.id.html_viewer_layout);
		
		//-------- Setup open button:
		if (layoutType == LAYOUT_FIXED || button_open_res_id <= 0) {
			// setOpenButtonVisibility uses openBtn directly, so it needs a panel that is not fixed
			// and a positive button id.
			openBtn = null;
		} else {
			openBtn = (ImageView) a.findViewById(button_open_res_id);
			openBtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				// Toggles the panel: an animated hide if it is visible, an animated show if it is
				// hidden.
				if (layout_visibile) {
					hideLayoutAndSave();
				} else {
					showLayout(false);
				}
			}});
		}
		
		//---------- Setup close button:
		this.closeBtn = (ImageView) a.findViewById(R.id.html_viewer_closeBtn);
		if (layoutType != LAYOUT_FIXED) {
			this.closeBtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
				if (layout_visibile) {
					hideLayoutAndSave();
				} else {
					showLayout(false);
				}
			}});
			
			//-------- Setup close icon buttons:
			if (openBtn == null) {
				// With no separate open button, the open-button dimensions from resources are
				// stored for the animation.
				closeBtn_height = (int) context.getResources().getDimension(R.dimen.html_viewer_button_open_height);
				closeBtn_width = (int) context.getResources().getDimension(R.dimen.html_viewer_button_open_width);
			}
		} else {
			// A fixed panel cannot be closed, so the close button is removed and takes no space.
			this.closeBtn.setVisibility(View.GONE);
		}
		
		
		//----- Setup open in browser button:
		ImageView show_in_browserBtn = (ImageView) a.findViewById(R.id.show_in_browserBtn);
		show_in_browserBtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			// Passes the stored path unresolved; it is null if setHtmlPage was never called.
			if (mListener != null) mListener.onShareButtonClick(htmlPage_pathAndFile);
		}});
		
		
		//----- Setup saveHtmlfileBtn:
		ImageView saveHtmlfileBtn = (ImageView) a.findViewById(R.id.saveHtmlfileBtn);
		saveHtmlfileBtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
			if (mListener != null) mListener.onSaveButtonClick(htmlPage_pathAndFile);
		}});
		
		
		KeyboardTools KL = new KeyboardTools(a);
		// Keyboard changes move the panel above the keyboard or bring it back.
		KL.setKeyboardListener(new OnKeyboardVisibilityListener() { @Override public void onVisibilityChanged(boolean visible, int height) {
			setLayoutOverKeyboard(visible, height);
		}});
		
		
		//-------- Start hidden if requested:
		if (start_hidden) hideLayout(true);
	}
	
	
	
	public boolean isLayoutVisible(){ return layout_visibile; }
	public void setHtmlPage(String pathAndFile){ htmlPage_pathAndFile = pathAndFile; }
	public String getHtmlPage(boolean absolute_path){ return absolute_path ? FileTools.getAbsolutePath(htmlPage_pathAndFile) : htmlPage_pathAndFile; }
	public String getHtmlPage(){ return htmlPage_pathAndFile; }
	
	
	public void hideLayoutAndSave(){
		// An animated hide, the same as hideLayout(false).
		hideLayout(false);
	}
	
	
	public void hideLayout(boolean disable_animation){
		// The guard makes a second hide do nothing and keeps a fixed panel from ever hiding. Mode
		// 1 asks showHideLayout to hide, and mode 2 below asks it to show.
		if (layout_visibile && layout_type != LAYOUT_FIXED) {
			AnimationTools.showHideLayout(context, layout_slide_direction, layout, 1, disable_animation, closeBtn_width, closeBtn_height);
			layout_visibile = false;
			if (mListener != null) mListener.onChangeViewStatus(View.INVISIBLE);
		}
	}
	
	
	
	public void showLayout(boolean disable_animation){
		// No guard here: showing an already visible panel runs the animation again and notifies
		// the listener again.
		AnimationTools.showHideLayout(context, layout_slide_direction, layout, 2, disable_animation, closeBtn_width, closeBtn_height);
		layout_visibile = true;
		if (mListener != null) mListener.onChangeViewStatus(View.VISIBLE);
	}
	
	
	public void setLayoutOverKeyboard(boolean keyboard_is_visible, int keyboard_y){
		if (keyboard_is_visible) {
			// Puts the panel's bottom edge at the reported keyboard value; for example, 1200 with
			// a panel 400 high gives y = 800.
			int y = keyboard_y - layout.getHeight();
			AnimationTools.setLayoutPosition_Y(context, y, layout, false);
		} else {
			// When the keyboard closes, the panel is shown without animation, which also reveals
			// it if it was hidden.
			showLayout(true);
		}
	}
	
	
	
	//----------------------------------------------------------------------------------------------------------
	//-----------                                                         WEBVIEW:
	//----------------------------------------------------------------------------------------------------------
	private class MyWebViewClient extends WebViewClient {
		 @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // Links containing "#buyfullversion" are dropped. Links starting with "http" go to
			 // Functions.openWebPage, and any other link loads in this same WebView.
			 if (!url.contains("#buyfullversion")) {
				 if (url.startsWith("http")) {
					 Functions.openWebPage(context, url);
				 } else {
					 view.loadUrl(url);
				 }
			 }
		     // Returning true always stops the WebView's default handling, so every navigation
		     // goes through the branches above.
		     return true;
		 }
	}
	
	
	public void showHtmlPage(){
		// getHtmlPage(true) resolves the stored path through FileTools before the file scheme is
		// added.
		String url = "file:///" + getHtmlPage(true);
		WebView mWebView = (WebView) activity.findViewById(R.id.html_viewer_webview); 
	    // A new client is attached on every call, replacing the previous one.
	    mWebView.setWebViewClient(new MyWebViewClient());
	    mWebView.setBackgroundColor(0xFFFFFFFF);
	    mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    // Together with the wide viewport, this lays out the page at its own width and zooms out
	    // so it fits the view.
	    mWebView.getSettings().setLoadWithOverviewMode(true);
	    mWebView.getSettings().setUseWideViewPort(true);
	    mWebView.loadUrl(url);
	}
	
	
	public void setOpenButtonVisibility(int view_status){
		openBtn.setVisibility(view_status);
	}
	
	
	//--------------------------------------------------------------------------------------------------------
	
	public void pause(){ destroy(); }
	/**
	 * Lifecycle hooks with empty bodies; pause only calls destroy.
	 */
	public void destroy() { }
	public void resume() { }

	
}
