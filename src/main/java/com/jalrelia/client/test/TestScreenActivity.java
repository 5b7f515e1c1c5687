/*
 * Shows the default display's metrics as plain text: pixel size, physical dots per inch on each
 * axis, scaled density, density dpi and a density bucket label. All the work runs once in
 * onCreate, which builds the text and sets a TextView created in code as the whole content view.
 */
package com.jalrelia.client.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

public class TestScreenActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager wmg = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills the new DisplayMetrics object in place.
		wmg.getDefaultDisplay().getMetrics(dm);

		StringBuilder buffer = new StringBuilder();

		buffer.append("width:" + dm.widthPixels + " ");
		buffer.append("\theight:" + dm.heightPixels + " pixels\n");

		buffer.append("width:" + dm.xdpi + " ");
		buffer.append("\theight" + dm.ydpi + " pixels per inch\n");
		buffer.append("scaled density:" + dm.scaledDensity + "\n");
		buffer.append("Density dpi:" + dm.densityDpi + " dots per inch\n");

		String type = null;
		// Only exact bucket values get a label. Any other dpi, such as 480, leaves type null, so
		// string concatenation prints "density: null".
		switch(dm.densityDpi){
		case DisplayMetrics.DENSITY_LOW:
			type = "low";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			type = "middle";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			type = "high";
			break;
		case DisplayMetrics.DENSITY_TV:
			type = "tv";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			type = "extra high";
			break;
		default:
			break;
		}
		buffer.append("density: "+type+"\n");

		TextView v = new TextView(this);
		v.setText(buffer.toString());

		setContentView(v);

	}
}
