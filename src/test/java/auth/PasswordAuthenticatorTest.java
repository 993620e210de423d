/*
 * Checks the order in which preauthenticate refuses: account expiry, then lock, then password
 * expiry, then single sign-on. The test starts with all four conditions failing and clears one at
 * a time.
 */
package auth;

import static org.junit.Assert.*;

import auth.model.Login;

import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginException;

import org.junit.Test;

public class PasswordAuthenticatorTest {

	@Test
	public void preauthenticateRefusesInOrder() throws LoginException {
		Login login = new Login();
		login.accountExpireTime = "2000-01-01 00:00:00";
		login.lock = true;
		login.passwordExpireTime = "2000-01-01 00:00:00";
		login.using = true;
		// The same Login passes once single sign-on is turned off. That is the only difference
		// between this authenticator and the one in the last call.
		Authenticator singleSignOn = new PasswordAuthenticator(null, true);
		assertRefused(singleSignOn, login, AccountExpiredException.class);
		login.accountExpireTime = "2999-01-01 00:00:00";
		assertRefused(singleSignOn, login, AccountLockedException.class);
		login.lock = false;
		assertRefused(singleSignOn, login, CredentialExpiredException.class);
		login.passwordExpireTime = null;
		assertRefused(singleSignOn, login, SingleSignOnException.class);
		// With single sign-on off, the in-use flag alone no longer refuses the login.
		new PasswordAuthenticator(null, false).preauthenticate(login);
	}

	private static void assertRefused(Authenticator authenticator, Login login, Class<? extends LoginException> type) {
		try {
			authenticator.preauthenticate(login);
			fail(type.getSimpleName() + " expected");
		} catch(LoginException e) {
			// The exception class must match exactly, so a subclass of the expected type would
			// fail the test.
			assertEquals(type, e.getClass());
		}
	}

}
