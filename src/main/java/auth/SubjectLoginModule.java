/*
 * JAAS login module that does no checking of credentials itself. It only requires that the subject
 * passed to initialize already holds a LoginPrincipal. commit, abort and logout do nothing and
 * report success.
 */
package auth;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * 主体登陆模块<br>
 * 
 * 主体已由认证器建立<br>
 * 含有登陆主体时登陆成功
 * 
 */
public class SubjectLoginModule implements LoginModule {
	
	/**
	 * 安全主体
	 * 
	 */
	private Subject subject;

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler, Map<String, ?> sharedState, Map<String, ?> options) {
		// initialize must run before login, which reads this subject.
		this.subject = subject;
	}

	@Override
	public boolean login() throws LoginException {
		// A subject without a LoginPrincipal fails the whole login here, even if it holds other
		// principals.
		if(subject.getPrincipals(LoginPrincipal.class).isEmpty()) {
			throw new FailedLoginException("没有登陆主体");
		}
		return true;
	}

	@Override
	public boolean commit() {
		return true;
	}

	@Override
	public boolean abort() {
		return true;
	}

	@Override
	public boolean logout() {
		return true;
	}

}
