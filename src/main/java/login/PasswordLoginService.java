/*
 * Logs a user in by name and password, records the login in the LOGIN table and announces a fresh
 * ticket with its authenticated subject on a publish/subscribe destination. login runs the JAAS
 * login, updates the user's row, creates the ticket and calls publish, which serialises the
 * subject and sends it with the ticket. It then fills AuthService's ticket and loginName holders.
 * loginned reads those holders, and LogoutService later overwrites the ticket with a "logout"
 * marker.
 */
package login;

import auth.Audit;
import auth.AuditInterceptor;
import auth.AuthConstants;
import auth.AuthService;
import auth.Authenticator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsTemplate;

/**
 * 基于用户名密码的登录服务
 * 
 */
public class PasswordLoginService {
	private static final Log logger = LogFactory.getLog(PasswordLoginService.class);
	private static final String JMS_DESTINATION_REGISTER = "auth.register";
	/**
	 * These are shared by every instance and by the static methods, and only the three-argument
	 * constructor sets them, so it must run before login is called or these stay null.
	 */
	private static JdbcTemplate jdao;
	private static JmsTemplate mao;
	private static Authenticator passwordAuthenticator;

	public PasswordLoginService(JdbcTemplate jdao, JmsTemplate mao, Authenticator passwordAuthenticator) {
		PasswordLoginService.jdao = jdao;
		PasswordLoginService.mao = mao;
		PasswordLoginService.passwordAuthenticator = passwordAuthenticator;
	}

	public PasswordLoginService() {
	}

	/**
	 * 系统登录功能
	 * 
	 * @param loginName 登录名称
	 * @param password 登录密码
	 * @return 返回String类型结果，取值：0-登录成功，1-登录失败，或登录异常信息
	 */
	@Audit
	public static String login(String loginName, String password) {
		// Stays "0" unless a catch replaces it: a LoginException yields its own message, and any
		// other exception yields "1".
		String result = "0";
		try {
			// 此Callback只是个"摆设"
			LoginContext lc = new LoginContext("Auth", passwordAuthenticator.authenticate(new String[] { loginName, password }), new CallbackHandler() {
				@Override
				public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
				}
			});
			// A rejected login throws LoginException here, before any database row, ticket or
			// message is touched.
			lc.login();

			String realname = jdao.queryForObject("select REALNAME from [LOGIN] where [NAME]=?", new Object[] { loginName }, String.class);
			// A null realname becomes empty so the console line below can test its length; for
			// example, "admin" with no realname prints "admin login at" and the time.
			if (realname == null) {
				realname = "";
			}
			jdao.update("update [LOGIN] set [USING]=1,LOGINTIME=?,LOGINADDRESS=? where [NAME]=?", new Object[] { new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), String.valueOf(AuthService.loginAddress.get()), loginName });

			// A random UUID string of 36 characters is the key that subscribers use to match this
			// subject.
			String ticket = UUID.randomUUID().toString();

			// The LOGIN row is already marked in use before publishing, so if sending throws, the
			// catch clears the holders and returns "1" while the row stays updated.
			publish(ticket, lc.getSubject());

			AuthService.ticket.set(ticket);
			AuthService.loginName.set(loginName);

			System.out.println(loginName + (realname.length() == 0 ? "" : "(" + realname + ")") + " login at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			AuditInterceptor.audit("信息", "成功登录");
		} catch (LoginException e) {
			AuditInterceptor.audit("信息", "登录失败：" + e.getMessage());
			AuthService.ticket.set(null);
			AuthService.loginName.set(null);
			result = e.getMessage();
		} catch (Exception e) {
			AuditInterceptor.audit("错误", "登录失败：" + e.getMessage());
			AuthService.ticket.set(null);
			AuthService.loginName.set(null);
			result = "1";
		}
		return result;
	}

	/**
	 * 以发布/订阅方式发布ticket与对应的subject
	 * 
	 * @param ticket 登录票据
	 * @param subject 登录身份的subject对象
	 */
	private static void publish(String ticket, Subject subject) {
		// The topic flag is set on the shared template on every call, so the send goes to a
		// pub/sub topic.
		mao.setPubSubDomain(true);
		Map<String, Object> map = new HashMap<String, Object>();
		byte[] b = null;
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(subject);
			b = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		map.put(AuthConstants.TICKET_KEY, ticket);
		map.put(AuthConstants.SUBJECT_KEY, b);
		mao.convertAndSend(JMS_DESTINATION_REGISTER, map);
		if (logger.isInfoEnabled()) {
			logger.info("[" + PasswordLoginService.class.getSimpleName() + "] " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " PasswordLoginService发布ticket=" + ticket + "，subject=" + subject);
		}
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return 返回boolean类型结果，值为true表示已经登录，否则没有登录
	 */
	@Audit
	public static boolean loginned() {
		// The "logout" marker comes from LogoutService.logout, which leaves loginName set, so only
		// the ticket check reports a logout.
		return AuthService.loginName.get() != null && !"logout".equals(AuthService.ticket.get());
	}
}
