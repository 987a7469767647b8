/*
 * Runs as an AsyncTask that downloads a developer message and hands the parsed result to a
 * listener. onPreExecute reads the last stored message id and the app's package info, then can
 * show a horizontal progress dialog. doInBackground fetches every given URL into one string and
 * moves the shared progressCnt toward progressMax. onPostExecute splits that string into id,
 * version code, title and text. Depending on the version and whether the id is new, it reports an
 * error or a download to the listener, and without a dialog it stores a new message in preferences
 * and a file.
 */
package mxb.projects.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.pref.MyPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches a developer message whose fields are separated by "&sect;": message id, version code,
 * title, then message text.
 */
public class DownloadDevMessageTask extends AsyncTask<String, Void, String> {
    private static final String tag = "DownloadDevMessageTask";
    
    ProgressDialog progressDialog;
    /**
     * Progress counter shown on the dialog; onPreExecute sets it to 7, each fetched URL adds one,
     * and it is set to progressMax when fetching ends.
     */
    int progressCnt = 6;
    int progressMax = 10;
    private boolean showProgressDialog = true;
    private Context context = null;
    /**
     * Id of the downloaded message; "0" means there is no message to store.
     */
    private String httpMessageId = "0";
    String lastMessageId = null;
    /**
     * Static, so all instances share it; each onPreExecute overwrites it, and it is null when the
     * app's own package can't be found.
     */
    private static PackageInfo packageInfo;

    private MyPreferences Pref = null;
    
    // Interface
    OnDownloadDevMessageListener mListener;
    
    public DownloadDevMessageTask(Context c, boolean show_progressDialog) {
    	context = c;
    	showProgressDialog = show_progressDialog;
    	Pref = new MyPreferences(context);
    }
    
    public void setDownloadDevMessageListener(OnDownloadDevMessageListener eventListener) {
        mListener = eventListener;
    }    

    @Override
    protected String doInBackground(String... urls) {
        String response = "";
        
        // Bodies from all URLs are joined into one string with line breaks dropped. A failing URL
        // is logged and skipped, so the result can be empty, which onPostExecute treats as an
        // error.
        for (String url : urls) {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            try {
                HttpResponse execute = client.execute(httpGet);
                InputStream content = execute.getEntity().getContent();

                BufferedReader buffer = new BufferedReader(
                        new InputStreamReader(content));
                String s = "";
                while ((s = buffer.readLine()) != null) {
                    response += s;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each request gets its own client, and shutting down its connection manager here
                // frees the connection whether or not the read succeeded.
                client.getConnectionManager().shutdown();
            }
        	progressCnt++;
    		// Progress is published only with a dialog, because onProgressUpdate writes to
    		// progressDialog without a null check.
    		if (showProgressDialog) publishProgress();        	
        }
        
        progressCnt = progressMax;
		if (showProgressDialog) publishProgress();        	
        
        return response;
    }
    
    @Override
    protected void onPreExecute() {
    	progressCnt = 7;
    	
    	// Taken on the UI thread before the download, so onPostExecute compares the new id against
    	// the id stored from the earlier run.
    	lastMessageId = Pref.getLastHttpMessageId();
    	
    	try {
			PackageManager manager = context.getPackageManager();
			packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
    	
    	if (showProgressDialog) {    	
	    	progressDialog = new ProgressDialog(context);
	    	
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	progressDialog.setMessage(context.getResources().getString(R.string.dev_message_wait));
	    	progressDialog.setTitle(context.getResources().getString(R.string.dev_message_title));
	    	progressDialog.setIndeterminate(false);
	    	progressDialog.setCancelable(true);
	    	progressDialog.setMax(progressMax);
	    	progressDialog.setProgress(progressCnt);
	
	    	progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            @Override
	            public void onCancel(DialogInterface arg0) {
	            		// Cancelling the dialog pushes progressCnt past progressMax and tells the
	            		// listener.
	            		cancelWork();
	            }
	    	    });
	    	
	    	try {
	    		progressDialog.show();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}
    }

    @Override
    protected void onPostExecute(String result) {    
    	if (showProgressDialog) { 		
	    	try {
	    		progressDialog.dismiss();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
    	}

    	int version;
    	String title, message;
    	boolean newVersionAvailable = false;
    	
    	if (result==null) {
            if (mListener != null)
            		mListener.onError();    	    		
    	} else if (result.length()<3 || ! result.contains("&sect;")) {
            if (mListener != null)
            		mListener.onError();    		
    	} else {
    		String[] parts = result.split("&sect;");
    		httpMessageId = parts[0];
    		
    		try {
    			// A non-numeric version becomes 0, which skips the version check below.
    			version = Integer.parseInt(parts[1]);
    		} catch (NumberFormatException e) {
    			version = 0;
    			e.printStackTrace();
    		}

    		// Example: "17&sect;45&sect;Title&sect;Text" with an installed versionCode of 44 gives
    		// version 45, so newVersionAvailable is true; with versionCode 45 neither branch
    		// fires.
    		if (version>0 && packageInfo!=null) {
        		// A message for an older version code is dropped; the listener still hears of it, so the caller goes on.
        		if (version<packageInfo.versionCode) { if (mListener != null) mListener.onError(); return; }
        		if (version>packageInfo.versionCode)
        			newVersionAvailable = true;
    		}
    		
    		title = parts[2];
    		message = parts[3];
    		
    		// Only a nonzero id that differs from the stored one counts as new; otherwise the
    		// listener gets the same fields with the new flag false.
    		if (!httpMessageId.equals("0") && ! httpMessageId.equals(lastMessageId)) {
    			if (!showProgressDialog) {
    				// Without a progress dialog the message is stored right away
    				saveDevMessage(httpMessageId, title, message);
    			}
    			
    			// Interface 
                if (mListener != null)
		            	mListener.onDownloaded(newVersionAvailable, true, lastMessageId, title, message);    			
    		} else {
    			// Interface 
                if (mListener != null)
    	            	mListener.onDownloaded(newVersionAvailable, false, lastMessageId, title, message);    			
    		}
    	}
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        progressDialog.setProgress(progressCnt);
    }
    
    private void cancelWork() {
    	progressCnt = 1000;
        // Interface 
        if (mListener != null)
        		mListener.onCancel();    		
    	
    }
    
	private void saveDevMessage(String message_id, String title, String message) {
		// Storing the id marks this message as seen, so a later download with the same id is
		// reported as not new.
		Pref.setLastHttpMessageId(message_id);
		Pref.setSettingDevMessageNewMessage("1");
		// The file holds the title, a line break, then the message text.
		FileTools.writeToFile("MxbRoot/WSAgenda/.logs/dev_msgs.txt", title+"\n"+message, false);
	}
	
}
