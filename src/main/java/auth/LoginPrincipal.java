/*
 * Principal that carries one login name and is serializable so it can travel inside a Subject.
 * equals and hashCode depend only on the name. compareTo orders login principals by name and puts
 * them before role principals, which keeps them first in the sorted set that Authenticator builds.
 */
package auth;

import java.io.Serializable;
import java.security.Principal;

/**
 * 登陆主体<br>
 * 
 * 以登陆名称唯一标识
 * 
 */
public class LoginPrincipal implements Principal, Serializable, Comparable<Principal> {
	
	private static final long serialVersionUID = -1351695412234732534L;
	
	/**
	 * 登陆名
	 * 
	 */
	private String login;

	/**
	 * 登陆主体
	 * 
	 */
	public LoginPrincipal() {}
	
	/**
	 * 登陆主体
	 * 
	 * @param login 登陆名
	 */
	public LoginPrincipal(String login) {
		if(login == null) {
			throw new NullPointerException("Login Name是null");
		}
		this.login = login;
	}
	
	@Override
	public boolean equals(Object o) {
		// A RolePrincipal with the same name is never equal, because the type is checked first.
		return o instanceof LoginPrincipal && login.equals(((LoginPrincipal)o).login);
	}
	
	@Override
	public int hashCode() {
		return login.hashCode();
	}
	
	@Override
	public String getName() {
		return login;
	}
	
	@Override
	public String toString() {
		return "LoginPrincipal[name=" + login + "]";
	}

	@Override
	public int compareTo(Principal o) {
		if(this == o) {
			return 0;
		}
		// A null argument sorts before this principal, and a Principal that is neither a
		// LoginPrincipal nor a RolePrincipal makes the comparison throw.
		if(o == null) {
			return 1;
		}
		if(o instanceof LoginPrincipal) {
			return login.compareTo(((LoginPrincipal)o).login);
		}
		if(o instanceof RolePrincipal) {
			return -1;
		}
		throw new IllegalArgumentException("Principal类型不正确");
	}

}
