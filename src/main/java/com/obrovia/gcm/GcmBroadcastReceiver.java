/*
 * Forwards each received message intent to GcmIntentService under a partial wake lock. The intent
 * is tagged with a numeric id that maps to its lock in a shared table. completeWakefulIntent uses
 * that id to release the lock when the service is done, or at once when the service cannot be
 * started.
 */
package com.obrovia.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives GCM messages and hands them to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_WAKE_LOCK_ID = "com.obrovia.gcm.wakelockid";
	private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
	private static int nextId = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent).setComponent(new ComponentName(context, GcmIntentService.class));
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "obrovia:gcm");
		// Not reference counted, so a single release frees the lock.
		lock.setReferenceCounted(false);
		synchronized (wakeLocks) {
			int id = nextId++;
			service.putExtra(EXTRA_WAKE_LOCK_ID, id);
			// The 60-second timeout frees the lock on its own if completeWakefulIntent is never
			// called.
			lock.acquire(60 * 1000);
			wakeLocks.put(id, lock);
		}
		if (context.startService(service) == null) {
			completeWakefulIntent(service);
		}
	}

	/**
	 * Releases the wake lock taken for this intent by onReceive.
	 */
	public static void completeWakefulIntent(Intent intent) {
		// Ids start at 1, so an intent without the extra reads 0 and matches no lock.
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		synchronized (wakeLocks) {
			PowerManager.WakeLock lock = wakeLocks.get(id);
			if (lock != null) {
				lock.release();
				wakeLocks.remove(id);
			}
		}
	}
}
