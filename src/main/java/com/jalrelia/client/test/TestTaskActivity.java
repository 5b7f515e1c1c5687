/*
 * Test screen that reads a task count from an edit field, clamps it to the range 1 to 60, and
 * queues that many one-second TestTask instances on the shared TaskDispatcher. One listener
 * appends a line to the result view as each task reports completion. mInfo is reset before each
 * batch, so the finish lines of a run build up together. The screen also offers the same network
 * status check as the network test screen.
 */
package com.jalrelia.client.test;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.tasks.BaseTask;
import com.jalrelia.client.tasks.BaseTaskListener;
import com.jalrelia.client.tasks.TaskDispatcher;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.Log;
import com.jalrelia.client.util.NetworkUtil;

/**
 * Test task module: starts a number of test tasks and shows when each one finishes.
 * */
public class TestTaskActivity extends HipuBaseActivity {
	/**
	 * Last count that was asked for; the starting 6 is overwritten on every start.
	 */
	int mTaskCount = 6;
	TextView mTxtResult ;
	EditText mEdtTaskCount;
	String mInfo = null;

	/**
	 * A single listener is shared by every queued task, and each onAllFinish call redraws the
	 * whole accumulated text.
	 */
	BaseTaskListener mListener = new BaseTaskListener(){


		@Override
		public void onAllFinish(BaseTask task) {
			// The cast holds for tasks queued here, because startTestTasks only registers this
			// listener on TestTask instances.
			TestTask test = (TestTask)task ;
			mInfo += "Finished Task" + test.getId() + "\n" ;
			// Because mInfo starts empty, the first finish replaces the "Going to start" header
			// set by startTask.
			mTxtResult.setText(mInfo);
		}

		@Override
		public void onChildTaskFinish(BaseTask childTask) {
		}

		@Override
		public void onCancel() {
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_task_layout);

        mTxtResult = (TextView)findViewById(R.id.test_task_result);
        mEdtTaskCount = (EditText)findViewById(R.id.test_task_count) ;

        mTxtResult.setMovementMethod(new ScrollingMovementMethod());

    }

    /**
     * Click handler from the layout. Empty or non-numeric text counts as too few, so one task
     * starts.
     */
    public void startTask(View v){
        try {
            mTaskCount =Integer.parseInt(mEdtTaskCount.getText().toString());
        } catch (NumberFormatException e) {
            mTaskCount = 0;
        }
        // Example: "0", "-3" or "abc" all end up here as 1, and the field is rewritten to match.
        if(mTaskCount < 1){
        	mTaskCount = 1 ;
        	mEdtTaskCount.setText("1");
        }
        // Counts above 60 are capped to 60 tasks.
        if(mTaskCount > 60){
        	mTaskCount = 60 ;
        	mEdtTaskCount.setText("60");
        }
    	mTxtResult.setText("Going to start " + mTaskCount + " tasks:\n");

    	Log.d("TestTaskActivity", "Task Number:" + mTaskCount + "\n");

    	startTestTasks(mTaskCount);

    }

    public void testNetwork(View v){
    	String netInfo ;
    	if(NetworkUtil.isNetworkConnected()){
    		netInfo = "Network connected.\n";
    	}else{
    		netInfo = "Network disconnected.\n";
    	}

    	int type = NetworkUtil.getActiveNetworkType();

    	switch(type){
    	case -1:
    		netInfo += "No network";
    		break ;
    	case 0:
    		netInfo += "Mobile network" ;
    		break ;
    	case 1:
    		netInfo += "Wifi network" ;
    		break ;
    	default:
    		netInfo += "other network" ;
    		break ;

    	}
    	mTxtResult.setText(netInfo);
    }

    private void startTestTasks(int count){
    	// Reset here so a new batch does not append to the lines of the previous one. Ids run from
    	// 0 to count-1, so a count of 3 yields Finished Task0 to Task2 in the order the listener
    	// is called.
    	mInfo = "" ;
		for(int i=0; i<count; i++){
	    	TestTask test = new TestTask(mListener,i);
	    	TaskDispatcher.getInstance().addTask(test);
		}

    }
}
