/*
 * JSP tag that includes its body only when FunctionService.check returns 0 for the function name
 * and action set on it.
 */
package auth;

import function.FunctionService;

import javax.servlet.jsp.tagext.TagSupport;

/**
 * 权限标签<br>
 * 
 * 当前用户持有功能权限时<br>
 * 才显示标签体
 * 
 */
public class PermissionTag extends TagSupport {
	
	private static final long serialVersionUID = 3160437762263912950L;
	
	/**
	 * 功能名称
	 * 
	 */
	private String name;
	
	/**
	 * 操作
	 * 
	 */
	private String action;

	public void setName(String name) {
		this.name = name;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public int doStartTag() {
		// Any nonzero result skips the body, such as the 1 a missing grant gives in the tests.
		return FunctionService.check(name, action) == 0 ? EVAL_BODY_INCLUDE : SKIP_BODY;
	}

}
