/*
 * Servlet filter for single sign-on. It looks up the request's ticket cookie in AuthService's
 * subject map. When there is no subject and the path is not excluded, the response is a script
 * that redirects to the login page. Otherwise it fills AuthService's thread-locals, runs the rest
 * of the chain as that subject, and then writes the thread's ticket back as a cookie, which lets
 * later code set or end a login.
 */
package auth;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.PrivilegedActionException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 验证过滤器<br>
 * 
 * 在<code>WEB-INF/web.xml文件中配置</code><br>
 * 在需要单点登陆控制的请求之前
 * 
 */
public class AuthenticationFilter implements Filter {
	
	/**
	 * TICKET Cookie名称
	 */
	private static final String TICKET = "ticket";
	
	/**
	 * 跳转到登陆页面的URL地址
	 * 
	 */
	private String login;
	
	/**
	 * 排除的URL列表
	 * 
	 */
	private List<String> exclusion;

	/**
	 * 初始化过滤器<br>
	 * 
	 * 如果存在初始化参数，就初始化处理 
	 *
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		if(config.getInitParameter("login") != null) {
			login = config.getInitParameter("login");
		}
		if(config.getInitParameter("exclusion") != null) {
			String exclusionInitParameterValue = config.getInitParameter("exclusion");
			// An empty exclusion parameter gives an empty list, which excludes nothing; a missing
			// parameter leaves the list null, and exclusive then returns false.
			if(exclusionInitParameterValue.length() == 0) {
				exclusion = new ArrayList<String>(0);
			} else {
				String[] exclusion = exclusionInitParameterValue.split(",");
				for(int i = 0; i < exclusion.length; i++) {
					exclusion[i] = exclusion[i].trim();
					if(!exclusion[i].startsWith("/")) {
						exclusion[i] = "/" + exclusion[i];
					}
				}
				this.exclusion = Arrays.asList(exclusion);
			}
		}
		System.out.println("[验证过滤器启动]");
	}

	/**
	 * 执行过滤器<br>
	 * 
	 * 从<code>TICKET</code>对应的<code>Cookie</code>获取已注册的安全主体<br>
	 * 没有主体且请求不在排除列表中时跳转到登陆页面<br>
	 * 否则执行过滤器链<br>
	 * 之后如果线程票据不为空就写回票据<code>Cookie</code>
	 * 
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		String ticket = null;
		Subject subject = null;
		Cookie[] cookies = ((HttpServletRequest)req).getCookies();
		if(cookies != null && cookies.length > 0) {
			for (int i = 0;i < cookies.length; i++) {
				// Only a ticket cookie whose value is currently registered is used; the first such
				// cookie wins.
				if (cookies[i].getName().equals(TICKET) && AuthService.subjects.containsKey(cookies[i].getValue())) {
					ticket = cookies[i].getValue();
					subject = AuthService.subjects.get(ticket);
					break;
				}
			}
		}
		if(subject == null && !exclusive(req)) {
			res.setContentType("text/html; charset=utf-8");
			PrintWriter out = res.getWriter();
			// The redirect is sent as client-side script with location.replace, and the chain does
			// not run.
			out.println("<script type='text/javascript'>location.replace('" + loginUrl(req) + "');</script>");
		} else {
			if(subject != null) {
				AuthService.ticket.set(ticket);
				// The login name is the name of the first LoginPrincipal in the subject.
				AuthService.loginName.set(subject.getPrincipals(LoginPrincipal.class).iterator().next().getName());
			} else {
				AuthService.ticket.set(null);
				AuthService.loginName.set(null);
			}
			// The subject is null here when the request passed only through the exclusion list,
			// and the thread ticket and login name are cleared so that values from an earlier
			// request on a pooled thread do not carry over.
			AuthService.loginAddress.set(req.getRemoteAddr());
			((HttpServletRequest)req).setAttribute(AuthConstants.SUBJECT_KEY, subject);
			try {
				// A null AccessControlContext makes the chain run with only the subject's
				// protection domains, not the caller's.
				Subject.doAsPrivileged(subject, new AuthPrivilegedExceptionAction(req, res, chain), null);
			} catch(PrivilegedActionException pae) {
				// run can throw only IOException or ServletException, so whatever is not an
				// IOException is cast to ServletException.
				if(pae.getException() instanceof IOException) {
					throw (IOException)pae.getException();
				}
				throw (ServletException)pae.getException();
			}
			// The thread ticket is read again after the chain because code downstream may have set
			// a new ticket, for example at login.
			if(AuthService.ticket.get() != null) {
				Cookie cookie = new Cookie(TICKET, AuthService.ticket.get());
				cookie.setDomain(((HttpServletRequest)req).getServerName());
				cookie.setPath(((HttpServletRequest)req).getContextPath());
				// A ticket value of "logout" sends the cookie with max age 0, so the browser
				// deletes it.
				if(AuthService.ticket.get().equals("logout")) {
					cookie.setMaxAge(0);
				}
				((HttpServletResponse)res).addCookie(cookie);
			}
		}
	}

	/**
	 * 销毁过滤器
	 *
	 */
	@Override
	public void destroy() {
		System.out.println("[验证过滤器停止]");
	}
	
	/**
	 * 是否排除<br>
	 * 
	 * 判断请求的Servlet路径是否在排除列表里面<br>
	 * 以<code>/*</code>结尾的项按前缀匹配
	 * 
	 * @param req 服务请求
	 */
	private boolean exclusive (ServletRequest req) {
		if (exclusion == null) {
			return false;
		}
		String requestPath = ((HttpServletRequest)req).getServletPath();
		if (exclusion.contains(requestPath)) {
			return true;
		} else {
			for (String excludedPath : exclusion) {
				if (excludedPath.equals("/*")) {
					return true;
				}
				if (excludedPath.endsWith("/*")) {
					String s = excludedPath.substring(0, excludedPath.length() - 2);
					if (requestPath.startsWith(s)) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * 获取登陆URL<br>
	 * 
	 * 在本地地址的基础上<br>
	 * 拼接配置的登陆地址
	 * 
	 * @param req 服务请求
	 */
	private String loginUrl (ServletRequest req) {
		HttpServletRequest request = (HttpServletRequest)req;
		String basePath = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
		if(login == null) {
			return basePath;
		} else if(login.startsWith("/")) {
			return basePath + login;
		} else {
			return basePath + "/" + login;
		}
	}

}
