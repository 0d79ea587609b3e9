/*
 * Promotes a service to the foreground with an ongoing notification that opens a given activity
 * when tapped, and demotes it again. The promotion is skipped entirely when getRegisterIconShow()
 * in the application settings returns false.
 */
package unique.packagename.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import unique.packagename.VippieApplication;

public class ServiceForegroundController {
	/**
	 * String.hashCode is fixed by its specification, so this ID stays the same across runs and
	 * each call replaces the same notification.
	 */
	private static final int ID = ServiceForegroundController.class.getName()
			.hashCode();

	private Service mService;

	public ServiceForegroundController(Service service) {
		mService = service;

	}

	private Notification createNotification(int iconId, String title,
			String contentText, String tickerText, Class<?> clazz, int flags,
			Bundle extras) {
		Intent intent = new Intent(mService, clazz);
		intent.addFlags(flags);
		if (extras != null) {
			intent.putExtras(extras);
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and overwrites
		// its extras with these.
		PendingIntent pendingintent = PendingIntent.getActivity(mService, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder b = new NotificationCompat.Builder(mService)
				.setTicker(tickerText);

		if (pendingintent != null) {
			b.setContentTitle(title).setContentText(contentText)
					.setSmallIcon(iconId).setContentIntent(pendingintent);
		}

		Notification notification = b.build();
		// The ongoing flag keeps the user from swiping the notification away.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		return notification;
	}

	public void startForeground(int iconId, String title, String contentText,
			String tickerText, Class<?> clazz, int flags, Bundle extras) {
        if(VippieApplication.getSettings().getRegisterIconShow())
        {
        Notification notification = createNotification(iconId, title, contentText,
                tickerText, clazz, flags, extras);

        mService.startForeground(ID, notification);
        }
	}

	public void stopForeground() {
		// Passing true also removes the notification.
		mService.stopForeground(true);
	}

}
