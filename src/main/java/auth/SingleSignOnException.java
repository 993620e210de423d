/*
 * Login failure raised when single sign-on is on and the account is already marked as in use.
 */
package auth;

import javax.security.auth.login.LoginException;

/**
 * 单一登录异常<br>
 * 
 * 禁止多点同时登录时账号已在使用
 * 
 */
public class SingleSignOnException extends LoginException {
	
	private static final long serialVersionUID = 4920471938712034415L;

	/**
	 * 单一登录异常
	 * 
	 * @param msg 异常信息
	 */
	public SingleSignOnException(String msg) {
		super(msg);
	}

}
