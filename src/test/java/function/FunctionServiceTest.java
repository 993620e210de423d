/*
 * Tests function grants end to end in the Spring context. data seeds logins frank and gina, a role
 * held by gina, and three role functions. grant waits until the refreshed policy shows the new
 * functions. checkAs registers a subject under its own ticket and runs a check and the permission
 * tag inside AuthenticationFilter, so both see that login.
 */
package function;

import static org.junit.Assert.*;

import auth.AuthService;
import auth.AuthenticationFilter;
import auth.ContextTest;
import auth.LoginPrincipal;
import auth.PermissionTag;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.security.auth.Subject;
import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.jsp.tagext.Tag;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class FunctionServiceTest extends ContextTest {

	/**
	 * Filled inside the filter's chain: the check result for role/insert, then the tag's
	 * doStartTag result for role/del.
	 */
	private int[] results = new int[2];

	@Before
	public void data() {
		// Rows persist between tests, so seeding runs only while frank is missing.
		if(jdao.queryForInt("select count(*) from [LOGIN] where [NAME]='frank'") == 0) {
			jdao.update("insert into [LOGIN] ([NAME]) values ('frank'),('gina')");
			jdao.update("insert into [ROLE] ([NAME]) values ('审计')");
			jdao.update("insert into LOGINROLE values ('gina','审计')");
			jdao.update("insert into [FUNCTION] ([TEXT],[NAME],[ACTION]) values ('删除角色','role','del'),('查询角色','role','select'),('新增角色','role','insert')");
		}
	}

	/**
	 * Grants, then waits until the refreshed policy gives the login or role those functions.
	 */
	private static void grant(final String type, final String who, String[] names, String[] actions, final String functions) throws Exception {
		// grant returns 0 on success. functions is then polled until its text list matches the
		// expected one.
		assertEquals(0, FunctionService.grant(new String[] { who }, names, actions));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return Arrays.toString(FunctionService.functions(type, who)).equals(functions);
			}
		});
	}

	/**
	 * Checks role/insert and the permission tag for role/del as the login's subject, through
	 * the filter's chain.
	 */
	private void checkAs(String login) throws Exception {
		Subject subject = new Subject();
		subject.getPrincipals().add(new LoginPrincipal(login));
		AuthService.subjects.put("t-" + login, subject);
		MockHttpServletRequest req = new MockHttpServletRequest();
		req.setCookies(new Cookie("ticket", "t-" + login));
		new AuthenticationFilter().doFilter(req, new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				results[0] = FunctionService.check("role", "insert");
				PermissionTag tag = new PermissionTag();
				tag.setName("role");
				tag.setAction("del");
				results[1] = tag.doStartTag();
			}
		});
	}

	@Test
	public void grantReachesChecksAndTheTag() throws Exception {
		// Expected texts follow Function's order by display text, not the order of the grant call.
		grant("login", "frank", new String[] { "role", "role" }, new String[] { "insert", "del" }, "[新增角色, 删除角色]");
		checkAs("frank");
		assertArrayEquals(new int[] { 0, Tag.EVAL_BODY_INCLUDE }, results);
		// The successful check is audited too, with source function.FunctionService.check().
		assertEquals("对[role]有执行[insert]的权限 ", jdao.queryForObject("select MESSAGE from AUDIT where [LOGIN]='frank' and SOURCE='function.FunctionService.check()'", String.class));
		checkAs("gina");
		// gina has no grant on role/insert or role/del by login, so the check gives 1 and the tag
		// skips its body.
		assertArrayEquals(new int[] { 1, Tag.SKIP_BODY }, results);
		// Outside the filter's chain the same check also returns 1.
		assertEquals(1, FunctionService.check("role", "insert"));

		// the same principals' entry is replaced
		grant("login", "frank", new String[] { "role" }, new String[] { "select" }, "[查询角色]");
		// The new grant replaced frank's earlier entry, so insert and del are both refused now.
		checkAs("frank");
		assertArrayEquals(new int[] { 1, Tag.SKIP_BODY }, results);
		// Granting to a login that does not exist returns 1.
		assertEquals(1, FunctionService.grant(new String[] { "nobody" }, new String[] { "role" }, new String[] { "del" }));
	}

	@Test
	public void functionsOfALoginIncludeItsRoles() throws Exception {
		grant("role", "审计", new String[] { "role" }, new String[] { "del" }, "[删除角色]");
		// A login's functions include those granted to its roles.
		assertEquals("[删除角色]", Arrays.toString(FunctionService.functions("login", "gina")));
		assertEquals(0, FunctionService.functions("role", "nobody").length);
	}

	@Test
	public void allFunctionsAreSorted() {
		// Every function is listed, sorted by text and shown as text=name=action.
		assertEquals("[删除角色=role=del, 新增角色=role=insert, 查询角色=role=select]", Arrays.toString(FunctionService.allFunctions()));
	}

}
