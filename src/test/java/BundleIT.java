import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import org.apache.felix.framework.FrameworkFactory;
import org.apache.felix.main.AutoProcessor;
import org.apache.felix.main.Main;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Each job, in Felix started from conf/ as the README's start does, with the example instance and
 * twitter4j pointed at the Twitter stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BundleIT {

	private static final int ERROR = 1, INFO = 3;
	private static HttpServer twitter;
	private static Framework felix;
	private static String sentTo;

	@BeforeClass
	public static void start() throws Exception {
		twitter = TwitterStub.start(0);
		System.setProperty("twitter4j.restBaseURL", "http://localhost:" + twitter.getAddress().getPort() + "/1.1/");
		System.setProperty("gosh.args", "--nointeractive");
		Properties instance = new Properties();
		try (FileInputStream in = new FileInputStream("conf/instances/fr.bratafen.twitter.impl.TwitterAdapter-example.cfg")) {
			instance.load(in);
		}
		sentTo = "Message sent to @" + instance.getProperty("user") + "::@" + instance.getProperty("sender") + " ";
		Map<String, String> config = Main.loadConfigProperties();
		Main.copySystemProperties(config);
		felix = new FrameworkFactory().newFramework(config);
		felix.init();
		AutoProcessor.process(config, felix.getBundleContext());
		felix.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		felix.stop();
		felix.waitForStop(10000);
		twitter.stop(0);
	}

	@Test
	public void test1Activation() throws Exception {
		assertLogged(INFO, sentTo + "Twitter service activated");
	}

	@Test
	public void test2Sending() throws Exception {
		Object recipient = service("fr.bratafen.twitter.Recipient");
		for (String text : new String[] { "Hello", "Bye \"all\" & see you" }) {
			assertEquals(true, call(recipient, "sendMessage", text));
			assertLogged(INFO, sentTo + text);
		}
	}

	@Test
	public void test3Failure() throws Exception {
		twitter.stop(0);
		assertEquals(false, call(service("fr.bratafen.twitter.Recipient"), "sendMessage", "Lost"));
		assertLogged(ERROR, "Unable to send a tweet");
	}

	@Test
	public void test4Deactivation() throws Exception {
		for (Bundle bundle : felix.getBundleContext().getBundles()) {
			if ("fr.bratafen.twitter".equals(bundle.getSymbolicName())) {
				bundle.stop();
			}
		}
		assertLogged(INFO, "Bundle deactivated");
	}

	/**
	 * Waits for an entry of that level and message in the LogReaderService.
	 */
	private static void assertLogged(int level, String message) throws Exception {
		Object reader = service("org.osgi.service.log.LogReaderService");
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			for (Enumeration<?> log = (Enumeration<?>) call(reader, "getLog"); log.hasMoreElements();) {
				Object entry = log.nextElement();
				if (message.equals(call(entry, "getMessage")) && call(entry, "getLevel").equals(level)) {
					return;
				}
			}
		}
		fail("Not logged: " + message);
	}

	/**
	 * Waits for the service; its classes are the bundles' own, so it is used through reflection.
	 */
	private static Object service(String type) throws Exception {
		BundleContext context = felix.getBundleContext();
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			ServiceReference<?>[] references = context.getAllServiceReferences(type, null);
			if (references != null) {
				return context.getService(references[0]);
			}
		}
		throw new AssertionError("No service " + type);
	}

	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
