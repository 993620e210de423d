/*
 * Walks one password login through failure, success and logout in the Spring context. It checks
 * the returned codes and messages and the ticket on the thread. It also checks the subject
 * registry, which is awaited because it updates later, and the LOGIN row's in-use flag, address
 * and time.
 */
package login;

import static org.junit.Assert.*;

import auth.AuthService;
import auth.ContextTest;
import logout.LogoutService;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class LoginTest extends ContextTest {

	@Test
	public void logInAndOut() throws Exception {
		jdao.update("insert into [LOGIN] ([NAME],PASSWORD,REALNAME) values ('carol','pw','卡罗尔')");
		// The login address comes from this thread value and is stored on the LOGIN row.
		AuthService.loginAddress.set("192.0.2.7");
		assertEquals("用户名或密码错误", PasswordLoginService.login("carol", "bad"));
		assertEquals("用户名或密码错误", PasswordLoginService.login("nobody", "pw"));
		// A null name gives code "1" instead of the wrong-password message.
		assertEquals("1", PasswordLoginService.login(null, "pw"));
		assertFalse(PasswordLoginService.loginned());

		assertEquals("0", PasswordLoginService.login("carol", "pw"));
		// A successful login leaves the new ticket on the thread.
		final String ticket = AuthService.ticket.get();
		assertTrue(PasswordLoginService.loginned());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return AuthService.subjects.containsKey(ticket);
			}
		});
		assertEquals("[LoginPrincipal[name=carol]]", Arrays.toString(AuthService.subjects.get(ticket).getPrincipals().toArray()));
		Map<String, Object> row = jdao.queryForMap("select [USING],LOGINADDRESS,LOGINTIME from [LOGIN] where [NAME]='carol'");
		assertEquals(true, row.get("USING"));
		assertEquals("192.0.2.7", row.get("LOGINADDRESS"));
		assertNotNull(row.get("LOGINTIME"));

		assertEquals("0", LogoutService.logout());
		// Logout sets the ticket to logout, which the filter turns into an expired cookie.
		assertEquals("logout", AuthService.ticket.get());
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !AuthService.subjects.containsKey(ticket);
			}
		});
		assertEquals(false, jdao.queryForObject("select [USING] from [LOGIN] where [NAME]='carol'", Boolean.class));
		assertFalse(PasswordLoginService.loginned());
		// A second logout reports that the user has already logged out.
		assertEquals("您已注销过了", LogoutService.logout());
	}

}
