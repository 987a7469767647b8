/*
 * Registers the device with a remote server on a background thread by sending a GET to each URL
 * given to execute, with package name, device id, Android version, model and app version appended
 * as query parameters, and joining the response lines into one string. Before the work starts, a
 * cancelable horizontal progress dialog is shown on the activity. Once the work is done, the
 * dialog is dismissed unless the activity is finishing. The reply text is then mapped to a numeric
 * code by looking for marker strings, and that code goes to the listener together with the task
 * id.
 */
package mxb.projects.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class TrialLicenseHttpTask extends AsyncTask<String, Void, String> {
	final static public String URL="http://www.license-server.example/mobile/android/registerDevice.asp"; 
	final static private String tag="TrialLicenseHttpTask";
	private OnTrialLicenseTaskListener listener;
	Context context;
	Activity activity;
	/**
	 * Value shown by onProgressUpdate; cancelWork sets it to progressCancel.
	 */
	int progressCnt=0;
	int task_id=0;
	/**
	 * Used as the progress bar maximum; onPreExecute sets it to 1 before the dialog is built.
	 */
	int numero_righe_totali = 100;
    ProgressDialog progressDialog=null;
    final static private int progressCancel=10000;
    /**
     * Filled by setParam and emptied by resetParams.
     */
    List<NameValuePair> pairs ;

	public TrialLicenseHttpTask(Activity activity, Context context, int task_id, OnTrialLicenseTaskListener listener) {
		this.task_id=task_id;
		this.context=context;
		this.activity=activity;
		this.listener=listener;
		pairs=new ArrayList<NameValuePair>();
	}

	public void setParam(String name, String value) {
		pairs.add(new BasicNameValuePair(name, value));
	}

	public void resetParams() {
		pairs.clear();
	}

	protected String doInBackground(String... urls) {
		// the responses of all requested urls are concatenated
		String ret = "";
		for (String url_select : urls) {
			try {
				AppInfo appInfo=new AppInfo(context, true);
				// Model and app version go through HttpTaskTools.parseForParameter; package name,
				// device id and Android version are appended as they are.
				String url = url_select
					+ "?p=" + appInfo.packageName
					+ "&i=" + appInfo.deviceId
					+ "&a=" + appInfo.androidVersion
					+ "&m=" + HttpTaskTools.parseForParameter(appInfo.deviceModel)
					+ "&v=" + HttpTaskTools.parseForParameter(appInfo.appVersion);
				Log.i(tag,"\n\ndoInBackground ::: httpUrl="+url);
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				try {
					HttpResponse response = httpClient.execute(httpGet);
					InputStream is = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					String recv;
					// readLine drops line breaks, so a multi-line reply arrives as one joined
					// string.
					while ((recv = reader.readLine()) != null)
						ret += recv;
				} catch (Exception e) {
					e.printStackTrace();
					// On failure ret becomes null; with a single URL that null reaches
					// onPostExecute and is reported as -2.
					ret=null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret=null;
			}
		}
		return ret;
	}

	protected void onPreExecute() {
        numero_righe_totali = 1;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("Connecting to license server");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        // With a maximum of 1, the bar shows either empty or full.
        progressDialog.setMax(numero_righe_totali);
        progressDialog.setProgress(0);
        // Cancelling the dialog reports result 0 to the listener at once, through cancelWork.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            	cancelWork();
            }
        });
        progressDialog.show();
	}

	protected void onProgressUpdate(Void... values) {
		progressDialog.setProgress(progressCnt);
	}

	private void cancelWork() {
		progressCnt=progressCancel;
		onTaskResult(task_id,0,null);
	}

    protected void onPostExecute(String result) {
        // Once the activity is finishing, nothing is dismissed and the listener gets no result.
        if (!activity.isFinishing()) {
            try {
    			// A failed dismiss is only logged, so the result is still reported.
    			progressDialog.dismiss();
            } catch (Exception e) {
            	e.printStackTrace();
            }

            // Checks run in this order and the first match wins: null gives -2, fewer than 3
            // characters gives -1, then the markers are tested; a reply containing both
            // !wrong_user! and !no_data! yields -7. Only -10, -5 and success (1) pass the text on.
            if (result==null) {
                onTaskResult(task_id,-2,null);
            } else if (result.length()<3) {
                onTaskResult(task_id,-1,null);
            } else if (result.contains("!wrong_user!")) {
                onTaskResult(task_id,-7,null);
            } else if (result.contains("!wrong_password!")) {
                onTaskResult(task_id,-8,null);
            } else if (result.contains("!user_exists!")) {
                onTaskResult(task_id,-9,null);
            } else if (result.contains("!unknown_error!")) {
                onTaskResult(task_id,-10,result);
            } else if (result.contains("!no_data!")) {
                onTaskResult(task_id,-5,result);
            } else {
            	onTaskResult(task_id,1,result);
            }
        }
    }

	/**
	 * Every outcome, including cancellation, reaches the listener with the task id given to the
	 * constructor.
	 */
	private void onTaskResult(int task_id, int result, String text_result) {
		listener.onTaskCompleted(task_id, result, text_result);
	}
}
