/*
 * Holds the tasks the dispatcher is working through, and every access is synchronized on the
 * queue. The dispatcher adds and removes tasks and asks them in list order for runnables to
 * execute.
 */
package com.jalrelia.client.tasks;

import android.content.Context;

import com.jalrelia.client.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
	private static final String LOG_TAG = TaskQueue.class.getName();
	private Context mContext;
	List<BaseTask> mTasksList = new ArrayList<BaseTask>();
	BaseTask getTopTask() {
		return null;
	}
	synchronized void addTask(BaseTask task) {
		Log.d(LOG_TAG, "addTask  " + task.toString() + " before size:" + mTasksList.size());
		mTasksList.add(task);
	}

	synchronized void removeTask(BaseTask task) throws TaskFinishException{
		boolean ret = mTasksList.remove(task);
		if(ret == false) {
			throw new TaskFinishException(TaskConstants.TASKFINISH_REMOVE_FROM_QUEUE_ERROR);
		}
	}
	/**
	 * Asks tasks in order for runnables until maxNum have been collected. remainNum is measured
	 * against the list's total size, so the list must be empty on entry. With maxNum 1, the first
	 * task that yields a runnable ends the loop.
	 */
	public synchronized void getRunnableList(List<BaseRunnable> runnableList, int maxNum) {
		int remainNum = maxNum;
		for(int i = 0; i < mTasksList.size(); i++) {
			BaseTask task = mTasksList.get(i);
			task.getRunnableList(runnableList, remainNum);
			remainNum = maxNum - runnableList.size();
			if(remainNum == 0) {
				break;
			}
		}
	}

	synchronized void cancelAllTasks() {
		Log.d(LOG_TAG, "Cancel tasks count:" + mTasksList.size()
				+ " threadID:" + Thread.currentThread().getId());
		for (BaseTask task : mTasksList) {
			task.cancelTask();
		}
	}

}
