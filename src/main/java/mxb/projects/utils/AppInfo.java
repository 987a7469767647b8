/*
 * Collects a snapshot of device and app details when constructed: an optional device identifier, a
 * layout descriptor from LogTools, the package's version name and code, the model with the
 * manufacturer in front, and the SDK level. All of these are exposed as public fields, along with
 * a ready-made multi-line description. When the telephony service yields no identifier, the static
 * getUniqueID supplies a random UUID that is saved in shared preferences and cached in a static
 * field, so every instance in the process, and later launches, see the same value.
 */
package mxb.projects.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class AppInfo {
    
    public String deviceModel=null;
    public String appVersion=null;
    public String versionName=null;
    public String versionCode=null;
    public String descriptionString=null;
    public String deviceId=null;
    public String packageName=null;
    public String xmlLayout=null;
    public int androidVersion=0;
    
    private final Context context;


    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * Process-wide cache of the generated identifier; once it is set, getUniqueID returns it
     * without reading preferences again.
     */
    private static String uniqueID = null;
    
 
    public AppInfo(Context context, boolean getDeviceId){
        this.context = context;
        
        if(getDeviceId==true){
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)){
                // fall back to a generated id stored in the preferences
                deviceId = AppInfo.getUniqueID(context);
            }
            
        }
        
        xmlLayout = LogTools.getXmlDescriptor(context);
        
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
                    
        try {
            // Flags 0 asks for no extra package data; if the lookup fails, both version strings
            // become empty and appVersion reads " ()".
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName=packageInfo.versionName;
            versionCode=Integer.toString(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionName="";
            versionCode="";
        }

        //Get device model
        String device_model = Build.MODEL;
        // Avoids doubling the brand: manufacturer "Maker" with model "Maker X1" stays "Maker X1",
        // while model "X1" becomes "Maker X1".
        if(!device_model.startsWith(Build.MANUFACTURER)){
            device_model=Build.MANUFACTURER+" "+device_model;
        }

        this.androidVersion=Build.VERSION.SDK_INT;
        this.deviceModel=device_model;
        this.appVersion=versionName+" ("+versionCode+")";
        this.packageName=context.getPackageName();
        
        // The trailing blank line lets callers append further text directly after the three
        // labelled lines.
        this.descriptionString = "Model: "+device_model
                                            +"\nAndroid version: "+Build.VERSION.SDK_INT
                                            +"\nApp version: "+versionName+" ("+versionCode+")"
                                            +"\n\n";
        
    }
    

    
    /**
     * Synchronized so that two threads calling it first cannot each generate and store a different
     * UUID. The value is resolved from the static cache first, then from the preferences file
     * named PREF_UNIQUE_ID under the same key, then from a fresh random UUID.
     */
    public synchronized static String getUniqueID(Context context) {
        
        if (uniqueID == null) {
    
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
    
            if (uniqueID == null) {
                
                uniqueID = UUID.randomUUID().toString();
                
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                // commit writes synchronously, so the identifier is on disk before it is returned.
                editor.commit();
                
            }
        }
        
        return uniqueID;
    }
}
