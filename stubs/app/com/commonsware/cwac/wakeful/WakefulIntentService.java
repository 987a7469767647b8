/*
 * Keeps one shared, reference-counted partial wake lock held from sendWakefulWork until the
 * subclass's doWakefulWork returns, then releases one count.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/*
 * Stand-in for CWAC-Wakeful's WakefulIntentService (that library is not served by Maven Central):
 * a partial wake lock is held from sendWakefulWork until doWakefulWork returns.
 */
public abstract class WakefulIntentService extends IntentService {
	private static final String LOCK_NAME = "wakeful:WakefulIntentService";
	private static PowerManager.WakeLock lockStatic = null;

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lockStatic = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	public static void sendWakefulWork(Context context, Intent intent) {
		getLock(context).acquire();
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld())
				lock.release();
		}
	}
}
