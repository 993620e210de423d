/*
 * Serializable account row read by PasswordAuthenticator. It holds the name, password, real name,
 * expiry times as strings, lock and in-use flags, and roles.
 */
package auth.model;

import java.io.Serializable;
import java.util.Set;

/**
 * 登陆账号
 * 
 */
public class Login implements Serializable {
	private static final long serialVersionUID = 6637519325080265212L;
	public String name;
	public String password;
	public String realName;
	public String accountExpireTime;
	public String passwordExpireTime;
	public Boolean lock;
	public Boolean using;
	public Set<Role> roles;
}
