package com.bradetor.diving;

import static com.bradetor.diving.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.doodlemobile.gamecenter.storage.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ServerTimeTest {

	/**
	 * Seconds per day: server time and the values passed to PrefsStore are seconds, not
	 * milliseconds.
	 */
	private static final long DAY = 86400;

	@Test
	public void bonusFollowsTheServerTimeAndIsKept() throws Exception {
		MainActivity activity = launch().get();
		// Server time is expected to be UTC seconds plus PrefsStore.getTimezoneOffset(), within
		// ten seconds to allow for the fetch.
		long expected = System.currentTimeMillis() / 1000 + PrefsStore.getTimezoneOffset();
		assertTrue(Math.abs(activity.internalGetServerTime() - expected) < 10);
		assertEquals(0, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		// After a claim the count reads -1, which is how "already claimed today" shows.
		assertEquals(-1, activity.internalGetBonusCount());
		PrefsStore.serverTime += DAY;
		assertEquals(1, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		activity.finish();

		MainActivity again = launch().get();
		// Two claims on consecutive days leave a stored count of 1, because the first claim counts
		// as 0. The relaunch refetches the real server time, one day before the last recorded
		// claim, so the bonus reads -1.
		assertEquals(1, again.internalGetBonusAlreadyGet());
		assertEquals(-1, again.internalGetBonusCount());
	}

	@Test
	public void dayRules() {
		// Created only for its effect on PrefsStore's static state before the static calls below.
		new PrefsStore(RuntimeEnvironment.getApplication());
		PrefsStore.recordBonus(100 * DAY);
		// Five seconds after a claim is still the same day, so the result is -1.
		assertEquals(-1, PrefsStore.computeBonusDay(100 * DAY + 5));
		// The next day offers 1, continuing the streak.
		assertEquals(1, PrefsStore.computeBonusDay(101 * DAY));
		// Skipping a day offers 0, a fresh start.
		assertEquals(0, PrefsStore.computeBonusDay(102 * DAY));
		// A time before the last claim also gives -1.
		assertEquals(-1, PrefsStore.computeBonusDay(-1));
		for (long day = 101; day <= 106; day++) {
			PrefsStore.recordBonus(day * DAY);
		}
		// Seven consecutive claims, days 100 to 106, leave a count of 6, since the first claim
		// counts as 0.
		assertEquals(6, PrefsStore.getBonusCount());
		// After a full streak the next day offers 0 again, not 7.
		assertEquals(0, PrefsStore.computeBonusDay(107 * DAY));
		PrefsStore.recordBonus(110 * DAY);
		// A gap of several days resets the count to 0, and the day after continues at 1.
		assertEquals(0, PrefsStore.getBonusCount());
		assertEquals(1, PrefsStore.computeBonusDay(111 * DAY));
	}

	@Test
	public void remindersAreScheduledFiredAndCleared() throws Exception {
		ActivityController<MainActivity> controller = launch();
		MainActivity activity = controller.get();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		long now = System.currentTimeMillis();
		// Stopping the activity is what schedules the reminder alarms inspected below.
		controller.pause().stop();
		List<Long> hours = new ArrayList<Long>();
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// Each trigger is rounded to whole hours from now; a trigger 7,200,000 ms ahead gives
			// 2.
			hours.add(Math.round((alarm.getTriggerAtMs() - now) / 3600000.0));
			// Only a repeating alarm has a nonzero interval, and it must be the daily one, first
			// due in 24 hours.
			if (alarm.getIntervalMs() != 0) {
				assertEquals(24, Math.round((alarm.getTriggerAtMs() - now) / 3600000.0));
				assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			}
		}
		Collections.sort(hours);
		assertEquals(List.of(2L, 23L, 24L, 71L, 167L, 719L), hours);

		// Of types 5 and 9, only one posts a notification, the daily-bonus one checked below.
		new GameNotifier().onReceive(activity, new Intent().putExtra("Type", 5));
		new GameNotifier().onReceive(activity, new Intent().putExtra("Type", 9));
		assertEquals(1, shadowOf(notifications).size());
		Notification chest = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("REAL DIVING", chest.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Here is daily bonus time! Come and get a free gift!", chest.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(),
				shadowOf(chest.contentIntent).getSavedIntent().getComponent().getClassName());
		new GameNotifier().onReceive(activity, new Intent().putExtra("Type", 1));
		assertEquals(2, shadowOf(notifications).size());

		// Restarting the activity cancels every scheduled alarm and clears the posted
		// notifications.
		controller.restart();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		assertEquals(0, shadowOf(notifications).size());
	}
}
