/*
 * Gathers constants and flags for the whole build: package names, publisher choice, feature
 * switches and action strings. getMarketUrl uses PUBLISHER to build a store link for this app, or
 * for its full version.
 */
package mxb.projects.wsagenda;

import android.content.Context;

public class Dedicated {

	public static final String PACKAGE_NAME  = "mxb.projects.wsagenda";
	public static final String PACKAGE_ROOT  = "mxb.projects";
	
	public static final String BASE64_PUBLIC_KEY  = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * The value matches the GOOGLE, MOBIROO and AMAZON constants below, and it decides which
	 * branch getMarketUrl takes.
	 */
	public static final int PUBLISHER = 1; // 1: Google, 2: Mobiroo, 3: Amazon
	
	/**
	 * DEBUG is not final, unlike the feature flags around it, so it can be changed at runtime.
	 * isDebug reads its current value.
	 */
	public static boolean DEBUG = false;
	public static final boolean FLAG_ASSISTENZA = false;

	public static final boolean AD_SUPPORTED = false;
	
	public static final boolean IS_HDPI = true;
	public static final boolean IS_XHDPI = false;
	public static final boolean IS_XXHDPI = false;

	public static final boolean NO_DRM = false;

	public static final boolean DEMO = false;
	public static final boolean LITE = false;

	public static final boolean BETA = false;
	public static final int BETA_END = 201612; // YYYYMM
	
	public static final String BROADCAST = "mxb.projects.wsagenda.android.action.broadcast";

	
	/*****************************************************/
	/** Pubblicazione - Utenti                          **/ 
	/*****************************************************/

	public static final int GOOGLE = 1;
	public static final int MOBIROO = 2;
	public static final int AMAZON = 3;
	
	/**
	 * Because PUBLISHER is final and equal to 1, only the Google branch runs, and it appends a
	 * package name to the store details address. force_full_version swaps the caller's package
	 * name for app_full_version_package_name. A PUBLISHER value outside the three cases leaves url
	 * null.
	 */
	public static String getMarketUrl(Context c, boolean force_full_version) {
		String url = null;
		
		switch(PUBLISHER) {
		case GOOGLE:
			String package_name = c.getPackageName();
			
			if(force_full_version)
				package_name = c.getResources().getString(R.string.app_full_version_package_name);

			url = "http://market.android.com/details?id=" + package_name;
		break;

		case MOBIROO: 
			url = "http://links.mobiroo.com?id1=&id2=mma://app/" + c.getResources().getString(R.string.gen_app_web_market_mobiroo_id);
		break;
		
		case AMAZON: 
			// This reuses package_name from the GOOGLE case, since all cases of a switch share one
			// scope. It is assigned here before it is read, so it is valid even when this case is
			// entered directly.
			package_name = c.getPackageName();
			
			if(force_full_version)
				package_name = c.getResources().getString(R.string.app_full_version_package_name);
			
			url = "http://www.amazon.com/gp/mas/dl/android/" + package_name;
		break;
		}

		return url;
	}
	
	
	/*****************************************************/
	/** Debug                                           **/ 
	/*****************************************************/
	
	public static boolean isDebug() {
		return DEBUG;
	}
	
	

	
	
	
	
	
	
	
	
	
	/*****************************************************/
	/** Costanti Comuni                                   **/ 
	/*****************************************************/

	public static final String SEND_LOG_ACTION = "mxb.projects.utils.SEND_LOG";
	public static final String AUTHORITY = "mxb.projects.wsagenda.contentprovider.ListProvider";


	/**
	 * Also non-final, so it can be changed at runtime.
	 */
	public static boolean LOG_ALARMS = true;



}
