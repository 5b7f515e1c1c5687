package com.jalrelia.client.tasks;

import android.content.Context;
import android.os.Handler;

import com.jalrelia.client.HipuApplication;
import com.jalrelia.client.util.Log;

import java.util.List;

/**
 * States go INIT, HAS_DISPATCH, IS_RUNNING, HAS_FINISHED; only INIT tasks are handed out by
 * getRunnableList.
 */
public class BaseTask {
	private static final String LOG_TAG = BaseTask.class.getName();
	enum States {
		INIT, HAS_DISPATCH, IS_RUNNING, HAS_FINISHED
	};
	protected volatile BaseTaskResult mResult = null;
	States mState = States.INIT;
	private volatile BaseTaskListener mListener;
	private final BaseParentTask mParent;
	private Handler mHandler;
	private boolean mCancel = false;
	private Thread mRunThread;
	private volatile boolean mJustMakeDataVisible;
	protected final Context mContext = HipuApplication.getApplication().getBaseContext();

	/**
	 * A write of the volatile flag before posting and a read of it in the posted runnable give a
	 * happens-before edge, so the handler thread sees the result fields.
	 */
	private void makeDataVisible(boolean reset) {
		if (reset) {
			if (mJustMakeDataVisible) {
				// barrier
			}
		} else {
			mJustMakeDataVisible = true;
		}
	}

	protected BaseTask(BaseTaskListener listener) {
		this(listener, null);
	}

	protected BaseTask(BaseTaskListener listener, BaseParentTask parentTask) {
		this.mListener = listener;
		this.mParent = parentTask;
	}

	public void setListener(BaseTaskListener listener) {
		this.mListener = listener;
	}

	protected Context getContext() {
		return mContext;
	}

	public BaseTaskListener getListener() {
		return mListener;
	}

	public BaseParentTask getParentTask() {
		return mParent;
	}

	public BaseTaskResult getResult() {
		return mResult;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Handler getHandler() {
		// Without a handler set on the task, callbacks go to the dispatcher's handler.
		return mHandler == null ? TaskDispatcher.getInstance().getHandler()
				: mHandler;
	}

	public int getTaskInternalErrorCode() {
		return -1;
	}

	public String getTaskInternalErrorString() {
		return "internal_error";
	}

	public String toString() {
		String result = this.getClass().getCanonicalName() + this.hashCode()
				+ " threadID:" + Thread.currentThread().getId() + " id: ";
		return result;
	}

	public void notifyChildFinished(final BaseTask childTask) {
		if (getListener() == null) {
			return;
		}
		makeDataVisible(false);

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				makeDataVisible(true);
				if (getListener() != null) {
					getListener().onChildTaskFinish(childTask);
				}
			}
		});
	}

	public void notifyAllFinished() {
		if (getListener() == null) {
			return;
		}
		makeDataVisible(false);

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				makeDataVisible(true);
				// The listener is checked again on the handler thread since setListener may have
				// cleared it after posting.
				if (getListener() != null) {
					getListener().onAllFinish(BaseTask.this);
				}
			}
		});
	}

	public void notifyTaskCancel() {
		if (getListener() == null) {
			return;
		}
		makeDataVisible(false);
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				makeDataVisible(true);
				if (getListener() != null) {
					getListener().onCancel();
				}
			}
		});
	}

	boolean hasFinished() {
		return mState == States.HAS_FINISHED;
	}

	public void finishSuccessfully() {
		mState = States.HAS_FINISHED;
		mResult = new BaseTaskResult(TaskConstants.TASK_SUCCESS);
	}

	public void finishByError(TaskException e) {
		Log.d(LOG_TAG, "finishByError  " + this.toString() + " error:"
				+ e.getMessage());
		mResult = new BaseTaskResult(e);
		mState = States.HAS_FINISHED;
	}

	public void finishByCancel() {
		Log.d(LOG_TAG, "finishByCancel  " + this.toString());
		mResult = new BaseTaskResult(TaskConstants.TASK_CANCEL);
		mState = States.HAS_FINISHED;
	}

	protected boolean hasBeenCanceled() {
		return mCancel;
	}

	public synchronized void cancelTask() {
		Log.d(LOG_TAG, "flagCancel  " + this.toString());
		mCancel = true;
		if (mRunThread != null) {
			try {
				mRunThread.interrupt();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Puts the task back to INIT and clears cancel so getRunnableList can dispatch it again.
	 */
	public synchronized void resumeTask() {
		mCancel = false;
		mState = States.INIT;
	}

	/**
	 * Think for the case which a task has been canceled while it is added to
	 * the dispatcher queue. As we use interrupt to flag the task as canceled,
	 * after we check is false, we need to make sure the next progress(doing
	 * socket or other) should still need to check it
	 * 
	 * @return Returns whether the async task has already been canceled.
	 * @see clearCancel
	 */
	private synchronized boolean checkCancelBeforeRun() {
		if (!mCancel) {
			// The running thread is recorded under the lock so cancelTask can interrupt it until
			// run clears it.
			mRunThread = Thread.currentThread();
			return false;
		}
		return true;
	}

	private synchronized void clearCancel() {
		try {
			// Clears the interrupt status left by a cancel so the pooled thread does not carry it
			// into the next task.
			Thread.interrupted();
		} catch (Exception e) {
		}
		mRunThread = null;
	}

	public synchronized void getRunnableList(List<BaseRunnable> list, int maxNum) {
		if (mState == States.INIT) {
			list.add(new BaseRunnable(this));
			mState = States.HAS_DISPATCH;
		}
	}

	public void run() {
		Log.d(LOG_TAG, "run  " + this.toString());
		if (checkCancelBeforeRun()) {
			finishByCancel();
			notifyAllFinished();
			return;
		}

		mState = States.IS_RUNNING;
		try {
			execute();
			finishSuccessfully();
		} catch (TaskCancelException e) {
			// A cancel thrown from execute ends as canceled, not as an error.
			finishByCancel();
		} catch (TaskExecuteException e) {
			finishByError(e);
		} catch (Throwable t) {
			t.printStackTrace();
			finishByError(new TaskExecuteException(TaskConstants.TASK_GENERAL_FAIL));
		}
		// However execute ended, the interrupt is cleared and the thread forgotten, so a later
		// cancelTask does not interrupt the pooled thread while it runs another task.
		clearCancel();

		notifyAllFinished();
	}

	/**
	 * Subclasses must override this; the base version throws, which run turns into a general
	 * failure.
	 */
	public void execute() throws TaskExecuteException, TaskCancelException {
		throw new NullPointerException();
	}
}
