/*
 * Base class for login checks. Subclasses implement authenticate, call preauthenticate on the
 * loaded Login to reject the account, and then call buildSubject to get a Subject holding one
 * LoginPrincipal plus one RolePrincipal per role. LoginException subclasses report why a login
 * failed. The singleSignOn flag decides whether an account already marked as in use is refused.
 */
package auth;

import auth.model.Login;
import auth.model.Role;

import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.AccountLockedException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.LoginException;

import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 认证器
 * 
 */
public abstract class Authenticator {
	
	/**
	 * Hibernate模板器
	 * 
	 */
	protected HibernateTemplate hdao;
	
	/**
	 * 是否禁止多点同时登录
	 * 
	 */
	private boolean singleSignOn;
	
	/**
	 * 认证器
	 * 
	 */
	public Authenticator() {}
	
	/**
	 * 验证器<br>
	 * 
	 * 初始化数据访问器<br>
	 * 登陆类型<br>
	 * 
	 * @param hdao 数据访问器
	 * @param singleSignOn 单一登录
	 */
	public Authenticator(HibernateTemplate hdao, boolean singleSignOn) {
		this.hdao = hdao;
		this.singleSignOn = singleSignOn;
	}

	/**
	 * 验证登陆<br>
	 * 
	 * <code>LoginException</code>的不同子类<br>
	 * 表示不同的登陆失败原因
	 *
	 */
	public abstract Subject authenticate(Object obj) throws LoginException;
	
	/**
	 * 预验证
	 * 
	 * @param login 登陆
	 */
	protected void preauthenticate(Login login) throws LoginException {
		// The checks run in a fixed order (account expiry, lock, password expiry, concurrent use),
		// so only the first failing one is reported.
		if(login.accountExpireTime != null) {
			try {
				// Times are parsed as "yyyy-MM-dd HH:mm:ss", and an account counts as expired only
				// when now is strictly after that time; a value that does not parse fails the
				// login with a plain LoginException.
				if(new Date(System.currentTimeMillis()).after(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(login.accountExpireTime))) {
					throw new AccountExpiredException("您的账号已过期");
				}
			} catch(ParseException pe) {
				throw new LoginException("账号过期时间错误");
			}
		}
		if(login.lock != null && login.lock) {
			throw new AccountLockedException("您的账号已被锁定，请拨打客服电话4001234567解锁");
		}
		if(login.passwordExpireTime != null) {
			try {
				if(new Date(System.currentTimeMillis()).after(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(login.passwordExpireTime))) {
					throw new CredentialExpiredException("您的密码已过期");
				}
			} catch(ParseException pe) {
				throw new LoginException("密码过期时间错误");
			}
		}
		// An account in use is refused only when singleSignOn was set to true in the constructor.
		if(login.using != null && login.using && singleSignOn) {
			throw new SingleSignOnException("本系统禁止多点同时登录");
		}
	}
	
	/**
	 * 建立主题
	 * 
	 * @param login 登陆
	 */
	protected Subject buildSubject(Login login) {
		Subject subject = new Subject();
		subject.getPrincipals().addAll(buildPrincipals(login));
		return subject;
	}
	
	/**
	 * 建立主体
	 * 
	 * @param login 登陆
	 */
	private Set<Principal> buildPrincipals(Login login) {
		// The TreeSet orders entries with compareTo, and LoginPrincipal sorts before any
		// RolePrincipal, so the login principal comes first.
		Set<Principal> principals = new TreeSet<Principal>();
		principals.add(new LoginPrincipal(login.name));
		for(Iterator<Role> i = login.roles.iterator(); i.hasNext();) {
			principals.add(new RolePrincipal((i.next()).name));
		}
		return principals;
	}

}
