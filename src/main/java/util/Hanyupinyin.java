/*
 * Converts strings to pinyin through pinyin4j, using one shared format: lowercase, no tone marks,
 * and ü written as v. Each character goes through pinyin, which yields its first reading, or null
 * when the library has none. Full pinyin, padded pinyin and initials all build on that result and
 * keep other characters unchanged. Padding brings each syllable to six characters, so padded
 * strings compare syllable by syllable.
 */
package util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉语拼音工具<br>
 * 
 * 汉字转为小写无声调拼音<br>
 * 其他字符原样保留
 * 
 */
public class Hanyupinyin {
	
	/**
	 * 补齐后每个汉字拼音的宽度
	 * 
	 */
	private static final int PADDING_WIDTH = 6;
	
	/**
	 * 拼音输出格式
	 * 
	 */
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as the letter v.
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}
	
	/**
	 * 全拼
	 * 
	 * @param s 字符串
	 */
	public static String toHanyuPinyinWithoutPadding(String s) {
		return toHanyuPinyin(s, 0);
	}
	
	/**
	 * 拼音首字母
	 * 
	 * @param s 字符串
	 */
	public static String toHanyuPinyinCapital(String s) {
		StringBuilder sb = new StringBuilder();
		for(char c : s.toCharArray()) {
			String pinyin = pinyin(c);
			// Takes the first letter of the first reading: "管理员A1" gives "glyA1".
			sb.append(pinyin == null ? c : pinyin.charAt(0));
		}
		return sb.toString();
	}
	
	/**
	 * 每个汉字的拼音以空格补齐到同一宽度<br>
	 * 
	 * 使字符串按音节逐个比较
	 * 
	 * @param s 字符串
	 */
	public static String toHanyuPinyinWithPadding(String s) {
		return toHanyuPinyin(s, PADDING_WIDTH);
	}
	
	/**
	 * 拼音，每个汉字的拼音以空格补齐到给定宽度
	 * 
	 * @param s 字符串
	 * @param width 宽度
	 */
	private static String toHanyuPinyin(String s, int width) {
		StringBuilder sb = new StringBuilder();
		for(char c : s.toCharArray()) {
			String pinyin = pinyin(c);
			if(pinyin == null) {
				sb.append(c);
			} else {
				sb.append(pinyin);
				// Width 0 adds nothing. Width 6 pads "xi" with four spaces, so "西安A" gives "xi
				// an    A". A syllable longer than the width is kept whole.
				for(int i = pinyin.length(); i < width; i++) {
					sb.append(' ');
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 单个字符的拼音
	 * 
	 * @param c 字符
	 * @return 多音字取第一个读音，不是汉字时为null
	 */
	private static String pinyin(char c) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// For a character with several readings, the first one the library lists is used.
			return pinyins == null || pinyins.length == 0 ? null : pinyins[0];
		} catch(BadHanyuPinyinOutputFormatCombination e) {
			// The checked format exception is wrapped as unchecked, since FORMAT is fixed when the
			// class loads.
			throw new IllegalStateException(e);
		}
	}

}
