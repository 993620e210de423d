package auth;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Runs a test in the program's own applicationContext.xml (the surefire configuration points its
 * data source and security properties at the tests' own).
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public abstract class ContextTest {

	@Autowired
	protected JdbcTemplate jdao;

	/**
	 * Waits up to five seconds for what a JMS listener does on its own thread.
	 */
	protected static void await(Callable<Boolean> done) throws Exception {
		for(int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
		}
		if(!done.call()) {
			throw new AssertionError("timed out");
		}
	}

}
