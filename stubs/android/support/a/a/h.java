/*
 * Stand-in for the old support library's notification builder (outside code), with the members
 * GameNotifier calls: a() sets the app icon, d is the content intent, a(text) the title, b()
 * auto-cancel, b(text) the text, c() builds the notification.
 */
package android.support.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class h {

	private final Context context;
	private int icon;
	private CharSequence title;
	private CharSequence text;
	private boolean autoCancel = false;
	public PendingIntent d;

	public h(Context context) {
		this.context = context;
	}

	public h a() {
		icon = context.getApplicationInfo().icon;
		return this;
	}

	public h a(CharSequence title) {
		this.title = title;
		return this;
	}

	public h b() {
		autoCancel = true;
		return this;
	}

	public h b(CharSequence text) {
		this.text = text;
		return this;
	}

	public Notification c() {
		return new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(d)
				.setAutoCancel(autoCancel)
				.build();
	}
}
