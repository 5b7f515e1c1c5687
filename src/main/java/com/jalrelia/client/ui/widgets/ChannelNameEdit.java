/*
 * Restricts channel-name input to a 16-unit budget in which any character with a code above 127
 * counts as two units. A filter runs on every edit, measures the kept text plus the insertion, and
 * rejects the insertion if the total overflows, showing an error on the field. Each constructor
 * installs this filter, a hint and a one-line limit.
 */
package com.jalrelia.client.ui.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalrelia.client.R;

public class ChannelNameEdit extends EditText {
	
	InputFilter.LengthFilter mFilter = new InputFilter.LengthFilter(16) {
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
        	// The selected text being replaced no longer counts.
        	int destLen = getCharacterNum(dest.toString())
        			- getCharacterNum(dest.subSequence(dstart, dend).toString());
        	int sourceLen = getCharacterNum(source.toString());
        	// Example: 15 units already kept and one wide character typed gives 15 + 2 = 17, which
        	// is over 16, so the insertion is refused.
        	if(destLen + sourceLen > 16){
        		setError(getContext().getString(R.string.channel_name_too_long));
        		// The whole insertion is dropped rather than trimmed to fit, so an overflowing
        		// paste adds nothing.
        		source = "";
        	}
        	return source;
        }
    };

	public ChannelNameEdit(Context context) {
		super(context);
		setHint(context.getString(R.string.channel_name_hint));
		setFilters(new InputFilter[] {mFilter});
		setMaxLines(1);
	}

	public ChannelNameEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHint(context.getString(R.string.channel_name_hint));
		setFilters(new InputFilter[] {mFilter});
		setMaxLines(1);
	}

	public ChannelNameEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHint(context.getString(R.string.channel_name_hint));
		setFilters(new InputFilter[] {mFilter});
		setMaxLines(1);
	}
	
	private int getCharacterNum(String s)
	{
		return  TextUtils.isEmpty(s) ? 0 : (s.length() + getChineseNum(s));
	}
	
	private int getChineseNum(String s){
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// Narrowing to byte and widening back leaves only codes 0–127 unchanged, so every
			// other character adds one extra unit; "ab中" counts 3 + 1 = 4.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}	
}
