/*
 * Diagnostic screen that writes the connection state and the active network type into a scrolling
 * text view, and can also send a channel-list request. onCreate looks up that text view, and
 * testNetwork writes to it, so the layout must be set before any click reaches testNetwork.
 */
package com.jalrelia.client.test;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalrelia.client.R;
import com.jalrelia.client.api.channel.UserChannelListApi;
import com.jalrelia.client.ui.HipuBaseActivity;
import com.jalrelia.client.util.NetworkUtil;

public class TestNetworkActivity extends HipuBaseActivity {

	String mInfo = null;
	TextView mTxtResult ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_network_layout);

        mTxtResult = (TextView)findViewById(R.id.test_task_result);
        // The scrolling movement method lets result text longer than the view be scrolled inside
        // it.
        mTxtResult.setMovementMethod(new ScrollingMovementMethod());
    }

    public void testNetwork(View v){
    	String netInfo ;
    	if(NetworkUtil.isNetworkConnected()){
    		netInfo = "Network connected.\n";
    	}else{
    		netInfo = "Network disconnected.\n";
    	}

    	// Codes -1, 0 and 1 get the labels no network, mobile and Wi-Fi, and any other code falls
    	// to the default; for example, 7 gives "other network".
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

    public void testBackGroundLogin(View v){
    	// The request is built with a null argument and dispatched, and this screen shows nothing
    	// of its outcome.
    	UserChannelListApi api = new UserChannelListApi(null) ;
    	api.dispatch();
    }
}
