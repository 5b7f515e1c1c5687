package com.jalrelia.client.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音首字母 (pinyin4j).
 */
public class PinyinUtils {

	/**
	 * The uppercase pinyin initial of each Chinese character, ASCII letters kept (uppercased), other
	 * characters dropped; "#" when nothing is left (the side bar's letter for such names).
	 */
	public static String converterToFirstSpell(String text) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			for (char c : text.toCharArray()) {
				// ASCII digits, spaces and punctuation are dropped; only letters survive. For
				// example, "a1中" gives "AZ".
				if (c < 128) {
					if (Character.isLetter(c)) {
						sb.append(Character.toUpperCase(c));
					}
					continue;
				}
				try {
					// For a character with several readings only the first counts; a null result
					// (no pinyin) is skipped.
					String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (py != null && py.length > 0 && py[0].length() > 0) {
						sb.append(py[0].charAt(0));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
		}
		// Null or empty input, or input with nothing kept, gives "#".
		return sb.length() > 0 ? sb.toString() : "#";
	}
}
