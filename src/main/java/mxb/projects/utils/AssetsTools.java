/*
 * Helpers for loading images from the APK assets and for choosing which density-named asset
 * subfolder ("hdpi", "xhdpi" or "xxhdpi") to load them from. getAssetsImageFolder maps the screen
 * density and layout class reported by DisplayTools to a folder name. checkAssetsCompatibility
 * turns a folder name into an error code, and correctAssetsImageFolder turns that code back into a
 * lower-density fallback folder. getBitmapFromAsset takes a full asset path and does no folder
 * selection itself.
 */
package mxb.projects.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetsTools {

    
    /**
     *  Different error code for assets management
     */
    public static final int ERRORCODE_NOT_FOR_XXHDPI = 1;
    public static final int ERRORCODE_NOT_FOR_XHDPI = 2;
    public static final int ERRORCODE_NOT_FOR_HDPI = 3;
    public static final int ERRORCODE_NOT_COMPATIBILE = 100;
    
    
    /**
     *  Different assets folders on actual screen
     */
    public static final String ASSETS_FOLDER_DENSITY_TV = "xxhdpi";
    /**
     * Low, medium and high densities all share the hdpi folder, and xxxhigh reuses xxhdpi, so
     * these constants name only three distinct folders.
     */
    public static final String ASSETS_FOLDER_DENSITY_LOW = "hdpi";
    public static final String ASSETS_FOLDER_DENSITY_MEDIUM = "hdpi";
    public static final String ASSETS_FOLDER_DENSITY_HIGH = "hdpi";
    public static final String ASSETS_FOLDER_DENSITY_XHIGH = "xhdpi";
    public static final String ASSETS_FOLDER_DENSITY_XXHIGH = "xxhdpi";
    public static final String ASSETS_FOLDER_DENSITY_XXXHIGH = "xxhdpi";
    
    
    
    /**
     * Return bitmap from path (doesn't take care of the folder).
     */
    public static Bitmap getBitmapFromAsset(Context ctx, String path, boolean optimize) {
        
        Bitmap bitmap=null;
        
        AssetManager assetManager = ctx.getAssets();
        InputStream istr=null;
        try {
            // A missing or unreadable asset is logged and yields null instead of an exception.
            istr=assetManager.open(path);
        }catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
        
        if(optimize==true) {
            BitmapFactory.Options options;
            options = new BitmapFactory.Options(); //for optimize
            // inScaled false keeps the stored pixel size instead of scaling the image to the
            // screen density.
            options.inScaled = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            
            // The last four characters are taken as the extension, so path must be at least four
            // characters long when optimize is true. "bg.JPG" gives ".jpg" and decodes as RGB_565
            // (two bytes per pixel, no alpha), while ".jpeg" or ".png" keep the default config.
            String fileExt = path.substring(path.length()-4).toLowerCase();
            if(fileExt.equals(".jpg")) {
                options.inPreferredConfig = Bitmap.Config.RGB_565;//for optimize
            }
                
            // decodeStream returns null if the data cannot be decoded; the stream is still closed
            // below.
            bitmap = BitmapFactory.decodeStream(istr, null, options);
            
        }else {
            
            bitmap = BitmapFactory.decodeStream(istr);  
        }
        

        
        try {
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return bitmap;
    }
    

    /**
     * Layout classes 3 and 4 are checked against their own density table first, and any density
     * they do not list falls through to the common switch. For example, layout 3 at 213 gives
     * xhdpi, layout 4 at 213 gives xxhdpi, and an ordinary layout at 213 also gives xxhdpi through
     * the TV case.
     */
    public static String getAssetsImageFolder(Activity act, Context ctx) {
        
        int screen_density = DisplayTools.getScreenDensity(ctx);
        int screen_layout = DisplayTools.getScreenLayout(act);
        
        String assets_folder="";
        
        //TvandSmartTv check
        if(screen_layout==3) { //isTV                
            if(screen_density==213) {
                return ASSETS_FOLDER_DENSITY_XHIGH;
            }else if(screen_density==240){
                return ASSETS_FOLDER_DENSITY_XXHIGH;
            }else if(screen_density==320) {
                return ASSETS_FOLDER_DENSITY_XXHIGH;
            }
        }else if(screen_layout==4) { //isSmartTV
            if(screen_density==213) {
                return ASSETS_FOLDER_DENSITY_XXHIGH;
            }else if(screen_density==240){
                return ASSETS_FOLDER_DENSITY_XXHIGH;
            }else if(screen_density==320) {
                return ASSETS_FOLDER_DENSITY_XXHIGH;
            }
        }
            

        //for common
        switch(screen_density) {
            case 120: //low
                assets_folder = ASSETS_FOLDER_DENSITY_LOW;
                break;
            case 160: //medium
                assets_folder =ASSETS_FOLDER_DENSITY_MEDIUM;
                break;
            case 213: //tv
                assets_folder = ASSETS_FOLDER_DENSITY_TV;
                break;
            case 240: //high
                assets_folder = ASSETS_FOLDER_DENSITY_HIGH;
                break;
            case 320: //xhigh
                assets_folder = ASSETS_FOLDER_DENSITY_XHIGH;
                break;
            case 480: //xxhigh
                assets_folder = ASSETS_FOLDER_DENSITY_XXHIGH;
                break;
            case 640: //xxxhigh
                assets_folder = ASSETS_FOLDER_DENSITY_XXXHIGH;
                break;
            default:
                assets_folder = ASSETS_FOLDER_DENSITY_LOW;
        }
        
        return assets_folder;
    }

    

    
    /**
     * The checks run in sequence on a shifting name, so they cascade. "xxhdpi" first sets 1 and
     * moves to "xhdpi", which then sets 2, so the result is 2. "xhdpi" also gives 2, and "hdpi" or
     * any other name gives 0.
     */
    public static int checkAssetsCompatibility(String fold) {
        
        String assetfold;
        int error=0;
        
        assetfold=fold;
        
        //try xxhdpi
        if(assetfold.equals("xxhdpi")) { //error
            error=ERRORCODE_NOT_FOR_XXHDPI;
            assetfold="xhdpi";
        }
        
        //try xhdpi
        if(assetfold.equals("xhdpi")) { //error
            error=ERRORCODE_NOT_FOR_XHDPI;
            assetfold="hdpi";
        }
        
        //try hdpi
        if(assetfold.equals("hdpi")) {
        }
        
        return error;
    }
    
    
    
    
    /**
     * Maps an error code to the next lower folder; code 0 or any unknown code returns fold
     * unchanged. Fed the output of checkAssetsCompatibility, "xxhdpi" and "xhdpi" both end up as
     * "hdpi".
     */
    public static String correctAssetsImageFolder(String fold, int errorcode) {
        
        String assetfold;
        assetfold=fold;
        
        if(errorcode==ERRORCODE_NOT_FOR_XXHDPI) {
            assetfold="xhdpi";
        }else if (errorcode==ERRORCODE_NOT_FOR_XHDPI) {
            assetfold="hdpi";
        }else if (errorcode==ERRORCODE_NOT_COMPATIBILE) {
            assetfold="hdpi";
        }
        
        return assetfold;
    }
    
    
}
