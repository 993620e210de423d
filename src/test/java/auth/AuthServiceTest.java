/*
 * Tests the static subject registry in AuthService. close empties it, and a new AuthService
 * restores what close saved, while invalidate leaves nothing to restore. register takes serialized
 * subject messages built by message, and stores a subject whose principal class is not accepted as
 * null under its ticket.
 */
package auth;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;

import org.junit.Test;

public class AuthServiceTest {

	@Test
	public void closeSavesTheTicketsAndStartRestoresThem() {
		AuthService.subjects.put("saved", subject(new LoginPrincipal("dave"), new RolePrincipal("管理员")));
		AuthService.close();
		assertTrue(AuthService.subjects.isEmpty());
		// Constructing AuthService reloads the subjects saved by close, so the ticket comes back
		// with both principals.
		new AuthService();
		assertEquals("[LoginPrincipal[name=dave], RolePrincipal[name=管理员]]", Arrays.toString(AuthService.subjects.get("saved").getPrincipals().toArray()));
		// invalidate empties the registry, and the next construction shows it also left nothing to
		// restore.
		AuthService.invalidate();
		assertTrue(AuthService.subjects.isEmpty());
		new AuthService();
		assertTrue(AuthService.subjects.isEmpty());
	}

	@Test
	public void registerAcceptsOnlyPrincipalClassesOnItsList() throws Exception {
		AuthService.register(message("good", subject(new LoginPrincipal("dave"))));
		assertEquals("[LoginPrincipal[name=dave]]", Arrays.toString(AuthService.subjects.get("good").getPrincipals().toArray()));
		// X500Principal is not an accepted class, so the ticket is kept with a null subject rather
		// than dropped.
		AuthService.register(message("bad", subject(new X500Principal("CN=dave"))));
		assertTrue(AuthService.subjects.containsKey("bad"));
		assertNull(AuthService.subjects.get("bad"));
		// unregister removes the ticket key entirely, not just its subject.
		AuthService.unregister("good");
		assertFalse(AuthService.subjects.containsKey("good"));
	}

	private static Subject subject(Principal... principals) {
		Subject subject = new Subject();
		for(Principal p : principals) {
			subject.getPrincipals().add(p);
		}
		return subject;
	}

	/**
	 * Builds a register message: the ticket under TICKET_KEY and the Java-serialized subject bytes
	 * under SUBJECT_KEY.
	 */
	private static Map<String, Object> message(String ticket, Subject subject) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(subject);
		oos.close();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(AuthConstants.TICKET_KEY, ticket);
		map.put(AuthConstants.SUBJECT_KEY, bos.toByteArray());
		return map;
	}

}
