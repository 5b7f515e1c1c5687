/*
 * Dummy background task that logs its id and then sleeps for one second. Queueing many of these
 * shows how the dispatcher runs tasks and reports that they are done.
 */
package com.jalrelia.client.test;

import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.util.Log;

public class TestTask extends BaseTask {

	private  final String LOG_TAG = "TestTask";

	private int mTaskId;

	public TestTask(BaseTaskListener listener, int id){
		super(listener);
		mTaskId = id;
	}
	@Override
	public void execute() {
		Log.d(LOG_TAG, "Thread " + mTaskId + " executed");
		try{
			Thread.sleep(1000);
		}catch(InterruptedException ie){
			ie.printStackTrace();
		}
	}

	public int getId(){
		return this.mTaskId ;
	}

}
