/*
 * Tests the three pinyin conversions and a Role ordering that depends on padded pinyin.
 */
package util;

import static org.junit.Assert.*;

import auth.model.Role;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class HanyupinyinTest {

	@Test
	public void convertsChineseAndPassesOtherCharacters() {
		assertEquals("guanliyuanA1", Hanyupinyin.toHanyuPinyinWithoutPadding("管理员A1"));
		assertEquals("glyA1", Hanyupinyin.toHanyuPinyinCapital("管理员A1"));
		assertEquals("xi    an    A", Hanyupinyin.toHanyuPinyinWithPadding("西安A"));
	}

	@Test
	public void rolesOrderByShowOrderThenFrequencyThenSyllables() {
		// The expected order puts the role with a show order first, then the one with a frequency.
		// 西安 comes before 先 because padded "xi    an    " has a space where "xian  " has a.
		Role xian = role("先", null, null), xiAn = role("西安", null, null), often = role("张", null, 5L), first = role("王", -1, null);
		TreeSet<Role> roles = new TreeSet<Role>(Arrays.asList(xian, xiAn, often, first));
		assertEquals(Arrays.asList(first, often, xiAn, xian), Arrays.asList(roles.toArray()));
	}

	private static Role role(String name, Integer showOrder, Long frequency) {
		return new Role(name, null, null, null, showOrder, frequency, null, null);
	}

}
