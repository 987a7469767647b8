/*
 * Shared constants and helpers for network tasks. They cover reply markers and delimiters, task
 * identifiers and integer result codes, URL encoding of parameters, and getTaskResultString, which
 * turns a result code into a user message from app resources.
 */
package mxb.projects.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import mxb.projects.wsagenda.R;

public class HttpTaskTools {

	public static final String HTTP_LINK_ROOT="http://";
	
	public static final int HTTP_RESPONSE_STATUS_ROW=0;
	
	public static final String HTTP_RESPONSE_OK_STRING="!ok!";
	public static final String HTTP_RESPONSE_UNKNOWN_ERROR_STRING="!unknown_error!";
	public static final String HTTP_RESPONSE_USER_EXISTS_STRING="!user_exists!";
	public static final String HTTP_ERROR_NO_DATA_STRING="!no_data!";
	public static final String HTTP_ERROR_WRONG_USER_STRING="!wrong_user!";
	public static final String HTTP_ERROR_WRONG_PASSWORD_STRING="!wrong_password!";
	public static final String HTTP_ERROR_NO_PERMISSION_STRING="!no_permission!";
	
	/**
	 * Both delimiters are HTML entity names kept as plain text, not the characters they denote.
	 */
	public static final String HTTP_ROW_DIV="&sect;";
	public static final String HTTP_FIELD_DIV="&hearts;";
	
	
	/**
	 * Delegates, so parameter values and whole querystrings are encoded the same way.
	 */
	public static String parseForParameter(final String parameter_string){
		return parseForQuerystring(parameter_string);
	}
	/**
	 * Form-style UTF-8 encoding turns spaces into + and reserved characters into percent escapes,
	 * e.g. "a b&c" becomes "a+b%26c". On UnsupportedEncodingException the input is returned
	 * unchanged.
	 */
	public static String parseForQuerystring(final String querystring_string){
		String ret_string=querystring_string;
		try {
			ret_string=URLEncoder.encode(ret_string, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		return ret_string;
	}
	/**
	 * Only the literal lowercase "<br>" is replaced by the system line separator, so "a<br>b"
	 * gives a, a line break, then b, while "<BR>" and other tags stay. A null argument throws
	 * NullPointerException.
	 */
	public static String parseForTextView(final String text_string){
		String ret_string=text_string;
		ret_string=ret_string.replace("<br>", System.getProperty("line.separator"));
		return ret_string;
	}
	
	public final static int TASK_DEV_MESSAGE=1;
	public final static int TASK_HTTP_DB_UPDATE=2;
	public final static int TASK_DB_UPDATE=3;
	public final static int TASK_HTTP_USER_UPDATE=4;
	public final static int TASK_HTTP_LIST_COMMENTS=5;
	public final static int TASK_HTTP_SEND_COMMENT=6;
	public final static int TASK_HTTP_NEWS_UPDATE=7;
	public final static int TASK_NEWS_UPDATE=8;
	public final static int TASK_SEND_EXPORT_FILE=10;
	public final static int TASK_GET_EXPORT_FILE=11;
	public final static int TASK_CREATE_USER=12;
	public final static int TASK_CLOUD_CHECK_UPDATES=13;
	
	/**
	 * CANCEL, ERROR and any code without a case return null, so callers must handle null.
	 * UNKNOWN_ERROR returns fixed English text rather than a resource string; the case labels can
	 * use the constants declared below because they are compile-time constants.
	 */
	public static String getTaskResultString(Context c, int res){
		String res_string=null;
		switch(res){
		case HttpTaskTools.TASK_RESULT_OK: res_string=c.getResources().getString(R.string.msg_working_complete); break;
		case HttpTaskTools.TASK_RESULT_ERROR_NO_UPDATE: res_string=c.getResources().getString(R.string.msg_http_error_no_update); break;
		case HttpTaskTools.TASK_RESULT_ERROR_NO_DATA: res_string=c.getResources().getString(R.string.msg_http_error_no_data); break;
		case HttpTaskTools.TASK_RESULT_ERROR_NO_DATA_RECEIVED: res_string=c.getResources().getString(R.string.msg_http_error_no_data_received); break;
		case HttpTaskTools.TASK_RESULT_ERROR_WRONG_USER: res_string=c.getResources().getString(R.string.msg_http_error_wrong_user); break;
		case HttpTaskTools.TASK_RESULT_ERROR_WRONG_USER_OR_PASSWORD: res_string=c.getResources().getString(R.string.msg_http_error_wrong_user_or_password); break;
		case HttpTaskTools.TASK_RESULT_ERROR_WRONG_PASSWORD: res_string=c.getResources().getString(R.string.msg_http_error_wrong_password); break;
		case HttpTaskTools.TASK_RESULT_ERROR_USER_EXISTS: res_string=c.getResources().getString(R.string.msg_http_error_user_exists); break;
		case HttpTaskTools.TASK_RESULT_ERROR_NO_CONNECTION: res_string=c.getResources().getString(R.string.msg_http_error_no_connection); break;
		case HttpTaskTools.TASK_RESULT_ERROR_APP_UPDATE_REQUIRED: res_string=c.getResources().getString(R.string.msg_http_app_update_required); break;
		case HttpTaskTools.TASK_RESULT_UNKNOWN_ERROR: res_string="Unknown error:";break;
		default:res_string=null; break;
		}
		return res_string;
	}
	
	/**
	 * OK is the only positive code and CANCEL is zero. Every error code is negative, from -1 to
	 * -11, so a sign test separates success, cancel and failure.
	 */
	public final static int TASK_RESULT_OK=1;
	public final static int TASK_RESULT_CANCEL=0;
	public final static int TASK_RESULT_ERROR=-1;
	public final static int TASK_RESULT_ERROR_NO_CONNECTION=-2;
	public final static int TASK_RESULT_ERROR_NO_UPDATE=-3;
	public final static int TASK_RESULT_ERROR_APP_UPDATE_REQUIRED=-4;
	public final static int TASK_RESULT_ERROR_NO_DATA=-5;
	public final static int TASK_RESULT_ERROR_NO_DATA_RECEIVED=-6;
	public final static int TASK_RESULT_ERROR_WRONG_USER=-7;
	public final static int TASK_RESULT_ERROR_WRONG_PASSWORD=-8;
	public final static int TASK_RESULT_ERROR_USER_EXISTS=-9;
	public final static int TASK_RESULT_UNKNOWN_ERROR=-10;
	public final static int TASK_RESULT_ERROR_WRONG_USER_OR_PASSWORD=-11;
}
