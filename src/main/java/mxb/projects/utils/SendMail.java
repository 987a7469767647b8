/*
 * Background task that sends one email, with an optional attachment, through Mail, using the
 * sender name and password passed to execute. It shows toasts before and after sending.
 */
package mxb.projects.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import mxb.projects.wsagenda.Functions;

public class SendMail extends AsyncTask<String, Long, Boolean> {
    /**
     * Holds the exception caught in doInBackground, so onPostExecute can show and log it.
     */
    private Exception attachmentException;
    /**
     * Outcome code read by onPostExecute instead of its Boolean result: 1 sent, 0 send returned
     * false, -1 an exception was thrown.
     */
    int f = 0;
    String recipient, subject, message, attachment, msgSending, msgOk, msgFailure;
    Context mContext;
    

	public SendMail(Context context, String recipient, String subject, 
					String message, String attachment, String msgSending, 
					String msgOk, String msgFailure) {
		this.recipient = recipient;
		this.subject = subject;
		this.message = message;
		this.attachment = attachment;
		this.msgSending = msgSending;
		this.msgOk = msgOk;
		this.msgFailure = msgFailure;
		mContext = context;
	}
	
	@Override
	protected Boolean doInBackground(String... pParams) {
		boolean sent = false;
		
		try {
			// execute must receive the user first and the password second; fewer arguments throw,
			// which is recorded as -1.
			String user = pParams[0];
			String pw = pParams[1];
	
			
			f = 0;
			Mail m = new Mail(user, pw);
			String[] toArr = {recipient};
			m.setTo(toArr);

			m.setFrom(user);
			m.setSubject(subject);
            m.setBody(message);
            if (!TextUtils.isEmpty(attachment))
            	m.addAttachment(attachment);
			
            if (m.send()) {
				f = 1;
				sent = true;
			} else {
				f = 0;
				sent = false;
			}
		} catch (Exception e) {
			f = -1;
			attachmentException = e;
			e.printStackTrace();
			sent = false;
		}

		return sent;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Functions.makeToast(mContext, msgSending);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		switch (f) {
		case -1:
			// Row 0 is the exception's own toString line; only that row is shown and logged.
			String errStr = StackTraceTools.getStackTraceString(attachmentException, 0);
			Functions.makeToast(mContext, "EMAIL ERROR: see log file for info.\n" + errStr);
			LogTools.writeToLog(0,
					DateTimeTools.getCurrentDateTime() + " : EMAIL ERROR: " + errStr);
			break;
		case 0:
			Functions.makeToast(mContext, msgFailure);
			break;
		case 1:
			Functions.makeToast(mContext, msgOk);
			break;
		default: break;
		}
	}

}
