/*
 * Runs a Google Play license check for an activity and turns its result into process-wide flags
 * that the rest of the app reads through isLite, isTrialOrFull and related queries.
 * startLicenseChecker must be called first: it creates the handler and the checker that doCheck
 * and displayDialog use, then posts the first check. The callback records a successful check,
 * tolerates RETRY responses for a limited time or count, and otherwise marks the app unlicensed
 * and shows a retry or buy dialog. The licensed flag, last-allow time and retry count are static
 * and live only in memory, while a check-id marker and the trial start date are stored in the
 * "preferences" shared preferences.
 */
package mxb.projects.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import mxb.projects.wsagenda.Functions;
import mxb.projects.wsagenda.R;

public class LicenseTools {

	public static final String tag = "LicenseTools";
	// define a callback to receive reports about the licensing status
	private LicenseCheckerCallback mLicenseCheckerCallback;
	// handler
	private Handler mHandler;
	// activity
	private final Activity activity;
	// context
	private final Context context;
	// listener
	OnLicenseEventListener mListener;
	// license dialog
	AlertDialog dialogLicense;
	// true when the license check failed
	public static boolean NOT_LICENSED = false;
	// time of the last allowed license check
	private static long LICENSE_LAST_CHECK = 0;
	/**
	 * Grace window after the last allowed check: checkLicenseLastAllow accepts a RETRY response
	 * while now is earlier than last allow plus this value, e.g. last allow at T gives until T +
	 * 604800000 ms. Its string form is also the marker value written by setCheck_id.
	 */
	public static final long LICENSE_TIME_LIMIT = 604800000; // 1 week (MILLIS)
	// define how many license can fail before displaying the unlicense
	// dialog
	private static int LICENSE_RETRY_COUNT = -1;
	/**
	 * checkLicenseRetryCount accepts counts 0 through 49, so at most 50 RETRY responses are
	 * tolerated on the count alone after one reset.
	 */
	public static final int LICENSE_RETRY_LIMIT = 50;
	/**
	 * Shared-preferences key under which setCheck_id stores the marker showing that a license
	 * check has been allowed.
	 */
	public static final String CHECK_ID_PREFERENCE = "check_id";
	/**
	 * Cache of the stored marker; null means it has not been read yet, and getCheck_id fills it on
	 * first use.
	 */
	String preference_check_id = null;
	public static final long VOTE_TIME_LIMIT = 172800000; // 2 days (MILLIS) = 172800000

	// trial
	public static final String TRIAL_START_DATE_PREFERENCE = "trial_start_date";
	
	// full version package name
	public static String FULL_VERSION_PACKAGE_NAME = "";
	// generate your public key, you can find it on the "Publisher site" in
	// the "Services & APIs" section of your product details page
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY_PART";
	// generate 20 random bytes, and put them here
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Created in startLicenseChecker; doCheck dereferences it, so no check can run before that
	 * call.
	 */
	private LicenseChecker mChecker;

	/**
	 * Constructor.
	 */
	public LicenseTools(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	/**
	 * Set license event listener.
	 */
	public void setLicenseEventListener(OnLicenseEventListener listener) {
		this.mListener = listener;
	}

	/**
	 * Start the license check.
	 */
	public void startLicenseChecker() {
		// init the handler
		mHandler = new Handler();
		// construct the LicenseCheckerCallback. The library calls this when
		// done.
		String cId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// set callback
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// construct the LicenseChecker with a Policy.
		mChecker = new LicenseChecker(context, new ServerManagedPolicy(context, new AESObfuscator(SALT,
				context.getPackageName(), cId)), "YOUR_BASE64_PUBLIC_KEY");
		// start the check shortly after
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			public void run() {
				doCheck();
			}
		}, 100);
	}
	
	/**
	 * Release objects.
	 */
	public void destroyLicenseObjects() {
		// onDestroy runs only when startLicenseChecker has created a checker, so calling this
		// without a prior start does nothing.
		if (mChecker != null)
			mChecker.onDestroy();
	}

	/**
	 * id 1 builds the retry variant, whose positive button reruns doCheck; any other id builds the
	 * buy variant, whose positive button opens the store and then reports onCancel. The Quit
	 * button reports onCancel in both. The result goes into dialogLicense for displayDialog to
	 * show.
	 */
	private void createLicenseDialog(final int id) {
		final boolean retry = id == 1;
		dialogLicense = new AlertDialog.Builder(context).setTitle(R.string.unlicensed_dialog_title)
				.setMessage(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
				.setPositiveButton(retry ? R.string.retry_button : R.string.buy_button,
						new DialogInterface.OnClickListener() {
							boolean mRetry = retry;

							public void onClick(DialogInterface dialog, int which) {
								if (mRetry) {
									doCheck();
								} else { // buy
									Functions.buyOnMarket(context);
									if (mListener != null)
										mListener.onCancel();
								}
							}
						}).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null)
							mListener.onCancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				}).create();
	}

	/**
	 * Shows the activity's indeterminate progress indicator and asks the checker for a result; the
	 * outcome arrives later through MyLicenseCheckerCallback.
	 */
	private void doCheck() {
		activity.setProgressBarIndeterminateVisibility(true);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}

	private void displayDialog(final boolean showRetry) {
		// Posting to mHandler builds and shows the dialog on the thread that ran
		// startLicenseChecker, whichever thread delivered the license result.
		mHandler.post(new Runnable() {
			public void run() {
				activity.setProgressBarIndeterminateVisibility(false);
				createLicenseDialog(showRetry ? 1 : 0);
				dialogLicense.show();
			}
		});
	}
	
	/**
	 * Demo way.
	 */
	public static boolean isDemo() {
		// Always false, so every isDemo overload returns false and never shows a toast.
		return false;
	}
	
	/**
	 * Demo way.
	 */
	public static boolean isDemo(Context context, boolean show_message, String alternative_message) {
		boolean is_demo = isDemo();
		if (is_demo && show_message) {
			if (alternative_message != null) {
				Functions.makeToast(context, alternative_message);
			} else {
				Functions.makeToast(context, context.getResources().getString(R.string.demo_alert));
			}
		}
		return is_demo;
	}
	
	/**
	 * Demo way.
	 */
	public boolean isDemo(boolean show_message) {
		return isDemo(context, show_message, null);
	}
	
	/**
	 * Demo way.
	 */
	public static boolean isDemo(Context context) {
		return isDemo(context, false, null);
	}
	
	/**
	 * Demo way.
	 */
	public boolean isDemo(boolean show_message, String alternative_message) {
		return isDemo(context, show_message, alternative_message);
	}
	
	public static boolean displayDemoMessage(Context context, String alternative_message) {
		boolean demo = isDemo(context, true, alternative_message);
		return demo;
	}
	
	/**
	 * Beta way.
	 */
	public static boolean isBeta() {
		// Fixed to false, which makes isBetaEnd false and leaves isLite depending only on
		// NOT_LICENSED.
		boolean beta = false;
		return beta;
	}
	
	/**
	 * Beta end.
	 */
	public static boolean isBetaEnd() {
		boolean is_end = false;
		if (isBeta()) {
			// The current year and month parse as a six-digit integer, so plain integer comparison
			// orders months in time; reaching the constant month counts as ended.
			int anno_mese =  Integer.parseInt(DateTimeTools.getCurrentDate("yyyyMM"));
			int anno_mese_fine =  201612;
			if (anno_mese >= anno_mese_fine) {
				is_end = true;
			}
		}
		return is_end;
	}
	
	public static String getBetaEndDate() {
		String date_to_show = "";
		date_to_show = Integer.toString(201612);
		// Appending "01" makes a full yyyyMMdd date for the first day of that month so
		// convert_data_format can reformat it for display.
		date_to_show += "01";
		date_to_show = DateTimeTools.convert_data_format(date_to_show, "yyyyMMdd", "MMM yyy");
		return date_to_show;
	}
	
	/**
	 * Licensed way.
	 */
	public static boolean isLicensed() {
		// Reads the static flag, so it reflects the latest callback result from any instance;
		// before any check it is true.
		return !NOT_LICENSED;
	}
	
	/**
	 * Licensed way.
	 */
	public void setLicensed(Context context, boolean is_licensed, boolean write_check) {
		// In this class only a successful check passes write_check as true, so the persisted
		// marker records that an allow happened.
		if (write_check) {
			setCheck_id(context);
		}
		NOT_LICENSED = !is_licensed;
	}
	
	/**
	 * Licensed way.
	 */
	public void setLicensed(boolean is_licensed, boolean write_check) {
		setLicensed(context, is_licensed, write_check);
	}
	
	public static boolean isAdSupported(Context context, boolean show_message, String alternative_message) {
		boolean is_lite = isAdSupported();
		if (is_lite && show_message) {
			if (alternative_message != null) {
				Functions.makeToast(context, alternative_message);
			} else {
				Functions.makeToast(context, context.getResources().getString(R.string.ad_supported_alert));
			}
		}
		return is_lite;
	}
	
	public static boolean isAdSupported(Context context) {
		return isAdSupported(context, false, null);
	}
	
	/**
	 * Always false, so the isAdSupported overloads above never toast.
	 */
	public static boolean isAdSupported() {
		return false;
	}
	
	public boolean isAdSupported(boolean show_message) {
		return isAdSupported(context, show_message, null);
	}
	
	public static boolean displayLiteMessage(Context context, String alternative_message) {
		boolean lite = isLite(context, true, alternative_message);
		return lite;
	}
	
	public static boolean isLite(Context context, boolean show_message, String alternative_message) {
		boolean is_lite = isLite();
		if (is_lite && show_message) {
			if (alternative_message != null) {
				Functions.makeToast(context, alternative_message);
			} else {
				Functions.makeToast(context, context.getResources().getString(R.string.lite_version_alert));
			}
		}
		return is_lite;
	}
	
	public static boolean isLite(Context context) {
		return isLite(context, false, null);
	}
	
	public static boolean isLite() {
		// Lite when the beta has ended or the last license result was negative; isLiteByDefault
		// ignores the license flag.
		return (isBetaEnd() || NOT_LICENSED);
	}
	
	public boolean isLite(boolean show_message) {
		return isLite(context, show_message, null);
	}

	public static boolean isLiteByDefault() {
		return (isBetaEnd());
	}

	/**
	 * Get last license allow.
	 */
	public long getLicenseLastAllow(Context context) {
		// The context parameter is unused; the value is the static in-memory time, 0 until an
		// allow or the first-use seed below.
		return LICENSE_LAST_CHECK;
	}

	/**
	 * Get last license allow.
	 */
	public long getLicenseLastAllow() {
		return getLicenseLastAllow(context);
	}

	/**
	 * Set last license allow.
	 */
	public void setLicenseLastAllow(Context context, long last_check) {
		LICENSE_LAST_CHECK = last_check;
	}

	/**
	 * Set last license allow.
	 */
	public void setLicenseLastAllow(long last_check) {
		setLicenseLastAllow(context, last_check);
	}

	/**
	 * Check license time limit. (1 week try out after is time)
	 */
	public boolean checkLicenseLastAllow(Context context, long current_time_millis) {
		boolean allow_check = false;
		// After a restart the static time is 0; if the stored marker shows an earlier allow, the
		// window is seeded from now, giving a fresh week. Without the marker the time stays 0 and
		// the comparison below is false for any real current clock.
		if (LICENSE_LAST_CHECK == 0 && checkCheck_id(context)) {
			// first use
			setLicenseLastAllow(current_time_millis);
		}
		allow_check = (current_time_millis < getLicenseLastAllow() + LICENSE_TIME_LIMIT);
		return allow_check;
	}

	/**
	 * Check license time limit. (1 week try out after is time)
	 */
	public boolean checkLicenseLastAllow(long current_time_millis) {
		return checkLicenseLastAllow(context, current_time_millis);
	}

	/**
	 * Get licenses counter.
	 */
	public int getLicenseRetryCount(Context context) {
		return LICENSE_RETRY_COUNT;
	}

	/**
	 * Get licenses counter.
	 */
	public int getLicenseRetryCount() {
		return getLicenseRetryCount(context);
	}

	/**
	 * Set licenses counter.
	 */
	public void setLicenseRetryCount(Context context, int retry) {
		// Adds to the counter rather than replacing it; checkLicenseRetry passes 1 to count one
		// tolerated RETRY.
		LICENSE_RETRY_COUNT += retry;
	}

	/**
	 * Set licenses counter.
	 */
	public void setLicenseRetryCount(int retry) {
		setLicenseRetryCount(context, retry);
	}

	/**
	 * Reset count.
	 */
	public void resetLicenseRetryCount(Context context) {
		LICENSE_RETRY_COUNT = 0;
	}

	/**
	 * Reset count.
	 */
	public void resetLicenseRetryCount() {
		resetLicenseRetryCount(context);
	}
	
	/**
	 * Check if there is a retry count.
	 */
	public boolean checkLicenseRetryCount(Context context) {
		boolean allow_check = false;
		// The counter starts at -1; only with the stored marker is it moved to 0, so without a
		// recorded allow this check fails.
		if (LICENSE_RETRY_COUNT == -1 && checkCheck_id(context)) {
			// first use
			resetLicenseRetryCount();
		}
		// Example: counts 0 to 49 pass, while 50 and -1 fail.
		allow_check = (LICENSE_RETRY_COUNT < LICENSE_RETRY_LIMIT && LICENSE_RETRY_COUNT > -1);
		return allow_check;
	}
	
	/**
	 * Check if there is a retry count.
	 */
	public boolean checkLicenseRetryCount() {
		return checkLicenseRetryCount(context);
	}

	/**
	 * Get check id.
	 */
	public String getCheck_id(Context context) {
		// prefs
		if (preference_check_id == null) {
			// A missing key reads as "0", which never equals the marker, so checkCheck_id treats
			// it as no recorded allow.
			preference_check_id = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(CHECK_ID_PREFERENCE, "0");
		}
		return preference_check_id;
	}
	
	/**
	 * Get check id.
	 */
	public String getCheck_id() {
		return getCheck_id(context);
	}
	
	/**
	 * Set check id.
	 */
	public void setCheck_id(Context context) {

		// prefs
		preference_check_id = String.valueOf(LICENSE_TIME_LIMIT);
		
		SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		// Stores the marker and updates the cache above so later checks need not reread it; commit
		// writes synchronously.
		editor.putString(CHECK_ID_PREFERENCE, String.valueOf(LICENSE_TIME_LIMIT));

		editor.commit();
	}
	
	/**
	 * Set check id.
	 */
	public void setCheck_id() {
		setCheck_id(context);
	}
	
	public boolean checkCheck_id(Context context) {
		// True when the cached value or a fresh read equals the marker; the fallback goes through
		// getCheck_id(), which uses the instance context rather than the parameter.
		return ((preference_check_id != null && preference_check_id.equals(String.valueOf(LICENSE_TIME_LIMIT))) || getCheck_id().equals(String.valueOf(LICENSE_TIME_LIMIT)));
	}
	
	public boolean checkCheck_id() {
		return checkCheck_id(context);
	}

	/**
	 * Check if is Trial or Full version.
	 */
	public static boolean isTrialOrFull(Context context, boolean show_message, String alternative_message) {
		boolean allow_feature = true;
		// A feature is refused only when the app is lite and no trial is running; show_message
		// then toasts the given text or the default lite alert.
		if (isLite() && !isTrialEnabled(context)) { // LITE - NO TRIAL
			allow_feature = false;
			if (show_message) {
				if (alternative_message != null) {
					LogTools.makeToast(context, alternative_message);
				} else {
					LogTools.makeToast(context, context.getResources().getString(R.string.lite_version_alert));
				}
			}
		}
		return allow_feature;
	}

	/**
	 * Check if is trial.
	 */
	public static boolean isTrialEnabled(Context context) {
		boolean trial = false;
		String preference_trial_start_date = getTrialStartDate(context);
		// No stored start date means the trial never started, so it counts as not enabled.
		if (preference_trial_start_date != null) {
			String today_date = DateTimeTools.getCurrentDate("yyyyMMdd");
			int days_diff = DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", today_date, preference_trial_start_date, true);
			// The trial runs while the day difference is 0 through 7 inclusive; e.g. 3 enables it
			// and 8 does not.
			if (days_diff >= 0 && 7 - days_diff >= 0) { // 7 days
				trial = true;
			}
		}
		return trial;
	}

	/**
	 * Get number of days before the trial will end.
	 */
	public static int getTrialDaysToEnd(Context context) {
		int days_left = -1;
		String preference_trial_start_date = getTrialStartDate(context);
		if (preference_trial_start_date != null) {
			String today_date = DateTimeTools.getCurrentDate("yyyyMMdd");
			int days_diff = DateTimeTools.getDeltaGiorniFromDate("yyyyMMdd", today_date, preference_trial_start_date, true);
			// Negative differences are returned unchanged; otherwise the result is days remaining,
			// e.g. 3 gives 4 and 8 gives -1. A missing start date gives -1.
			days_left = days_diff;
			if (days_diff >= 0) { // 7 days
				days_left = 7 - days_diff;
			}
		}
		return days_left;
	}

	/**
	 * Get trial start date (if exists).
	 */
	public static String getTrialStartDate(Context context) {
		return context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getString(TRIAL_START_DATE_PREFERENCE, null);
	}

	/**
	 * Get trial start date (if exists).
	 */
	public String getTrialStartDate() {
		return getTrialStartDate(context);
	}

	/**
	 * Set trial start date.
	 */
	public static void setTrialStartDate(Context context, String start_date) {
		// prefs
		SharedPreferences prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();

		// A null start_date stores today's date in yyyyMMdd form.
		editor.putString(TRIAL_START_DATE_PREFERENCE, start_date == null ? DateTimeTools.getCurrentDate("yyyyMMdd") : start_date);

		editor.commit();
	}
	
	/**
	 * Set trial start date.
	 */
	public void setTrialStartDate(String start_date) {
		setTrialStartDate(context, start_date);
	}

	/**
	 * Receives the checker's verdict and updates the static license state, the listener and the
	 * dialog.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		/**
		 * Skips all work when the activity is finishing; otherwise marks the app licensed and
		 * persists the marker, restarts the grace week from now and zeroes the retry counter
		 * before notifying the listener.
		 */
		public void allow(int reason) {
			Log.v(tag, "MyLicenseCheckerCallback - allow()");
			if (activity.isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			setLicensed(true, true);
			setLicenseLastAllow(System.currentTimeMillis());
			resetLicenseRetryCount();
			if (mListener != null)
				mListener.onAllow(reason);
		}

		/**
		 * A RETRY response that checkLicenseRetry tolerates keeps the app licensed without writing
		 * the marker and reports onDontAllow; any other outcome marks it unlicensed and shows the
		 * retry dialog when the reason was RETRY, or the buy dialog otherwise, without notifying
		 * the listener.
		 */
		public void dontAllow(int reason) {
			Log.w(tag, "MyLicenseCheckerCallback - dontAllow(" + reason + ")");
			if (activity.isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			if (checkLicenseRetry(reason)) {
				setLicensed(true, false);
				if (mListener != null)
					mListener.onDontAllow(reason);
			} else {
				setLicensed(false, false);
				
				displayDialog(reason == Policy.RETRY);
			}
		}

		/**
		 * Any application error marks the app unlicensed and shows the retry dialog, with no grace
		 * period.
		 */
		public void applicationError(int errorCode) {
			Log.e(tag, "MyLicenseCheckerCallback - applicationError(" + errorCode + ")");
			if (activity.isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			setLicensed(false, false);
			displayDialog(true);
		}

		private boolean checkLicenseRetry(int reason) {
			boolean allow_check = false;
			Log.v(tag, "last allow=" + getLicenseLastAllow() + " - retry count=" + getLicenseRetryCount());
			long current_time_millis = System.currentTimeMillis();
			// Only RETRY responses can be tolerated, and only inside the week after the last allow
			// or under the retry limit; each tolerated one increments the counter. With no allow
			// recorded in preferences both checks fail and the result is false.
			if (reason == Policy.RETRY && (checkLicenseLastAllow(current_time_millis) || checkLicenseRetryCount())) {
				setLicenseRetryCount(1);
				allow_check = true;
			}
			return allow_check;
		}
	}
}
