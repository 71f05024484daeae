package fr.bratafen.twitter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.log.LogService;
import twitter4j.HttpClientConfiguration;

/**
 * The proxy rule of activate(), on the plain fields.
 */
public class TwitterAdapterTest {

	@BeforeClass
	public static void pointAtClosedPort() {
		System.setProperty("twitter4j.restBaseURL", "http://localhost:1/1.1/");
	}

	private static HttpClientConfiguration activate(String proxyHost) {
		TwitterAdapter adapter = new TwitterAdapter();
		adapter.logger = (LogService) Proxy.newProxyInstance(LogService.class.getClassLoader(),
				new Class<?>[] { LogService.class }, (proxy, method, args) -> null);
		adapter.user = adapter.sender = adapter.consumerKey = adapter.consumerSecret = adapter.accessToken = adapter.accessTokenSecret = "key";
		adapter.httpProxyHost = proxyHost;
		adapter.httpProxyPort = 1;
		adapter.httpProxyUser = "proxyuser";
		adapter.httpProxyPassword = "proxypassword";
		adapter.activate();
		return adapter.getTwitter().getConfiguration().getHttpClientConfiguration();
	}

	@Test
	public void proxyAppliedOnlyWithHost() {
		HttpClientConfiguration proxied = activate("localhost");
		assertEquals("localhost", proxied.getHttpProxyHost());
		assertEquals(1, proxied.getHttpProxyPort());
		assertEquals("proxyuser", proxied.getHttpProxyUser());
		assertEquals("proxypassword", proxied.getHttpProxyPassword());
		HttpClientConfiguration direct = activate(null);
		assertNull(direct.getHttpProxyHost());
		assertEquals(-1, direct.getHttpProxyPort());
		assertNull(direct.getHttpProxyUser());
		assertNull(direct.getHttpProxyPassword());
	}
}
