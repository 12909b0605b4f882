/*
 * Holds one process-wide LinkedList of pending items, created with the class and shared directly
 * through its public field.
 */
package com.doodlemobile.gamecenter.dispatch;

import java.util.LinkedList;
import java.util.List;

public final class TaskQueue {
	public List pending = new LinkedList();
	
	private static TaskQueue instance = new TaskQueue();
	
	private TaskQueue(){
		
	}
	
	public static TaskQueue getInstance(){
		return instance;
	}
}
