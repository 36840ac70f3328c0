package com.valreren.app.backgroundtask.manager;

import android.os.AsyncTask;

import com.valreren.app.api.ApiTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Queue of API tasks. A task is dropped when one with the same id is still queued or running;
 * launch() starts the queued ones and records when each id was last started.
 */
public class ManagerTask {

	private final List<ApiTask> tasks = new ArrayList<>();
	private final HashMap<String, Long> launchTimes = new HashMap<>();

	/**
	 * False when the task was dropped as a twin of a queued or running one.
	 */
	public synchronized boolean addTask(ApiTask task) {
		removeFinished();
		for (ApiTask t : tasks) {
			if (t.getId().equals(task.getId())) {
				return false;
			}
		}
		tasks.add(task);
		return true;
	}

	public synchronized void launch() {
		removeFinished();
		for (ApiTask task : tasks) {
			if (task.getStatus() == AsyncTask.Status.PENDING) {
				launchTimes.put(task.getId(), System.currentTimeMillis());
				task.execute();
			}
		}
	}

	/**
	 * True when no task with this id was launched during the last millis milliseconds.
	 */
	public synchronized boolean passTimeForRelaunch(String key, int millis) {
		Long last = launchTimes.get(key);
		return last == null || System.currentTimeMillis() - last > millis;
	}

	private void removeFinished() {
		Iterator<ApiTask> it = tasks.iterator();
		while (it.hasNext()) {
			if (it.next().getStatus() == AsyncTask.Status.FINISHED) {
				it.remove();
			}
		}
	}
}
