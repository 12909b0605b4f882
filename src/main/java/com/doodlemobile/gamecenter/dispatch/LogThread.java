/*
 * Posts runnables to one lazily started background looper thread. post is synchronized, so the
 * first concurrent callers create a single thread and handler, and tasks run one at a time in
 * posting order.
 */
package com.doodlemobile.gamecenter.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class LogThread extends HandlerThread {
	
	private static LogThread thread = null;
	private static Handler handler = null;

	private LogThread(String name) {
		super(name);
	}

	public synchronized static void post(Runnable task) {
		if(handler == null) {
			if(thread == null)
				thread = new LogThread("dm_log_thread");
			
			if(thread != null && !thread.isAlive())
				thread.start();
			
			Looper loop = thread.getLooper();
			handler = new Handler(loop);
		}
		
		handler.post(task);
	}

}
