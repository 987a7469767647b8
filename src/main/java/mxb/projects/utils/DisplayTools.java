/*
 * Reads the current display through the Context's resource metrics and configuration and answers
 * questions about orientation, pixel size, density and screen-size class. On extra-large screens
 * where a fixed 720x1200 box fits, showAsPopup shrinks the Activity window to that box, swapped
 * for landscape, and dims what lies behind it. getScreenWidth and getScreenHeight report that same
 * box, so layout code sizes itself to the popup rather than the whole display. canShowAsPopup is
 * the shared test that keeps the size getters and showAsPopup in agreement. The last methods lock
 * or free rotation, ask PowerManager whether the screen is on, and check whether a home launcher
 * is in the foreground.
 */
package mxb.projects.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class DisplayTools {
	
	public static final String tag = "DisplayTools";

	public static final boolean MARGINS_ENABLED = false;
	public static final boolean SHOW_AS_POPUP_ENABLED = true;
	/**
	 * Portrait popup size in pixels; in landscape the two values trade places, so the window
	 * becomes 1200 wide by 720 high.
	 */
	public static final int POPUP_WIDTH = 720;
	public static final int POPUP_HEIGHT = 1200;
	public static final int ORIENTATION_PORTRAIT = 0;
	public static final int ORIENTATION_LANDSCAPE = 1;
	/**
	 * Each of these pairs holds {width, height}, read through idx_width and idx_height below.
	 */
	public static final int[] DIMENSION_S2 = {480, 800};
	public static final int[] DIMENSION_S3 = {720, 1280};
	public static final int[] DIMENSION_S4 = {1080, 1920};

	public static final int idx_width = 0, idx_height = 1;
	
	public static int getOrientation(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		
		// A square display, with width equal to height, counts as portrait.
		return dm.widthPixels>dm.heightPixels ? ORIENTATION_LANDSCAPE : ORIENTATION_PORTRAIT; 
	}
	
	public static int getScreenWidth(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		
		// Only when the popup is both wanted, on an XLARGE screen, and fits does this return the
		// popup box. For example, a 1920x1080 landscape tablet gives 1200, the same width
		// showAsPopup gives the window.
		if (isSize_XLARGE(c) && canShowAsPopup(dm)) 
			return getOrientation(c)==ORIENTATION_LANDSCAPE ? POPUP_HEIGHT : POPUP_WIDTH;
		else		
			return dm.widthPixels;
	}

	public static int getScreenHeight(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		
		// Mirror of getScreenWidth: in landscape the popup is 720 high, in portrait 1200.
		if (isSize_XLARGE(c) && canShowAsPopup(dm)) 
			return getOrientation(c)==ORIENTATION_LANDSCAPE? POPUP_WIDTH : POPUP_HEIGHT;
		else
			return dm.heightPixels;
	}

	public static int getVisibleScreenHeight(Context c) {
		// Built on getScreenHeight, so on a popup screen this subtracts the system status bar
		// height from the popup height, not from the display height.
		return getScreenHeight(c) - getStatusBarHeight(c);
	}	

	public static int getAbsoluteWidth(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// Returns the longer side whatever the current orientation, e.g. 1920 for a 1080x1920
		// display held either way.
		return dm.widthPixels>dm.heightPixels ? dm.widthPixels : dm.heightPixels;  
	}	

	public static int getAbsoluteHeight(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.heightPixels>dm.widthPixels ? dm.heightPixels : dm.widthPixels;  
	}	

	public static int getStatusBarHeight(Context c) {
		int result = 0;
		// Looks up the platform's own dimension resource by name; getIdentifier gives 0 when it is
		// absent, which leaves the result at 0.
		int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = c.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	
	public static int getScreenDensity(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.densityDpi;
	}
	
	public static boolean isSize_XLARGE(Context c) {
		// screenLayout packs several fields, so the size bits must be masked out before comparing
		// with a size constant.
		return (((c.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_XLARGE);		
	}
	
	public static boolean isSize_LARGE(Context c) {
		return (((c.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK)==Configuration.SCREENLAYOUT_SIZE_LARGE);		
	}
	
	public static int getScreenLayout(Context c) {
		int screenlayout_size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenlayout_size;
	}	
	
	public static String getScreenLayoutString(Context c) {
		int screenlayout_size = c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		return getScreenLayoutString(screenlayout_size);		
	}
	
	/**
	 * Takes an already-masked size value; anything other than the five known size constants falls
	 * to the default "UNDEFINED", while the platform's undefined constant gives "SIZE UNDEFINED".
	 */
	public static String getScreenLayoutString(int screenlayout_size_id_mask) {
		String s;
		switch (screenlayout_size_id_mask) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			s = "LARGE";
			break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			s = "NORMAL";
			break;
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			s = "SMALL";
			break;
		case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			s = "SIZE UNDEFINED";
			break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			s = "XLARGE";
			break;
		default:
			s = "UNDEFINED";
			break;
		}
			
		return s;
		
	}
	
	public static String getDisplayInfoString(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();

		int screenlayout_size = getScreenLayout(c);
		
		// Phone-class screens print height first and large or extra-large ones width first. For
		// example, a 720x1280 normal phone in portrait gives "1280x720px, " followed by the
		// density, the size name and the result of LogTools.getXmlDescriptor.
		String ret = !isWideDesktop(screenlayout_size) ? Integer.toString(dm.heightPixels)+"x"+Integer.toString(dm.widthPixels) :
			Integer.toString(dm.widthPixels)+"x"+Integer.toString(dm.heightPixels);
		
		ret += "px, ";
		ret += Integer.toString(dm.densityDpi)+"dpi, screen "+getScreenLayoutString(screenlayout_size)+" "+LogTools.getXmlDescriptor(c);
		
		
		return ret;
	}
	
	public static boolean isWideDesktop(int screenlayout_size) {
		// LARGE and XLARGE both count as wide; the Context overload below does the same test on
		// the current configuration.
		return (screenlayout_size == Configuration.SCREENLAYOUT_SIZE_LARGE || screenlayout_size == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	public static boolean isWideDesktop(Context c) {
		int screenlayout_size = getScreenLayout(c);
		return (screenlayout_size == Configuration.SCREENLAYOUT_SIZE_LARGE || screenlayout_size == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	public static void setScreenType(Activity context) {
		// Extra-large screens get the popup window; every other size goes to setScreenBorders.
		if (isSize_XLARGE(context)) {
			showAsPopup(context);
		} else {
			setScreenBorders(context);	
		}		
	}
	
	public static void setScreenBorders(Activity context) {
	}
	
	/**
	 * Swaps the popup box for a landscape display, then requires both sides to fit. A 1920x1080
	 * landscape display needs 1200<=1920 and 720<=1080 and passes, while a 480x800 phone fails on
	 * 720>480.
	 */
	public static boolean canShowAsPopup(DisplayMetrics dm) {
		int popup_width = POPUP_WIDTH, popup_height = POPUP_HEIGHT;
		boolean ret = true;
		
		if (dm.widthPixels>dm.heightPixels) {
			popup_width = POPUP_HEIGHT;
			popup_height = POPUP_WIDTH;
		}
		
    	ret = popup_width<=dm.widthPixels && popup_height<=dm.heightPixels;
		
		return ret;
	}
	
	public static void showAsPopup(Activity context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
    	int popup_width = POPUP_WIDTH, popup_height = POPUP_HEIGHT;
    	
    	// Picks the window size for the current orientation; canShowAsPopup repeats the same swap
    	// for its fit test.
    	if (dm.widthPixels<=dm.heightPixels) {    		
        	popup_width = POPUP_WIDTH;
        	popup_height = POPUP_HEIGHT;
    	} else {
        	popup_width = POPUP_HEIGHT;
        	popup_height = POPUP_WIDTH;    		
    	}
		
    	if (canShowAsPopup(dm)) {
			// Setting the dim flag lets dimAmount below darken whatever shows around the smaller
			// window.
			context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			
			WindowManager.LayoutParams params = context.getWindow().getAttributes();
	
			params.height = popup_height;        	
			params.width = popup_width;
            params.alpha = 1.0f;
    		params.dimAmount = 0.5f;
			
	        // The changed attributes take effect only once they are written back to the window.
	        context.getWindow().setAttributes(params);       	
		}
	}
	
	public static void allowDisplayRotation(Activity context, boolean allow_rotation) {
		// Locking keeps the orientation the Activity is in now; any orientation value other than
		// portrait locks to landscape.
		if (!allow_rotation) {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
			} else {
				context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}		
		} else {
			// Unspecified hands the choice back to the system, so the Activity rotates again.
			context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}	
	
	@SuppressLint("NewApi")
	public static boolean isDisplayOn(Context context) {
		
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// Below KITKAT_WATCH only isScreenOn exists; from that level on isInteractive is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
				return pm.isScreenOn();
			} else {
				return pm.isInteractive();
			}
	}	
	
	public static boolean HomeIsShowing(Context c) {
	    try {            
	        // First gathers the package names of every activity that answers the home intent, i.e.
	        // the installed launchers.
	        final Intent HOME_INDENT = new Intent(android.content.Intent.ACTION_MAIN);
	        HOME_INDENT.addCategory(Intent.CATEGORY_HOME);
	        ArrayList<String> LST = new ArrayList<String>();

	        List<ResolveInfo> list = c.getPackageManager().queryIntentActivities(HOME_INDENT, 0);
	        for (ResolveInfo ri : list) {
	            LST.add(ri.activityInfo.packageName);           
	        }
	        
	        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
	        List< RunningAppProcessInfo > l = am.getRunningAppProcesses();
	        // When the process list can't be read, the method assumes home is showing, as it does
	        // for any exception below.
	        if (l == null) {
	            return true;            
	        }
            
	        for (RunningAppProcessInfo ra : l) {
	            // A process's name is compared with a launcher package name; a match while that
	            // process is at foreground importance means home is on screen.
	            if (   (ra.importance) ==   (RunningAppProcessInfo.IMPORTANCE_FOREGROUND) && LST.contains(ra.processName)) {	                
	                return true;
	            }   
	        }
	    }
	    catch (Exception e) {   
	        return true;            
	    }
     
	    return false;
	}
	

}
