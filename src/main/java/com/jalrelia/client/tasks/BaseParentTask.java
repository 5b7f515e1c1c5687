/*
 * Runs a group of child tasks and finishes once they have all ended. getRunnableList collects
 * runnables from the children, up to a cap. As each child ends, handleFinishedChild moves it from
 * mChildTaskList to mFinishedTaskList, calls onChildFinished and notifies the listener. When no
 * children remain, it finishes the parent successfully. If stop-on-failure is on (the default),
 * the first failed child ends the parent with TASKFINISH_CHILD_ERROR instead.
 */
package com.jalrelia.client.tasks;

import com.jalrelia.client.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BaseParentTask extends BaseTask {
	private static final String LOG_TAG = BaseParentTask.class.getName();

	protected List<BaseTask> mChildTaskList = new ArrayList<BaseTask>();
	protected List<BaseTask> mFinishedTaskList = new ArrayList<BaseTask>();

	/**
	 * Defaults to true, so a failed child ends the parent unless the two-argument constructor
	 * turns this off.
	 */
	private Boolean mStopWhenChildFailed = true;

	public BaseParentTask(BaseTaskListener listener) {
		super(listener);
	}

	public BaseParentTask(BaseTaskListener listener, Boolean stopWhenChildFail) {
		super(listener);
		mStopWhenChildFailed = stopWhenChildFail;
	}

	@Override
	public String toString() {
		String result = super.toString() + " childNum:" + getCurrentChildNum();
		return result;
	}

	@Override
	public synchronized void getRunnableList(List<BaseRunnable> list, int maxNum) {
		if (!mChildTaskList.isEmpty()) {
			int listSizeOld = list.size();
			int newBaseRunnableNum = maxNum;

			for (int i = 0; i < mChildTaskList.size(); i++) {
				BaseTask childTask = mChildTaskList.get(i);
				childTask.getRunnableList(list, newBaseRunnableNum);
				newBaseRunnableNum = maxNum - (list.size() - listSizeOld);
				if (newBaseRunnableNum == 0) {
					break;
				}
			}
		}
		return;
	}

	public synchronized int getCurrentChildNum() {
		return mChildTaskList.size();
	}

	public synchronized boolean addChildTask(BaseTask task) {
		mChildTaskList.add(task);
		return true;
	}

	synchronized void removeChildTask(BaseTask task) throws TaskFinishException {
		// The child is recorded as finished before the checks, so it lands in mFinishedTaskList
		// even when an exception follows.
		mFinishedTaskList.add(task);

		if (mChildTaskList.size() == 0) {
			throw new TaskFinishException(
					TaskConstants.TASKFINISH_CHILDLIST_DOES_NOT_EXIST);
		}
		boolean bResult = mChildTaskList.remove(task);

		if (!bResult) {
			throw new TaskFinishException(
					TaskConstants.TASKFINISH_CHILD_SHOULD_BE_IN_CHILDLIST);
		}
	}

	public synchronized void cancelTask() {
		super.cancelTask();
		// Only children still in the list are canceled, because finished children were already
		// removed.
		for (BaseTask task : mChildTaskList) {
			task.cancelTask();
		}
	}

	protected boolean shouldStopWhenChildFail() {
		return mStopWhenChildFailed;
	}

	synchronized void handleFinishedChild(BaseTask task)
			throws TaskFinishException {
		Log.d(LOG_TAG, "handleFinishedChild  " + this.toString() + " child:"
				+ task.toString());
		if (!task.hasFinished()) {
			throw new TaskFinishException(
					TaskConstants.TASKFINISH_CHILD_SHOULD_BE_FINISHED);
		}
		// A canceled parent finishes as canceled and posts only onCancel. The child is not removed
		// from the list in this case.
		if (hasBeenCanceled()) {
			finishByCancel();
			notifyTaskCancel();
			return;
		}

		removeChildTask(task);
		// With stop-on-failure off, a failed child is handled like a successful one, and the
		// parent can still end with success.
		if (shouldStopWhenChildFail() && !task.getResult().isSuccessful()) {
			finishByError(new TaskFinishException(
					TaskConstants.TASKFINISH_CHILD_ERROR));
			notifyAllFinished();
		} else {
			try {
				onChildFinished(task);
			} catch (TaskFinishException e) {
				// An error thrown here ends the parent with that error at once; notifyChildFinished
				// still runs, and the error is not overwritten when no children remain.
				finishByError(e);
				notifyAllFinished();
			}

			notifyChildFinished(task);
			// Finishes the parent when the last child is handled, unless onChildFinished already
			// ended it with an error. For example, with two children the second finish brings the
			// count to 0 and posts onAllFinish.
			if (getCurrentChildNum() == 0 && !hasFinished()) {
				finishSuccessfully();
				notifyAllFinished();
			}
		}
	}

	/**
	 * Called when a child task has finished and the parent was not stopped by
	 * a failed child. Subclasses override it to do their own work; a thrown
	 * TaskFinishException makes the parent finish with that error.
	 */
	public void onChildFinished(BaseTask task) throws TaskFinishException {
		throw new NullPointerException();
	}
}
