/*
 * Runs HTTP GET requests off the UI thread while a horizontal progress dialog is shown, then turns
 * the server's text reply into a numeric code for an OnTaskListener. Callers add query parameters
 * with setParam and then execute the task with one or more URLs. A "msg" parameter longer than 500
 * characters is split into chunks, and each chunk is sent as its own numbered request.
 * onPreExecute builds the dialog, doInBackground sends the requests and raises progressCnt,
 * onProgressUpdate copies that count into the dialog, and onPostExecute or cancelWork reports the
 * outcome. The parameter list is cleared at the end of every run.
 */
package mxb.projects.wsagenda;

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

import mxb.projects.utils.ConversionTools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class DownloadHttpTask extends AsyncTask<String, Void, String> {

    private static final String tag = "DownloadHttpTask";

    /**
     * Sentinel progress count: once progressCnt reaches it, the chunk loop stops after the current
     * request. cancelWork sets the counter straight to this value.
     */
    private static final int progressCancel = 10000;

    private OnTaskListener listener;

    /**
     * Number of requests finished so far, counted across all URLs; it is written in the background
     * and read by onProgressUpdate.
     */
    int          progressCnt = 0;
    /**
     * Passed back to the listener unchanged; onPreExecute also uses it to pick the dialog title
     * and message.
     */
    int          task_id = 0;
    /**
     * Default progress maximum; doInBackground replaces it with the chunk count when "msg" is
     * split.
     */
    int          numero_righe_totali = 100;
    Activity     activity;
    Context      context;
    ProgressDialog progressDialog = null;

    List<NameValuePair> pairs;

    public DownloadHttpTask(Activity activity, Context context, int task_id, OnTaskListener listener) {
        this.task_id         = task_id;
        this.context         = context;
        this.activity        = activity;
        this.listener        = listener;
        this.pairs           = new ArrayList<NameValuePair>();
    }//public DownloadHttpTask

    /**
     * Parameters build up in insertion order and are added to the URL in that order; a name added
     * twice is sent twice, not replaced.
     */
    public void setParam(String parameter, String value) {
        this.pairs.add(new BasicNameValuePair(parameter,value));
    }

    public void resetParams() {
        this.pairs.clear();
    }

    /**
     * Returns the reply body of the last request sent, "!unknown_error! ..." on a non-200 status,
     * or null when a request throws; replies from earlier requests are discarded.
     */
    protected String doInBackground(String... _urls) {

        String result = "";
        String _url;

        for (String url : _urls) {

            // A fresh client is made for each URL and shut down once that URL's requests are done.
            DefaultHttpClient client = new DefaultHttpClient();


            int cur_char_id = 0;
            int max_len     = 500;


            ArrayList<String> msgArray = new ArrayList<String>();
            String param_msg  = "msg";
            String param_name = "";
            NameValuePair msgPair = null;
            int msgIdx = 0;
            // Finds the first parameter named "msg", takes it out of the list and splits its value
            // into chunks of at most max_len characters. param_msg first holds the name to look
            // for and is then overwritten with the value.
            if(this.pairs.size()>0) {
                int k = 0;
                do {
                    param_name = this.pairs.get(k).getName().toString();
                    if (param_msg.equals(param_name)) {
                        param_msg = this.pairs.get(k).getValue().toString(); // update value of "msg" param
                        if ( param_msg.length() > max_len ) {
                            // "msg" is too long, has to break up in X array elements
                            do {
                                // End index of the chunk: a full 500 characters while that many
                                // remain, otherwise the rest. For a 1200-character message this
                                // gives 0-500, 500-1000 and 1000-1200, so three requests.
                                int str_len = param_msg.length() - cur_char_id >= max_len ? cur_char_id+max_len : param_msg.length();
                                msgArray.add(param_msg.substring(cur_char_id, str_len));
                                cur_char_id = cur_char_id + max_len;
                            } while (cur_char_id < param_msg.length());
                        } else {
                            msgArray.add(param_msg);
                        }
                        msgIdx = k;
                        // Removed so the generic parameter loop below does not send the whole
                        // message; it is put back at msgIdx after this URL is done.
                        msgPair = this.pairs.remove(k); // parameter moved to separate array
                        // Makes the do-while end after k++, so only the first "msg" pair is
                        // handled.
                        k=this.pairs.size();
                    }
                    k++;
                } while (k < this.pairs.size());
            }

            // from here on cur_char_id is the index of the message chunk being sent
            cur_char_id = 0;
            // With several chunks, the dialog counts chunks instead of the default 100.
            if (msgArray.size()>1) {
                progressDialog.setMax(msgArray.size());
            }

            do {

                result = "";
                _url = url;

                boolean first_parameter = true;

                // mid is the 1-based chunk number. It is sent only when the message was split, and
                // always as the first query parameter; e.g. the second chunk gives
                // url?mid=2&name=value&msg=...
                if (msgArray.size()>1) {
                    _url = _url + "?mid=" + Integer.toString(cur_char_id+1);
                    first_parameter = false;
                }

                if(this.pairs.size()>0) {
                    int k = 0;
                    do {
                        // Values pass through ConversionTools.parseForParameter before they are
                        // joined; names are used as given.
                        _url = _url + (first_parameter ? "?" : "&") + pairs.get(k).getName().toString() + "=" + ConversionTools.parseForParameter(pairs.get(k).getValue().toString());
                        first_parameter = false;
                        k++;
                    } while (k < this.pairs.size());
                }

                // The message chunk always goes last. With no "msg" parameter the loop runs once
                // and sends no msg at all.
                if (msgArray.size()>0) {
                    _url = _url + (first_parameter ? "?" : "&") + "msg" + "=" + ConversionTools.parseForParameter(msgArray.get(cur_char_id));
                }

                try{
                    Log.w(tag, "\n\nDownloadHttpTask - doInBackground ::: USER _url=" + url + "\n\n.");
                    HttpGet httpGet = new HttpGet(_url);

                    HttpResponse execute = client.execute(httpGet);
                    StatusLine statusLine = execute.getStatusLine();

                    if(statusLine.getStatusCode() == 200){

                        HttpEntity entity = execute.getEntity();

                        InputStream content = entity.getContent();
                        BufferedReader buffer = new BufferedReader(new InputStreamReader (content));
                        String s = "";

                        while ((s = buffer.readLine()) != null) {
                            result += s;
                        }
                        buffer.close();

                        // Each chunk must be answered with a body containing "!ok!". Any other
                        // reply ends the chunk loop and becomes the task result.
                        if(!result.contains("!ok!")) {
                            // stop working remaning arrayElements
                            cur_char_id = msgArray.size();
                        }

                    }else{ //Status Code != 200
                        // Closes the response stream before the error text is built.
                        execute.getEntity().getContent().close();
                        result = "!unknown_error! " + statusLine.getReasonPhrase().toString();
                        // stop working remaning arrayElements
                        cur_char_id = msgArray.size();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    // onPostExecute reports a null result as code -2.
                    result = null;
                    // stop working remaning arrayElements
                    cur_char_id = msgArray.size();
                }

                // Setting cur_char_id to msgArray.size() above, plus this increment, makes the
                // loop condition fail.
                cur_char_id++;
                progressCnt++;
                publishProgress();
                // After cancelWork, progressCnt is at least progressCancel, so the current URL
                // sends no further chunk. This only ends the chunk loop: each further URL in _urls
                // still sends its first request.
                if(progressCnt>=progressCancel) {
                    // stop working remaning arrayElements
                    cur_char_id = msgArray.size();
                }

            } while (cur_char_id < msgArray.size());

            // Puts the "msg" pair back at its old position so the next URL in _urls gets the same
            // parameters.
            if (msgPair != null) {
                this.pairs.add(msgIdx, msgPair);
            }
            client.getConnectionManager().shutdown();

        }//for (String url : _urls)

        // Parameters are used for one run only; a new run needs fresh setParam calls.
        resetParams();

        return result;
    }//protected String doInBackground(String... _urls)



    /**
     * Runs on the UI thread before doInBackground, so progressDialog exists by the time the
     * background code calls setMax.
     */
    protected void onPreExecute() {

        numero_righe_totali = 100;

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setMax(numero_righe_totali);
        progressDialog.setProgress(0);

        // Cancelling the dialog, for example with the back key, goes to cancelWork.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancelWork();
            }
        });

        // Task ids 10 to 13 select title and message resources; any other id shows the dialog with
        // neither.
        switch (task_id) {
            case 10:
                progressDialog.setMessage(context.getResources().getString(R.string.cloud_export_data_message));
                progressDialog.setTitle(context.getResources().getString(R.string.cloud_export_data_title));
                break;
            case 11:
                progressDialog.setMessage(context.getResources().getString(R.string.cloud_export_import_data_message));
                progressDialog.setTitle(context.getResources().getString(R.string.cloud_export_import_data_title));
                break;
            case 12:
                progressDialog.setMessage(context.getResources().getString(R.string.cloud_create_user_message));
                progressDialog.setTitle(context.getResources().getString(R.string.cloud_create_user_title));
                break;
            case 13:
                progressDialog.setMessage(context.getResources().getString(R.string.cloud_check_update_message));
                progressDialog.setTitle(context.getResources().getString(R.string.cloud_check_update_title));
                break;
            default:
                break;
        }

        progressDialog.show();
    }

    protected void onProgressUpdate(Void... valore) {
        progressDialog.setProgress(progressCnt);
    }

    /**
     * cancel(false) lets the running request finish. AsyncTask then calls onCancelled instead of
     * onPostExecute, so the listener hears only the code 0 reported here.
     */
    private void cancelWork() {
        progressCnt = progressCancel;
        cancel(false);
        onTaskResult(task_id, 0, null);
    }

    protected void onPostExecute(String result) {

        // Nothing is reported while the activity is finishing, so in that case the listener is not
        // called.
        if (!activity.isFinishing()) {
            try {
                // dismiss can throw if the dialog's window is gone; the error is printed and the
                // result is still reported.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(result == null) {
                onTaskResult(task_id, -2, null);
            } else {
                // A reply shorter than three characters, including an empty body, gives code -1.
                if(result.length() < 3 ) {
                    onTaskResult(task_id, -1, null);
                } else {
                    // Tokens are tested in this order, so a reply holding several gets the code of
                    // the first match. Only -10, -5 and 1 pass the reply text on to the listener.
                    if(result.contains("!wrong_user!")) {
                        onTaskResult(task_id, -7, null);
                    } else if (result.contains("!wrong_password!")) {
                        onTaskResult(task_id, -8, null);
                    } else if (result.contains("!user_exists!")) {
                        onTaskResult(task_id, -9, null);
                    } else if (result.contains("!unknown_error!")) {
                        onTaskResult(task_id, -10, result);
                    } else if (result.contains("!no_data!")) {
                        onTaskResult(task_id, -5, result);
                    } else {
                        onTaskResult(task_id, 1, result);
                    }
                }
            }
        }
    }//protected void onPostExecute(String result)

    private void onTaskResult(int task_id, int result, String msg) {
        listener.onTaskCompleted(task_id, result, msg);
    }

    /**
     * Maps a result code to user text. Codes not listed here, such as 0 and -1, give null, and -10
     * gives a fixed English prefix instead of a resource string. Codes -3, -4 and -6 are never
     * produced by onPostExecute.
     */
    public static String getTaskResultString(Context c, int return_code) {

        String msg = null;

        switch (return_code) {
            case -2:
                msg = c.getResources().getString(R.string.msg_http_error_no_connection);
                break;
            case -3:
                msg = c.getResources().getString(R.string.msg_http_error_no_update);
                break;
            case -4:
                msg = c.getResources().getString(R.string.msg_http_app_update_required);
                break;
            case -5:
                msg = c.getResources().getString(R.string.msg_http_error_no_data);
                break;
            case -6:
                msg = c.getResources().getString(R.string.msg_http_error_no_data_received);
                break;
            case -7:
                msg = c.getResources().getString(R.string.msg_http_error_wrong_user);
                break;
            case -8:
                msg = c.getResources().getString(R.string.msg_http_error_wrong_password);
                break;
            case -9:
                msg = c.getResources().getString(R.string.msg_http_error_user_exists);
                break;
            case -10:
                msg = "Unknown error:";
                break;
            case 1:
                msg = c.getResources().getString(R.string.msg_working_complete);
                break;
        }

        return msg;
    }

}
