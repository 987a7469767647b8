/*
 * Static, stateless helpers for unit, colour, number and text conversion. They turn byte counts
 * into kilobyte text, hex strings and packed ints into RGB triples and back, pad integers, scale
 * dp and pixels by the display density, URL-encode text and escape HTML. A few build on others:
 * rgb2Hex packs through getIntFromColor, parseForParameter delegates to parseForQuerystring, and
 * parseForEscape rewrites parseForHtml's output.
 */
package mxb.projects.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;

public class ConversionTools {
	
	public static final int KiloBytes = 1024;
	/**
	 * 1024 * 1024.
	 */
	public static final int MegaBytes = 1048576;
	
	public static String bytesToKBytesString(long val) {
		
		// Integer division truncates, so 1536 bytes gives 1 KB; the number is grouped according to
		// the default locale.
		long ret = val/ConversionTools.KiloBytes;
		return NumberFormat.getIntegerInstance().format(ret).toString() + " KB";
	}
	
	public static int[] hex2Rgb(String colorStr) {
		int R;
		int G;
		int B; 
		int[] result = new int[3];
		// Strings shorter than six characters yield black; otherwise only the last six characters
		// are parsed, so a leading # or alpha pair is ignored. Example: #FF8000 gives 255, 128, 0.
		// Non-hex characters throw NumberFormatException.
		if (colorStr.length()<6){
			R = G = B = 0;
		} else {
			long longColor = Long.parseLong(colorStr.substring((colorStr.length() - 6), (colorStr.length()) ), 16);
			R = (int)((longColor>>16)&0xFF);
			G = (int)((longColor>>8)&0xFF);
			B = (int)((longColor>>0)&0xFF);
		}
		result[0] = R;
		result[1] = G;
		result[2] = B;
		// result [0] => R, result [1] => G, result [2] => B
		return result;
	}
	
	public static int[] hex2Rgb(int color) {
		// Takes R, G and B from bits 16-23, 8-15 and 0-7; any alpha byte is dropped.
		int color_r = (color >> 16) & 0xFF;
        int color_g = (color >> 8) & 0xFF;
        int color_b = (color >> 0) & 0xFF;

        int [] result = new int[3];
		result[0] = color_r;
		result[1] = color_g;
		result[2] = color_b;

		return result;
	}
	
	public static String rgb2Hex(int R, int G, int B) {
		// The packed value always has alpha FF, so (255, 128, 0) gives #FFFF8000.
		int aRGB = getIntFromColor(R, G, B);
		// %X hex
		return String.format("#%X", aRGB);
	}
	
	/**
	 * Prints the int as unsigned hex without zero padding, so 0x0000FF gives #FF.
	 */
	public static String rgb2Hex(int color) {
		// %X hex
		return String.format("#%X", color);
	}
	
	public static int getIntFromColor(int Red, int Green, int Blue){
	    Red = (Red << 16) & 0x00FF0000; //Shift red 16-bits and mask out other stuff
	    Green = (Green << 8) & 0x0000FF00; //Shift Green 8-bits and mask out other stuff
	    Blue = Blue & 0x000000FF; //Mask out anything not blue.

	    // With the alpha bit set the int is negative; inputs above 255 lose their high bits, so a
	    // component of 256 becomes 0.
	    return 0xFF000000 | Red | Green | Blue; //0xFF000000 for 100% Alpha. Bitwise OR everything together.
	}
	
	public static int getIntFromString(String stringa) {
		int ret;
		try {
			ret=Integer.parseInt(stringa);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}
	
	public static String getStringFromInt(int num, String filler, int fill_len) {
		String ret;
			
		if ( (filler==null) || (fill_len<=0) ) {
			ret = Integer.toString(num);
		} else {
			ret = Integer.toString(num);
			
			// Prepends filler once per missing character, so (7, "0", 3) gives 007; a filler
			// longer than one character makes the result longer than fill_len, and numbers already
			// long enough stay unchanged.
			if (ret.length()<fill_len) {
				for (int i=ret.length(); i<fill_len; i++) {
					ret = filler + ret;
				}
			}
		}
		
		return ret;
	}
	
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale factor: at 480 dpi, 10 dp gives 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}
	
	public static float convertPixelsToDp(float px, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	
	public static float convertDpToPixel_byDensity(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp / metrics.density * (metrics.densityDpi / 160f);
		return px;
	}
	
	public static String parseForParameter(String param_string) {
		return parseForQuerystring(param_string);
	}
	
	public static String parseForQuerystring(String urlStr) {
		String ret = urlStr;
		try {
			// Form-style URL encoding in UTF-8, where spaces become +; on failure the input is
			// returned unchanged.
			ret = URLEncoder.encode(ret,"utf-8");
		} catch (UnsupportedEncodingException e) {
			ret = urlStr;
			e.printStackTrace();
		}
		return ret;
	}
	
	/* sostituisce <br> con newLine all'interno daell'html
	 * 
	 */
	public static String parseForTextView(String stringa) {
		String ret = stringa;
		
		// Matches only the exact lowercase <br>, replacing it with the platform line separator.
		ret = ret.replace("<br>", System.getProperty("line.separator"));
		
		return ret;
	}
	
	/* fornisce riferimenti html
	 * 
	 */
	public static String parseForHtml(String stringa, boolean convert_tags) {
		String ret = stringa;
		
		// Replaces only the listed accented vowels and the euro sign; ampersands already in the
		// text are left as they are.
		ret = ret.replace("è", "&egrave;");
		ret = ret.replace("é", "&eacute;");
		ret = ret.replace("È", "&Egrave;");
		ret = ret.replace("É", "&Eacute;");
		ret = ret.replace("à", "&agrave;");
		ret = ret.replace("á", "&aacute;");
		ret = ret.replace("ì", "&igrave;");
		ret = ret.replace("í", "&iacute;");
		ret = ret.replace("ò", "&ograve;");
		ret = ret.replace("ó", "&oacute;");
		ret = ret.replace("ù", "&ugrave;");
		ret = ret.replace("ú", "&uacute;");
		
		ret = ret.replace("€", "&euro;");	// &#8364
		
		if (convert_tags) {
			// Angle brackets are escaped after the accents, and the entities inserted above
			// contain neither character, so this order does not change the result.
			ret = ret.replace("<", "&lt;");
			ret = ret.replace(">", "&gt;");
		}
		
		return ret;
	}
	
	/* fornisce riferimenti dec html
	 * 
	 */
	public static String parseForEscape(String stringa, boolean convert_tags) {
		String ret = ConversionTools.parseForHtml(stringa, convert_tags);
		
		// Runs on parseForHtml's output, so named entities already present in the input, such as
		// &egrave;, also become numeric ones.
		ret = ret.replace("&egrave;", "&#232;");
		ret = ret.replace("&eacute;", "&#233;");
		ret = ret.replace("&Egrave;", "&#200;");
		ret = ret.replace("&Eacute;", "&#201;");
		ret = ret.replace("&agrave;", "&#224;");
		ret = ret.replace("&aacute;", "&#225;");
		ret = ret.replace("&igrave;", "&#236;");
		ret = ret.replace("&iacute;", "&#237;");
		ret = ret.replace("&ograve;", "&#242;");
		ret = ret.replace("&oacute;", "&#243;");
		ret = ret.replace("&ugrave;", "&#249;");
		ret = ret.replace("&uacute;", "&#250;");
		
		ret = ret.replace("&euro;", "&#8364;");
		
		if (convert_tags) {
			// &lt; and &gt; are rewritten only when convert_tags is set, even when they came from
			// the input.
			ret = ret.replace("&lt;", "&#60;");
			ret = ret.replace("&gt;", "&#62;");
		}
		
		return ret;
	}

	public static long getMinor(long num1_base, long num2) {
		long ret = num1_base;
		
		// Treats 0 in num1_base as unset and ignores num2 unless it is positive: (0, 5) gives 5,
		// (8, 5) gives 5, (3, 5) gives 3, (3, -1) gives 3.
		if (num2>0 && (num1_base==0 || num2<num1_base)) {
			ret = num2;
		}
	
		return ret;
	}

	public static String bundle2string(Bundle bundle) {
	    if (bundle == null) {
	        return null;
	    }
	    // Produces Bundle{ key => value; ... }Bundle in keySet order; an empty bundle gives
	    // Bundle{ }Bundle.
	    String ret = "Bundle{";
	    for (String key : bundle.keySet()) {
	    	ret += " " + key + " => " + bundle.get(key) + ";";
	    }
	    ret += " }Bundle";
	    return ret;
	}
}
