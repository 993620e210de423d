/*
 * Wraps one filter chain call in a PrivilegedExceptionAction so the rest of the chain can run
 * inside Subject.doAsPrivileged as the request's subject; the constructor stores the request,
 * response and chain for that one call.
 */
package auth;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 验证特权异常事件<br>
 * 
 * 以特权方式继续执行过滤器链
 * 
 */
class AuthPrivilegedExceptionAction implements PrivilegedExceptionAction<Object> {
	
	/**
	 * 服务请求
	 * 
	 */
	private ServletRequest req;
	
	/**
	 * 服务响应
	 */
	private ServletResponse res;
	
	/**
	 * 过滤器链
	 * 
	 */
	private FilterChain chain;
	
	/**
	 * 验证特权异常事件
	 * 
	 */
	public AuthPrivilegedExceptionAction() {
		super();
	}
	
	/**
	 * 验证特权异常事件
	 *
	 * @param req 服务请求
	 * @param res 服务响应
	 * @param chain 过滤器链
	 */
	public AuthPrivilegedExceptionAction(ServletRequest req, ServletResponse res, FilterChain chain) {
		this.req = req;
		this.res = res;
		this.chain = chain;
	}

	/**
	 * 执行方法<br>
	 * 
	 * 继续调用过滤器链的<code>doFilter</code>
	 * 
	 */
	@Override
	public Object run() throws IOException, ServletException {
		// An IOException or ServletException from the chain leaves run unchanged, and
		// doAsPrivileged wraps it in a PrivilegedActionException for the caller to unwrap.
		chain.doFilter(req, res);
		return null;
	}

}
