/*
 * Converts a string to pinyin one char at a time through one shared instance, whose pinyin4j
 * output format is set once in the constructor and only read after that.
 */
package com.qualaria.card.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j)：每个汉字换成它的第一个读音（小写、无声调、ü 写作 v），其他字符不变。
 */
public class CharacterParser {
	/**
	 * The instance is created eagerly, so getInstance never returns null.
	 */
	private static final CharacterParser instance = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/**
	 * Null gives "". Example: for "张a", 张 becomes "zhang" and 'a' is kept, giving "zhanga".
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] spells = null;
			try {
				// For characters with no pinyin this returns null or an empty array, and the char
				// itself is appended instead. For a character with several readings, only the
				// first is kept.
				spells = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			sb.append(spells != null && spells.length > 0 ? spells[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
