/*
 * Inserts, selects and deletes role 西安, checking the JSON from select, the stored pinyin and
 * initials, and the audit row written by del.
 */
package role;

import static org.junit.Assert.*;

import auth.AuthService;
import auth.ContextTest;

import org.junit.Test;

public class RoleServiceTest extends ContextTest {

	@Test
	public void insertSelectAndDeleteARole() {
		// Clears any login name left on this thread by earlier tests.
		AuthService.loginName.set(null);
		assertEquals(0, RoleService.insert("西安", "分公司"));
		assertEquals("[{\"NAME\":\"西安\",\"DESCRIPTION\":\"分公司\"}]", RoleService.select("[NAME]='西安'"));
		// The role row stores unpadded pinyin "xian" and initials "xa".
		assertEquals("xian xa", jdao.queryForObject("select HANYUPINYIN + ' ' + HANYUPINYINCAPITAL from [ROLE] where [NAME]='西安'", String.class));
		assertEquals(0, RoleService.del("西安"));
		assertEquals("[]", RoleService.select("[NAME]='西安'"));
		assertEquals("删除新角色西安 ", jdao.queryForObject("select MESSAGE from AUDIT where SOURCE='role.RoleService.del()'", String.class));
	}

}
