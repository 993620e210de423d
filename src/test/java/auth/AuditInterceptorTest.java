/*
 * Tests auditing in the Spring context. A failed permission check made through the tag writes one
 * AUDIT row with the source, the message and the login's real name. A check made while auditing is
 * off leaves no message that shows up in a later row.
 */
package auth;

import static org.junit.Assert.*;

import function.FunctionService;

import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

import org.junit.Test;

public class AuditInterceptorTest extends ContextTest {

	@Test
	public void outermostCallWritesOneRowWithInnerMessagesAndLogin() {
		jdao.update("insert into [LOGIN] ([NAME],REALNAME) values ('hank','汉克')");
		// The audit row takes its login from this thread value. It is cleared at the end so later
		// tests on the same thread do not inherit it.
		AuthService.loginName.set("hank");
		PermissionTag tag = new PermissionTag();
		tag.setName("audit");
		tag.setAction("read");
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		Map<String, Object> row = jdao.queryForMap("select SOURCE,MESSAGE,[NAME] from AUDIT where [LOGIN]='hank'");
		assertEquals("auth.PermissionTag.doStartTag()", row.get("SOURCE"));
		assertEquals("对[audit]没有执行[read]的权限 ", row.get("MESSAGE"));
		assertEquals("汉克", row.get("NAME"));
		AuthService.loginName.set(null);
	}

	@Test
	public void noMessageOutlivesItsCall() {
		// The quiet check runs with auditing off. Only the loud check's message must appear
		// afterwards.
		AuditInterceptor.setAudit(false);
		FunctionService.check("quiet", "read");
		AuditInterceptor.setAudit(true);
		FunctionService.check("loud", "read");
		assertEquals("对[loud]没有执行[read]的权限 ", jdao.queryForObject("select MESSAGE from AUDIT where MESSAGE like '%loud%'", String.class));
	}

}
