/*
 * Logs the current user out if AuthService's holders show an active login. It marks the LOGIN row
 * as no longer in use and publishes the old ticket to an unregister topic. It then replaces the
 * ticket with the "logout" marker, which is also the marker checked by
 * PasswordLoginService.loginned. The static fields must be set through the two-argument
 * constructor first.
 */
package logout;

import auth.Audit;
import auth.AuditInterceptor;
import auth.AuthService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jms.core.JmsTemplate;

/**
 * 系统注销服务
 * 
 */
public class LogoutService {
	private static final Log logger = LogFactory.getLog(LogoutService.class);
	private static final String JMS_DESTINATION_UNREGISTER = "auth.unregister";
	private static JdbcTemplate jdao;
	private static JmsTemplate mao;

	public LogoutService(JdbcTemplate jdao, JmsTemplate mao) {
		LogoutService.jdao = jdao;
		LogoutService.mao = mao;
	}

	public LogoutService() {
	}

	/**
	 * 用户注销功能
	 * 
	 * @return 返回String类型结果，取值：0-注销成功，1-注销失败，或已注销的提示信息
	 */
	@Audit
	public static String logout() {
		try {
			// This is the same test as PasswordLoginService.loginned, so a second call, or a call
			// made before any login, falls to the else branch.
			if (AuthService.loginName.get() != null && !"logout".equals(AuthService.ticket.get())) {
				String realname = jdao.queryForObject("select REALNAME from [LOGIN] where [NAME]=?", new Object[] { AuthService.loginName.get() }, String.class);
				jdao.update("update [LOGIN] set [USING]=0,LOGOUTTIME=? where [NAME]=?", new Object[] { new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), AuthService.loginName.get() });
				// The old ticket is published before the marker is written; if sending throws, the
				// ticket keeps its value while the row already shows USING=0, and the call returns
				// "1".
				publish(AuthService.ticket.get());
				// loginName is kept, so only this marker records that the session has ended.
				AuthService.ticket.set("logout");
				System.out.println(AuthService.loginName.get() + (realname == null || realname.length() == 0 ? "" : "(" + realname + ")") + " logout at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				AuditInterceptor.audit("信息", "注销成功");
				return "0";
			} else {
				return "您已注销过了";
			}
		} catch (Exception e) {
			AuditInterceptor.audit("错误", "注销失败：" + e.getMessage());
			return "1";
		}
	}

	/**
	 * 以发布/订阅方式发布注销的ticket
	 * 
	 * @param ticket 登录票据
	 */
	private static void publish(String ticket) {
		mao.setPubSubDomain(true);
		mao.convertAndSend(JMS_DESTINATION_UNREGISTER, ticket);
		if (logger.isInfoEnabled()) {
			logger.info("[" + LogoutService.class.getSimpleName() + "] " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " LogoutService发布ticket=" + ticket);
		}
	}
}
