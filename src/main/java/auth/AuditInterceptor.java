package auth;

import auth.model.Audit;
import auth.model.Login;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * 审计拦截器
 */
@Aspect
public class AuditInterceptor {
	
	/**
	 * 审计记录类型
	 */
	private static ThreadLocal<String> type;
	
	/**
	 * 审计记录信息
	 */
	private static ThreadLocal<String> message;
	
	/**
	 * 是否启用审计记录
	 */
	private static boolean audit;
	
	/**
	 * Hibernate数据访问器模板
	 */
	private static HibernateTemplate hdao;
	
	/**
	 * 设置是否启用审计
	 * 
	 * @param audit 是否启用审计
	 */
	public static void setAudit(boolean audit) {
		AuditInterceptor.audit = audit;
	}
	
	/**
	 * 设置Hibernate数据访问器模板
	 * 
	 * @param hdao 数据访问器模板
	 */
	public static void setHdao(HibernateTemplate hdao) {
		AuditInterceptor.hdao = hdao;
	}
	
	static {
		type = new ThreadLocal<String>();
		message = new ThreadLocal<String>();
	}

	@Pointcut("execution(public * *.*Service.*(..)) || execution(public int auth.PermissionTag.doStartTag())")
	private void auditMethods() {}

	/**
	 * cflowbelow drops join points nested inside another audited call, so only the outermost
	 * Service method or doStartTag writes one record, carrying every message appended by inner
	 * calls.
	 */
	@Pointcut("auditMethods() && !cflowbelow(auditMethods())")
	private void topLevelAuditMethods() {}

	@After("topLevelAuditMethods()")
	public void afterTopLevelAudit(JoinPoint jp) {
		// Nothing is written when auditing is off or no message was appended on this thread during
		// the call; either way the message is cleared.
		try {
			if(audit && message.get() != null) {
				audit(jp, jp.getSignature().getDeclaringTypeName() + "." + jp.getSignature().getName() + "()");
			}
		} finally {
			message.set(null);
		}
	}
	
	/**
	 * 保存审计记录
	 * 
	 * @param jp 连接点
	 * @param source 审计来源方法
	 */
	private void audit(JoinPoint jp, String source) {
		Audit audit = new Audit();
		audit.type = type.get();
		audit.source = source;
		audit.message = message.get();
		Login login = null;
		// With no login name on the thread, a String first argument is looked up as the login name.
		if(AuthService.loginName.get() == null) {
			if(jp.getArgs() != null && jp.getArgs().length > 0 && jp.getArgs()[0] instanceof String) {
				login = (Login)hdao.get(Login.class, (String)jp.getArgs()[0]);
			}
		} else {
			login = (Login)hdao.get(Login.class, AuthService.loginName.get());
		}
		if(login != null) {
			audit.login = login.name;
			audit.name = login.realName;
		}
		audit.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		hdao.merge(audit);
		// Clearing the message ends the batch so the next top-level call starts empty; type keeps
		// its last value.
		message.set(null);
	}
	
	/**
	 * 追加当前线程的审计信息
	 * 
	 * @param t 审计类型
	 * @param msg 信息格式
	 * @param args 格式参数
	 */
	public static void audit(String t, String msg, Object... args) {
		type.set(t);
		if(message.get() != null) {
			// Messages accumulate, each followed by a space: "a" then "b" give "a b ".
			message.set(message.get() + MessageFormat.format(msg, args) + " ");
		} else {
			message.set(MessageFormat.format(msg,  args) + " ");
		}
	}
}
