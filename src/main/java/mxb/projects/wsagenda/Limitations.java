/*
 * Central licence gate that other screens call before allowing a feature. Most checks simply pass
 * on LicenseTools.isTrialOrFull, which may show a message. Counted features (notes per day, shift
 * sets, shifts) compare a stored or supplied count with the demo or lite limits and show the
 * matching demo or lite message on refusal. start_buyPage opens the full-version help topic.
 */
package mxb.projects.wsagenda;

import android.content.Context;
import android.content.Intent;

import mxb.projects.utils.LicenseTools;
import mxb.projects.wsagenda.database.StoredProcedures;

public class Limitations {

	/**
	 * Caps applied by the counting checks below; a count reaching the cap is refused.
	 */
	public static final int DEMO_TURNI_LIMIT          = 4;
	public static final int DEMO_NOTE_LIMIT           = 1;
	public static final int DEMO_SET_TURNI_LIMIT      = 1;

	public static final int DEMO_CELL_LIMIT           = 10;

	public static final int LITE_TURNI_LIMIT          = 5;
	public static final int LITE_NOTE_LIMIT           = 3;
	public static final int LITE_SET_TURNI_LIMIT      = 2;
	
	public static final int TRIAL_DAY_LIMIT       = 7;
	// --------------------------------------------------------------------------------

	public static boolean mustCheckLicense(Context context) {
		// True only when all of these hold: not a licensed demo, not lite by default, not a debug
		// build, and either not a beta or a beta that has ended.
		return	!(LicenseTools.isDemo() && LicenseTools.isLicensed()) &&
				LicenseTools.isLiteByDefault() == false &&
				Dedicated.isDebug() == false &&
				((LicenseTools.isBeta() == false) || LicenseTools.isBetaEnd());
	}
	
	
	/**
	 * Uses the same extra key that HelpActivity.onCreate reads, prefixed with the package name.
	 */
	public static void start_buyPage(Context context) {
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra(HelpActivity.HELP_IDX_PARAM + context.getPackageName(),HelpActivity.HELP_FULL_VERSION);
		context.startActivity(intent);
	}
	
	
	public static boolean canAccessToImport(Context context, boolean displayLitemessage) {
		// Import requires trial or full; the flag lets the licence check show its message.
		if (LicenseTools.isTrialOrFull(context, displayLitemessage, null)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean canAccessToExport(Context context, boolean displayLitemessage) {
		return true;
	}

	/**
	 * Changing a note's day is refused only in demo mode.
	 */
	public static boolean canChangeDayOfNote(Context context, boolean displayLitemessage) {
		boolean ck = LicenseTools.isDemo(context,displayLitemessage,null);
		return ck == false;
	}

	
	public static boolean canAccessToAlarmRepeat(Context context, boolean displayLitemessage) {
		return LicenseTools.isTrialOrFull(context, displayLitemessage, null);
	}
	
	
	
	public static boolean canAccessToReport(Context context, boolean displayLitemessage) {
		if (LicenseTools.isTrialOrFull(context, displayLitemessage, null)) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean canAccessToHtmlReport(Context context, boolean displayLitemessage) {
		if (LicenseTools.isTrialOrFull(context, displayLitemessage, null)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	
	/**
	 * Trial or full is checked with messages off, so only the lite message can appear. Every other
	 * licence is capped at LITE_SET_TURNI_LIMIT: with 2 sets already stored, the result is false.
	 */
	public static boolean canAddNewSetTurni(Context context, boolean displayLitemessage) {
		int numero_set = StoredProcedures.getSetTurniCount(context);
		if (LicenseTools.isTrialOrFull(context, false, null)) {
			return true;
		} else {
			if (numero_set >= LITE_SET_TURNI_LIMIT) {
				if (displayLitemessage) {
					String message = context.getResources().getString(R.string.lite_max_set_turni);
					LicenseTools.displayLiteMessage(context, message);
				}
				return false;
			} else {
				return true;
			}
		}
		
	}

	public static boolean canAccessToCloud(Context context, boolean displayLitemessage) {
		return LicenseTools.isTrialOrFull(context,displayLitemessage,null);
	}
	
	public static boolean canAccessToShare(Context context, boolean displayLitemessage) {
		return LicenseTools.isTrialOrFull(context,displayLitemessage,null);
	}
	
	public static boolean canAccessToSecondaryShift(Context context, boolean displayLitemessage) {
		return LicenseTools.isTrialOrFull(context,displayLitemessage,null);
	}
	
	public static boolean canAccessToOvertime(Context context, boolean displayLitemessage) {
		return LicenseTools.isTrialOrFull(context,displayLitemessage,null);
	}
	
	public static boolean canAccessToReperibilita(Context context, boolean displayLitemessage) {
		return LicenseTools.isTrialOrFull(context,displayLitemessage,null);
	}
	
	/**
	 * The notes for the given day are counted only for demo or lite; other licences pass without a
	 * database query.
	 */
	public static boolean canAddNewNote(Context context, boolean displayLitemessage, String giorno) {
		int numero_note = 0;
		if (LicenseTools.isDemo() || LicenseTools.isLite()) {
			numero_note = StoredProcedures.getNoteCount(context, giorno);
			return canAddNewNote(context, displayLitemessage, numero_note);
		} else {
			return true;
		}
	}

	public static boolean canAddNewNote(Context context, boolean displayLitemessage, int numero_note) {
		// With no existing notes a note is always allowed. Otherwise demo stops at 1 and lite at
		// 3: for example, a lite user with 3 notes is refused.
		if (LicenseTools.isTrialOrFull(context, false,null) || numero_note <= 0) {
			return true;
		} else {
			if (LicenseTools.isDemo()) {
				if (numero_note >= DEMO_NOTE_LIMIT) {
					if (displayLitemessage) {
						String message = context.getResources().getString(R.string.demo_max_note);
						LicenseTools.displayDemoMessage(context, message);
					}
					return false;
				} else {
					return true;
				}
			} else if (LicenseTools.isLite()) {
				if (numero_note >= LITE_NOTE_LIMIT) {
					if (displayLitemessage) {
						String message = context.getResources().getString(R.string.lite_max_note);
						LicenseTools.displayLiteMessage(context, message);
					}
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		}
	}
	
	
	public static boolean canAddNewShift(Context context, boolean displayLitemessage, int numero_turni) {
		
		// Demo is checked first against its own cap of 4. Otherwise a licence that is not trial or
		// full is capped at 5: with 5 shifts the result is false, and with 4 it is true.
		if (LicenseTools.isDemo() && numero_turni >= DEMO_TURNI_LIMIT) {
			if (displayLitemessage) {
				String message = context.getResources().getString(R.string.demo_max_turni);
				LicenseTools.displayDemoMessage(context,message);
			}
			return false;
		} else if (!LicenseTools.isTrialOrFull(context,displayLitemessage,null) && numero_turni >= LITE_TURNI_LIMIT) {
			if(displayLitemessage) {
				String message = context.getResources().getString(R.string.lite_max_turni);
				LicenseTools.displayLiteMessage(context,message);
			}
			return false;
		} else {
			return true;
		}
		
	}


}
