/*
 * Tests Permission.implies and the ordering of LoginPrincipal and RolePrincipal.
 */
package auth;

import static org.junit.Assert.*;

import java.security.Principal;
import java.util.Arrays;
import java.util.TreeSet;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class PermissionTest {

	@Test
	public void impliesSameNameWithEveryAskedActionHeld() {
		Permission held = new Permission("role", "insert,del");
		// Order and spaces do not matter, because the trimmed action lists are compared by
		// containment.
		assertTrue(held.implies(new Permission("role", "del, insert")));
		assertTrue(held.implies(new Permission("role", null)));
		assertFalse(held.implies(new Permission("role", "del,update")));
		assertFalse(held.implies(new Permission("function", "del")));
		// A held permission with no actions implies only requests that also have none.
		assertFalse(new Permission("role", null).implies(new Permission("role", "del")));
	}

	@Test
	public void loginPrincipalsComeFirstThenRolesByName() {
		TreeSet<Principal> principals = new TreeSet<Principal>(Arrays.asList(new RolePrincipal("b"), new LoginPrincipal("z"), new RolePrincipal("a"), new LoginPrincipal("y")));
		// Login principals sort before role principals, and each kind sorts by name.
		assertEquals("[LoginPrincipal[name=y], LoginPrincipal[name=z], RolePrincipal[name=a], RolePrincipal[name=b]]", principals.toString());
		for(Comparable<Principal> p : Arrays.<Comparable<Principal>>asList(new LoginPrincipal("a"), new RolePrincipal("a"))) {
			try {
				// Both classes throw IllegalArgumentException when compared with any other
				// Principal type.
				p.compareTo(new X500Principal("CN=a"));
				fail("another Principal type compared");
			} catch(IllegalArgumentException e) {
			}
		}
	}

}
