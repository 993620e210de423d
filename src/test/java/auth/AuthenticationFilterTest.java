/*
 * Tests AuthenticationFilter with Spring mock requests under context path /security, with
 * login.jsp as the login page and as the excluded path. The inner Chain records the thread's login
 * name and the access-control subject the chain runs as, then sets AuthService.ticket. The filter
 * turns that ticket into a response cookie: a new value gets the context path, and logout gets max
 * age 0.
 */
package auth;

import static org.junit.Assert.*;

import java.io.IOException;
import java.security.AccessController;

import javax.security.auth.Subject;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuthenticationFilterTest {

	private AuthenticationFilter filter = new AuthenticationFilter();

	private MockHttpServletRequest req = new MockHttpServletRequest("GET", "/security/page");

	private MockHttpServletResponse res = new MockHttpServletResponse();

	/**
	 * Records the thread's login name and the subject the chain runs as, and sets a ticket.
	 */
	private class Chain implements FilterChain {
		String loginName;
		Subject subject;
		String newTicket;
		public void doFilter(ServletRequest request, ServletResponse response) throws IOException, ServletException {
			loginName = AuthService.loginName.get();
			subject = Subject.getSubject(AccessController.getContext());
			AuthService.ticket.set(newTicket);
		}
	}

	@Before
	public void init() throws ServletException {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("login", "login.jsp");
		config.addInitParameter("exclusion", "login.jsp");
		// init reads the login and exclusion parameters, so it must run before each doFilter call.
		filter.init(config);
		req.setContextPath("/security");
		req.setServletPath("/page");
	}

	@Test
	public void withoutARegisteredTicketTheScriptLeadsToTheLoginPage() throws Exception {
		req.setCookies(new Cookie("ticket", "unknown"));
		Chain chain = new Chain();
		filter.doFilter(req, res, chain);
		// An unknown ticket makes the filter write a script with the absolute login URL. The URL
		// is built from the mock's localhost:80 and the context path. The chain is not called and
		// no cookie is set.
		assertEquals("<script type='text/javascript'>location.replace('http://localhost:80/security/login.jsp');</script>", res.getContentAsString().trim());
		assertNull(chain.loginName);
		assertEquals(0, res.getCookies().length);
	}

	@Test
	public void excludedPathPassesWithoutUser() throws Exception {
		req.setServletPath("/login.jsp");
		Chain chain = new Chain();
		chain.newTicket = "new";
		// A stale name left on the thread must not reach the chain. The excluded path still runs
		// the chain, which sees null.
		AuthService.loginName.set("left over");
		filter.doFilter(req, res, chain);
		assertNull(chain.loginName);
		assertEquals("new", res.getCookie("ticket").getValue());
		assertEquals("/security", res.getCookie("ticket").getPath());
	}

	@Test
	public void registeredTicketRunsTheChainAsItsSubject() throws Exception {
		Subject subject = new Subject();
		subject.getPrincipals().add(new LoginPrincipal("erin"));
		AuthService.subjects.put("erins", subject);
		req.setCookies(new Cookie("ticket", "erins"));
		Chain chain = new Chain();
		chain.newTicket = "logout";
		filter.doFilter(req, res, chain);
		assertEquals("erin", chain.loginName);
		// The chain runs inside the registered subject itself, not an equal copy.
		assertSame(subject, chain.subject);
		// The chain set the ticket to logout, so the filter expires the cookie with max age 0.
		assertEquals(0, res.getCookie("ticket").getMaxAge());
		// Removing the entry keeps the static registry from carrying over into other tests.
		AuthService.subjects.remove("erins");
	}

}
