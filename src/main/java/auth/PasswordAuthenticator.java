/*
 * Checks a name and password pair against the Login row stored under that name. It then passes the
 * row to the inherited preauthenticate step, which can still refuse the account, and returns the
 * subject that buildSubject produces.
 */
package auth;

import auth.model.Login;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 用户名密码认证器
 * 
 */
public class PasswordAuthenticator extends Authenticator {
	
	/**
	 * 用户名密码认证器
	 * 
	 * @param hdao 数据访问器
	 * @param singleSignOn 单一登录
	 */
	public PasswordAuthenticator(HibernateTemplate hdao, boolean singleSignOn) {
		super(hdao, singleSignOn);
	}

	/**
	 * 验证登陆
	 * 
	 * @param obj 登录名称和密码组成的字符串数组
	 */
	@Override
	public Subject authenticate(Object obj) throws LoginException {
		String[] namePassword = (String[])obj;
		Login login = (Login)hdao.get(Login.class, namePassword[0]);
		// An unknown name and a wrong password give the same message, so the reply does not reveal
		// which of the two failed.
		if(login == null || !namePassword[1].equals(login.password)) {
			throw new FailedLoginException("用户名或密码错误");
		}
		preauthenticate(login);
		return buildSubject(login);
	}

}
