/*
 * A dialog-style screen that takes an uncaught-error message passed in its intent, writes it to an
 * error file named for the current day, and lets the user send it with a reply email to a
 * bug-report web address. onCreate restores the message and the email from saved state after a
 * restart, or else from the intent extra and stored preferences; onSaveInstanceState saves both.
 * Pressing OK starts PostDataTask. Its background step calls postData to send an HTTP form POST,
 * and its result step either closes the screen on the reply ok or shows an error status and
 * relabels OK as retry. Cancel just finishes the activity.
 */
package mxb.projects.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.R;
import mxb.projects.wsagenda.pref.MyPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SendLog  extends Activity implements OnClickListener  {

		  private static final String tag = "SendLog";
		  
		  EditText				emailEt;
		  
		  /**
		   * Stays null when neither saved state nor the intent carries a message; it is then
		   * written and posted as the text null.
		   */
		  private String message = null;
		  private String fullName = "-";
		  
		  Context context = this;
		  
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				// custom title: requestwindowfeature *before* setcontent !!!
			 	requestWindowFeature(Window.FEATURE_NO_TITLE);	
			 	
			 	Functions.callIfSupported_setFinishOnTouchOutside(SendLog.this, false);

			 	setContentView(R.layout.send_log);

				// Filled from saved state or preferences below; postData reads it when sending.
				emailEt = (EditText) findViewById(R.id.error_report_emailEt);
				
				// mantiene email e messaggio in caso di cambio orientamento dello schermo
				if (savedInstanceState != null) {

					// These keys match the ones written in onSaveInstanceState.
					String email = savedInstanceState.getString("email");
					if (!TextUtils.isEmpty(email))
						emailEt.setText(email);

					message = savedInstanceState.getString("message");
				}
				else {
					// The extra's key is "message" followed by the package name.
					if (getIntent().hasExtra("message" + getPackageName())) {
						Bundle bundle = getIntent().getExtras();
						message = bundle.getString("message" + getPackageName());
					}
					// Preferences hold the last non-empty email that postData sent with.
					String email = MyPreferences.getSettingSendLogEmail(context);
					if (!TextUtils.isEmpty(email)) {
						emailEt.setText(email);
					}
				}		
								
				Button sendEmailBtn = (Button) findViewById(R.id.button_ok);
				sendEmailBtn.setOnClickListener(SendLog.this);

				Button cancelBtn = (Button) findViewById(R.id.button_cancel);
				cancelBtn.setOnClickListener(SendLog.this);

				// Hidden until a send fails.
				TextView statusTv = (TextView) findViewById(R.id.error_report_statusTv);
				statusTv.setVisibility(View.GONE);

				
				// Runs on each creation, including a restart after rotation, so the message is
				// written again each time.
				FileTools.writeToFile("MxbRoot/WSAgenda/error_" + DateTimeTools.getCurrentDate("yyyyMMdd") + ".txt", message, false);
			}
			
			
			@Override
			protected void onSaveInstanceState(Bundle outState) {
				super.onSaveInstanceState(outState);
				outState.putString("email", emailEt.getText().toString());
				outState.putString("message", message);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.button_ok :
						// OK posts only to the bug report; the email branch is not used here.
						sendLogFile(true, false);
						break;
					case R.id.button_cancel :
						go_back();
						break;
					default: break;
				}
			}
		  
			/**
			 * Invio il log degli errori al bug report e/o apro un'email con il file di log come allegato
			 */
			private void sendLogFile(boolean send_through_bugReport, boolean send_through_email) {
				// The task runs asynchronously, so this method returns before the post finishes
				// and the outcome arrives in PostDataTask.onPostExecute.
				if (send_through_bugReport) {
					try {
						PostDataTask task = new PostDataTask();
						task.execute("");
					} 
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if (send_through_email) {
					if (fullName != null) {// fullName != null ==> ho il file di log ==> tento lo stream via email
						PackageManager manager = getPackageManager();
						String versionName = "";
						try {
							PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
							versionName = info.versionName;
						} catch (NameNotFoundException e) {}		
						
						// Builds a share intent with the app's address, the title plus version as
						// subject, and the file as attachment.
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					    intent.setType("plain/text");
					    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.gen_app_email)});
					    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.gen_app_title) + " " + versionName);
					    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fullName));
					    intent.putExtra(android.content.Intent.EXTRA_TEXT, "Log file attached.");
					    startActivity(intent);
					} 
				}
			    return;
			}
			
		
			/**
			 * If the package lookup fails, versionName stays empty and versionCode stays null,
			 * which is appended as the text null.
			 */
			private String getAppInfo(Context c) {
				String versionCode = null;
				PackageManager manager = c.getPackageManager();
				String versionName = "";
				try {
					PackageInfo info = manager.getPackageInfo(c.getPackageName(), 0);
					versionName = info.versionName;
					versionCode = String.valueOf(info.versionCode);
				} catch (NameNotFoundException e) {}			
				
				String model =  Build.MODEL;
				// Adds the manufacturer only when the model does not already start with it. For
				// example, manufacturer "Acme" and model "X1" give "Acme X1".
				if (!model.startsWith(Build.MANUFACTURER)) {
					model = Build.MANUFACTURER + " " + model;
				}
				StringBuilder builder = new StringBuilder();
				builder.append("Model: ").append(model).append("\n");
				builder.append("Android version: ").append(Build.VERSION.SDK_INT).append("\n");
				builder.append("Device: ").append(Build.DEVICE).append("\n");
				builder.append("App version: ").append(versionName);
				builder.append(" (").append(versionCode).append(")\n\n");
				return builder.toString();
			}
			
			
			/**
			 * Runs on the task's background thread. It returns the reply body, or null on a
			 * protocol or I/O error.
			 */
			public String postData(String message) {
				PackageManager manager = getPackageManager();
				String versionName = "";
				try {
					PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
					versionName = info.versionName;
				} catch (NameNotFoundException e) {}		
				
				String email;
				
				// A typed email is used and remembered for next time; otherwise the app's own
				// address is sent.
				if (!TextUtils.isEmpty(emailEt.getText().toString())) {
					email = emailEt.getText().toString();
					
					MyPreferences.setSettingSendLogEmail(context, email);
				}
				else
					email = getResources().getString(R.string.gen_app_email);
				
				String postURL = getResources().getString(R.string.gen_app_web_bug_report);

				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(postURL);
				
				try {
					// Add your data 
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					// The form carries four fields: appname, message (device info, a heading and
					// the error text), email and submit.
					nameValuePairs.add(new BasicNameValuePair("appname", getResources().getString(R.string.gen_app_title) + " " + versionName));
					StringBuilder sb = new StringBuilder();
					sb.append(getAppInfo(this)).append("\n\n");
					sb.append("UNCAUGHT APPLICATION ERROR:\n\n");
					sb.append(message);
					
					nameValuePairs.add(new BasicNameValuePair("message", sb.toString()));
					nameValuePairs.add(new BasicNameValuePair("email", email));
					nameValuePairs.add(new BasicNameValuePair("submit", "send_log"));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);

					InputStream is = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					StringBuilder responseBuilder = new StringBuilder();
					String line = "";
					// Lines are joined with no separators, so a body of "ok" followed by a newline
					// still reads as "ok".
					while ((line = reader.readLine()) != null) { responseBuilder.append(line); }
					return responseBuilder.toString();

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs even after the return above, so the connection manager is shut down on
					// every path.
					httpclient.getConnectionManager().shutdown();
				}
				return null;
			}

			public void go_back() {
				finish();
			}

			private class PostDataTask extends AsyncTask<String, Void, String> {

				@Override
				protected String doInBackground(String... urls){
					// The execute argument is ignored; the text comes from the message field.
					String response = postData(message);
					return response;
				}

				@Override
				protected void onPostExecute(String result){
					// Only the exact reply ok counts as success; anything else, including null,
					// shows the error status.
					if (result != null && result.equals("ok")) {
						Functions.makeToast(context, getResources().getString(R.string.error_report_send_ok));
						go_back();
					}
					else {
						TextView statusTv = (TextView) findViewById(R.id.error_report_statusTv);
						statusTv.setVisibility(View.VISIBLE);
						// The same OK button is relabeled, so clicking it again starts a new post.
						Button retryBtn = (Button) findViewById(R.id.button_ok);
						statusTv.setText(getResources().getString(R.string.error_report_send_error));
						retryBtn.setText(getResources().getString(R.string.send_log_button_retry));
					}
				}
			}

}
