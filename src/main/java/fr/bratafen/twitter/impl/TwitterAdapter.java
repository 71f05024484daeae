/*
 * Sends text messages as Twitter direct messages through twitter4j, with fields and public methods
 * optionally routed through an iPOJO InstanceManager. When a manager is attached,
 * _setInstanceManager raises one flag for each field and method name the manager has registered.
 * Each getter and setter then reads or writes through onGet/onSet instead of the plain field, and
 * each public method wraps its Impl body in onEntry/onExit/onError calls. sendMessage needs a
 * Twitter client in place, which activate builds from the OAuth and proxy settings.
 */
package fr.bratafen.twitter.impl;

import fr.bratafen.twitter.Recipient;

public class TwitterAdapter implements Recipient, org.apache.felix.ipojo.Pojo {
	
	// Each __g_ flag tells whether the field is managed by the instance manager,
	// each __M flag whether the method is intercepted by it.
	private org.apache.felix.ipojo.InstanceManager __im;
	private boolean __g_logger;
	/**
	 * sendMessageImpl and inactivateImpl call log on this logger without a null check, so it must
	 * be available before either runs.
	 */
	org.osgi.service.log.LogService logger;
	private boolean __g_user;
	java.lang.String user;
	private boolean __g_sender;
	java.lang.String sender;
	private boolean __g_consumerKey;
	java.lang.String consumerKey;
	private boolean __g_consumerSecret;
	java.lang.String consumerSecret;
	private boolean __g_accessToken;
	java.lang.String accessToken;
	private boolean __g_accessTokenSecret;
	java.lang.String accessTokenSecret;
	private boolean __g_httpProxyHost;
	java.lang.String httpProxyHost;
	private boolean __g_httpProxyPort;
	/**
	 * Read only when httpProxyHost is non-null; if it is unset and unmanaged it stays at the int
	 * default 0.
	 */
	int httpProxyPort;
	private boolean __g_httpProxyUser;
	java.lang.String httpProxyUser;
	private boolean __g_httpProxyPassword;
	java.lang.String httpProxyPassword;
	private boolean __g_twitter;
	/**
	 * Holds the client that activateImpl builds and sendMessageImpl uses to send.
	 */
	private twitter4j.Twitter twitter;
	private boolean __Mactivate;
	private boolean __Minactivate;
	private boolean __MsendMessage$java_lang_String;
	
	org.osgi.service.log.LogService getLogger() {
		if (!__g_logger) {
			return logger;
		}
		// When the field is managed, the plain field is bypassed entirely, so other code must go
		// through this getter rather than read logger directly.
		return (org.osgi.service.log.LogService) __im.onGet(this, "logger");
	}
	
	void setLogger(org.osgi.service.log.LogService p) {
		if (!__g_logger) {
			logger = p;
		} else {
			__im.onSet(this, "logger", p);
		}
	}
	
	java.lang.String getUser() {
		if (!__g_user) {
			return user;
		}
		return (java.lang.String) __im.onGet(this, "user");
	}
	
	void setUser(java.lang.String p) {
		if (!__g_user) {
			user = p;
		} else {
			__im.onSet(this, "user", p);
		}
	}
	
	java.lang.String getSender() {
		if (!__g_sender) {
			return sender;
		}
		return (java.lang.String) __im.onGet(this, "sender");
	}
	
	void setSender(java.lang.String p) {
		if (!__g_sender) {
			sender = p;
		} else {
			__im.onSet(this, "sender", p);
		}
	}
	
	java.lang.String getConsumerKey() {
		if (!__g_consumerKey) {
			return consumerKey;
		}
		return (java.lang.String) __im.onGet(this, "consumerKey");
	}
	
	void setConsumerKey(java.lang.String p) {
		if (!__g_consumerKey) {
			consumerKey = p;
		} else {
			__im.onSet(this, "consumerKey", p);
		}
	}
	
	java.lang.String getConsumerSecret() {
		if (!__g_consumerSecret) {
			return consumerSecret;
		}
		return (java.lang.String) __im.onGet(this, "consumerSecret");
	}
	
	void setConsumerSecret(java.lang.String p) {
		if (!__g_consumerSecret) {
			consumerSecret = p;
		} else {
			__im.onSet(this, "consumerSecret", p);
		}
	}
	
	java.lang.String getAccessToken() {
		if (!__g_accessToken) {
			return accessToken;
		}
		return (java.lang.String) __im.onGet(this, "accessToken");
	}
	
	void setAccessToken(java.lang.String p) {
		if (!__g_accessToken) {
			accessToken = p;
		} else {
			__im.onSet(this, "accessToken", p);
		}
	}
	
	java.lang.String getAccessTokenSecret() {
		if (!__g_accessTokenSecret) {
			return accessTokenSecret;
		}
		return (java.lang.String) __im.onGet(this, "accessTokenSecret");
	}
	
	void setAccessTokenSecret(java.lang.String p) {
		if (!__g_accessTokenSecret) {
			accessTokenSecret = p;
		} else {
			__im.onSet(this, "accessTokenSecret", p);
		}
	}
	
	java.lang.String getHttpProxyHost() {
		if (!__g_httpProxyHost) {
			return httpProxyHost;
		}
		return (java.lang.String) __im.onGet(this, "httpProxyHost");
	}
	
	void setHttpProxyHost(java.lang.String p) {
		if (!__g_httpProxyHost) {
			httpProxyHost = p;
		} else {
			__im.onSet(this, "httpProxyHost", p);
		}
	}
	
	int getHttpProxyPort() {
		if (!__g_httpProxyPort) {
			return httpProxyPort;
		}
		// The manager's Integer is cast and unboxed, so a null value here would throw
		// NullPointerException.
		return (java.lang.Integer) __im.onGet(this, "httpProxyPort");
	}
	
	void setHttpProxyPort(int p) {
		if (!__g_httpProxyPort) {
			httpProxyPort = p;
		} else {
			// The int is boxed because the manager is handed objects, as with every other field.
			__im.onSet(this, "httpProxyPort", new java.lang.Integer(p));
		}
	}
	
	java.lang.String getHttpProxyUser() {
		if (!__g_httpProxyUser) {
			return httpProxyUser;
		}
		return (java.lang.String) __im.onGet(this, "httpProxyUser");
	}
	
	void setHttpProxyUser(java.lang.String p) {
		if (!__g_httpProxyUser) {
			httpProxyUser = p;
		} else {
			__im.onSet(this, "httpProxyUser", p);
		}
	}
	
	java.lang.String getHttpProxyPassword() {
		if (!__g_httpProxyPassword) {
			return httpProxyPassword;
		}
		return (java.lang.String) __im.onGet(this, "httpProxyPassword");
	}
	
	void setHttpProxyPassword(java.lang.String p) {
		if (!__g_httpProxyPassword) {
			httpProxyPassword = p;
		} else {
			__im.onSet(this, "httpProxyPassword", p);
		}
	}
	
	twitter4j.Twitter getTwitter() {
		if (!__g_twitter) {
			return twitter;
		}
		return (twitter4j.Twitter) __im.onGet(this, "twitter");
	}
	
	void setTwitter(twitter4j.Twitter p) {
		if (!__g_twitter) {
			twitter = p;
		} else {
			__im.onSet(this, "twitter", p);
		}
	}
	
	/**
	 * Passing null attaches no manager, so every flag stays false and all fields and methods act
	 * directly.
	 */
	public  TwitterAdapter() {
		this(null);
	}
	
	private  TwitterAdapter(org.apache.felix.ipojo.InstanceManager __im) {
		this._setInstanceManager(__im);
		
	}
	
	/**
	 * When intercepted, the manager hears entry and exit. On any throwable it gets onError and the
	 * same throwable is rethrown, so callers still see the failure and onExit is skipped.
	 */
	public void activate() {
		if (!__Mactivate) {
			activateImpl();
		} else {
			try {
				__im.onEntry(this, "activate", new Object[0]);
				activateImpl();
				__im.onExit(this, "activate", null);
			} catch (final java.lang.Throwable $ipojo_throwable) {
				__im.onError(this, "activate", $ipojo_throwable);
				throw $ipojo_throwable;
			}
		}
	}
	
	/**
	 * Debug is turned off and the four OAuth values are set. Proxy settings are applied only when
	 * a host is given; with a host but no port, an unmanaged port of 0 is passed on.
	 */
	private void activateImpl() {
		twitter4j.conf.ConfigurationBuilder cb = new twitter4j.conf.ConfigurationBuilder();
		cb.setDebugEnabled(false).setOAuthConsumerKey(getConsumerKey()).setOAuthConsumerSecret(getConsumerSecret())
				.setOAuthAccessToken(getAccessToken())
				.setOAuthAccessTokenSecret(getAccessTokenSecret());
		if (getHttpProxyHost() != null) {
			cb.setHttpProxyHost(getHttpProxyHost()).setHttpProxyPort(getHttpProxyPort())
					.setHttpProxyUser(getHttpProxyUser())
					.setHttpProxyPassword(getHttpProxyPassword());
		}
		// Going through setTwitter keeps the client where getTwitter will look for it when the
		// field is managed.
		setTwitter(new twitter4j.TwitterFactory(cb.build()).getInstance());
		// The public sendMessage is used, so this call is intercepted too. Its boolean result is
		// ignored, so a TwitterException here is only logged and does not stop activation.
		sendMessage("Twitter service activated");
	}
	
	public void inactivate() {
		if (!__Minactivate) {
			inactivateImpl();
		} else {
			try {
				__im.onEntry(this, "inactivate", new Object[0]);
				inactivateImpl();
				__im.onExit(this, "inactivate", null);
			} catch (final java.lang.Throwable $ipojo_throwable) {
				__im.onError(this, "inactivate", $ipojo_throwable);
				throw $ipojo_throwable;
			}
		}
	}
	
	/**
	 * Only logs; nothing built in activateImpl is released.
	 */
	private void inactivateImpl() {
		getLogger().log(org.osgi.service.log.LogService.LOG_INFO, "Bundle deactivated");
	}
	
	public boolean sendMessage(java.lang.String message) {
		if (!__MsendMessage$java_lang_String) {
			return sendMessageImpl(message);
		} else {
			try {
				__im.onEntry(this, "sendMessage$java_lang_String", new Object[] { message });
				final boolean $ipojo_result = sendMessageImpl(message);
				// The boolean result is boxed so it can be reported to the manager on exit, then
				// returned unchanged.
				__im.onExit(this, "sendMessage$java_lang_String", new java.lang.Boolean($ipojo_result));
				return $ipojo_result;
			} catch (final java.lang.Throwable $ipojo_throwable) {
				__im.onError(this, "sendMessage$java_lang_String", $ipojo_throwable);
				throw $ipojo_throwable;
			}
		}
	}
	
	private boolean sendMessageImpl(java.lang.String message) {
		boolean result = true;
		try {
			twitter4j.DirectMessage tMessage = getTwitter().sendDirectMessage(getUser(),
					"@" + getSender() + " " + message);
			getLogger().log(org.osgi.service.log.LogService.LOG_INFO, "Message sent to @" + tMessage.getRecipientScreenName()
					+ "::" + tMessage.getText());
		} catch (twitter4j.TwitterException e) {
			getLogger().log(org.osgi.service.log.LogService.LOG_ERROR, "Unable to send a tweet", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * With a null manager it returns before storing anything, leaving every flag false. Otherwise
	 * each registered name switches its matching flag on. The names must match exactly the strings
	 * passed to onGet, onSet and onEntry, such as "sendMessage$java_lang_String".
	 */
	private void _setInstanceManager(org.apache.felix.ipojo.InstanceManager __im) {
		
		if (__im == null) {
			return;
		}
		else {
			this.__im = __im;	
		}
		java.util.Set regFields = this.__im.getRegistredFields();
		// A null set leaves all field flags false, so every field stays a plain field.
		if (regFields != null) {
			if (regFields.contains("accessToken")) {
				__g_accessToken = true;
			}
			if (regFields.contains("accessTokenSecret")) {
				__g_accessTokenSecret = true;
			}
			if (regFields.contains("consumerKey")) {
				__g_consumerKey = true;
			}
			if (regFields.contains("consumerSecret")) {
				__g_consumerSecret = true;
			}
			if (regFields.contains("httpProxyHost")) {
				__g_httpProxyHost = true;
			}
			if (regFields.contains("httpProxyPassword")) {
				__g_httpProxyPassword = true;
			}
			if (regFields.contains("httpProxyPort")) {
				__g_httpProxyPort = true;
			}
			if (regFields.contains("httpProxyUser")) {
				__g_httpProxyUser = true;
			}
			if (regFields.contains("logger")) {
				__g_logger = true;
			}
			if (regFields.contains("sender")) {
				__g_sender = true;
			}
			if (regFields.contains("twitter")) {
				__g_twitter = true;
			}
			if (regFields.contains("user")) {
				__g_user = true;
			}
		}
		java.util.Set regMethods = this.__im.getRegistredMethods();
		// A null set leaves every method un-intercepted.
		if (regMethods != null) {
			if (regMethods.contains("activate")) {
				__Mactivate = true;
			}
			if (regMethods.contains("inactivate")) {
				__Minactivate = true;
			}
			if (regMethods.contains("sendMessage$java_lang_String")) {
				__MsendMessage$java_lang_String = true;
			}
		}
	}
	
	/**
	 * Returns null when the object was built with the no-arg constructor.
	 */
	public org.apache.felix.ipojo.ComponentInstance getComponentInstance() {
		return __im;
		
	}
	
}
