/*
 * Lists the apps that can open a web address, shows their names in a single-choice dialog, and
 * opens the stored page URI in the app picked. The constructor queries the package manager once
 * and builds the label array from the result, so items and BrowserInfos share indices. The
 * dialog's item listener stores the tapped index in selected_id. The OK button then calls
 * openLocalPageInBrowser, which uses that index to build an explicit HTML view intent for the
 * chosen activity.
 */
package mxb.projects.utils.openBrowser;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

import mxb.projects.utils.FileTools;
import mxb.projects.wsagenda.R;

public class BrowserChooser {
	private final Context context;
	/**
	 * Serves only as the query in createBrowsersList and is never started; its address just makes
	 * the query match apps that handle http view requests.
	 */
	static final Intent BROWSER_INTENT = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com"));
	final CharSequence[] items;
	List<ResolveInfo> BrowserInfos;
	final Uri uri;
	/**
	 * Index into both items and BrowserInfos. It starts at 0 to match the dialog's preselected
	 * item, so pressing OK without a tap opens the first app.
	 */
	private int selected_id = 0;
	
	public BrowserChooser(Context context, Uri pageUri) {
        this.context = context;
        uri = pageUri;
        // The list is built once here, so an app installed later appears only in a new chooser.
        items = createBrowsersList();
        
        
    }
	
	public void show(){
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_info).setTitle("Browsers")
		.setPositiveButton( context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {openLocalPageInBrowser();} })
		.setNegativeButton( context.getResources().getString(R.string.cancel), null)
		.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {selected_id = item;}
		})
		.show();
	}
	
	
	private CharSequence[] createBrowsersList(){
		CharSequence[] list;
		PackageManager pm = context.getPackageManager();
		BrowserInfos = pm.queryIntentActivities(BROWSER_INTENT, 0);
		
		if (BrowserInfos == null) list = null;
		else {
		    list = new CharSequence[BrowserInfos.size()];
		    // Keeps the query order, so list[i] is the label of BrowserInfos.get(i).
		    for (int i=0; i<BrowserInfos.size(); i++) list[i] = BrowserInfos.get(i).loadLabel(pm);
		}
		return list;
	}
	
	public static Uri formatUriForBrowser(String path_or_url){
    	return path_or_url.startsWith("http") ? Uri.parse(path_or_url) : Uri.parse("file://" + FileTools.getAbsolutePath(path_or_url));
    }

	
	public void openLocalPageInBrowser(){
		// Does nothing when the query found no app or returned null.
		if (items == null || items.length == 0) return;
		
		try{
        	ActivityInfo activity=BrowserInfos.get(selected_id).activityInfo;
            ComponentName name=new ComponentName(activity.applicationInfo.packageName, activity.name);
                
            Intent myWebLink = new Intent(Intent.ACTION_VIEW);
            myWebLink.setDataAndType(uri, "text/html");
            myWebLink.setComponent(name);
            myWebLink.addCategory(Intent.CATEGORY_BROWSABLE);
            context.startActivity(myWebLink);
        }catch (Exception e){
        	e.printStackTrace();
        	Toast.makeText(context, context.getResources().getString(R.string.browser_open_error), Toast.LENGTH_LONG).show();
        }
	}
	
}
