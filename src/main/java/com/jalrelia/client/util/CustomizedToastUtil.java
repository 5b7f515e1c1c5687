package com.jalrelia.client.util;

import android.content.Context;
import android.widget.Toast;

import com.jalrelia.client.R;

/**
 * The toast that tells the user that recommendations follow a like (more) or a dislike (less).
 */
public class CustomizedToastUtil {

	/**
	 * true shows the "more" prompt and false the "less" one, both as a short toast.
	 */
	public static void showRecommendDeletePrompt(Context ctx, boolean like) {
		Toast.makeText(ctx, like ? R.string.recommend_more_prompt : R.string.recommend_less_prompt,
				Toast.LENGTH_SHORT).show();
	}
}
