/*
 * Represents a security principal identified by its role name, which is also its equality, hash
 * code and sort key; ordering against other principals places every role after any LoginPrincipal.
 */
package auth;

import java.io.Serializable;
import java.security.Principal;

/**
 * 角色主体<br>
 * 
 * 以角色名称唯一标识
 * 
 */
public class RolePrincipal implements Principal, Serializable, Comparable<Principal> {
	
	private static final long serialVersionUID = -6412787720398371104L;
	
	/**
	 * 角色名
	 * 
	 */
	private String role;

	/**
	 * 角色主体
	 * 
	 */
	public RolePrincipal() {}
	
	/**
	 * 角色主体
	 * 
	 * @param role 角色名
	 */
	public RolePrincipal(String role) {
		// The name must be non-null because equals, hashCode and compareTo dereference it.
		if(role == null) {
			throw new NullPointerException("Role Name是null");
		}
		this.role = role;
	}
	
	@Override
	public boolean equals(Object o) {
		// A null argument or any other Principal type is never equal.
		return o instanceof RolePrincipal && role.equals(((RolePrincipal)o).role);
	}
	
	@Override
	public int hashCode() {
		return role.hashCode();
	}
	
	@Override
	public String getName() {
		return role;
	}
	
	@Override
	public String toString() {
		return "RolePrincipal[name=" + role + "]";
	}

	@Override
	public int compareTo(Principal o) {
		if(this == o) {
			return 0;
		}
		if(o == null) {
			// A null argument sorts before this principal.
			return 1;
		}
		// Role principals sort by name and after every LoginPrincipal.
		if(o instanceof RolePrincipal) {
			return role.compareTo(((RolePrincipal)o).role);
		}
		if(o instanceof LoginPrincipal) {
			return 1;
		}
		// Any other Principal type cannot be ordered and is rejected.
		throw new IllegalArgumentException("Principal类型不正确");
	}

}
