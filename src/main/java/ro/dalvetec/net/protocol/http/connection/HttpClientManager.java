/*
 * Builds Apache HttpClient clients and per-request contexts from one lazily created manager that
 * shares a retry handler, keep-alive strategy and auth cache. createHttpClient sets up redirects,
 * user agent, retries and keep-alive. Unless the system-properties flag is on, it also attaches a
 * pooled connection manager from getConnectionManager and a cookie store from the registered
 * provider. getConnectionManager keeps one default pool for settings without a custom SSL socket
 * factory or hostname verifier. It caches every other pool in a weak map keyed by the settings
 * object, and closeable settings shut their pool down and evict it when closed. Connection limits
 * and request options are read from Options each time they are applied.
 */
package ro.dalvetec.net.protocol.http.connection;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.util.Arrays;
import java.util.WeakHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpHost;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.util.PublicSuffixMatcherLoader;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.io.QuietClosable;
import ro.dalvetec.basic.statics.StaticComponentsRegistry;
import ro.dalvetec.exml.options.Options;
import ro.dalvetec.net.protocol.http.HttpConfigRegistry;
import ro.dalvetec.net.protocol.http.ProxySettings;
import ro.dalvetec.net.protocol.http.RetryPolicy;
import ro.dalvetec.net.protocol.http.abstraction.CloseableConnectionSettings;
import ro.dalvetec.net.protocol.http.abstraction.ConnectionSettings;
import ro.dalvetec.net.protocol.https.AcceptAllSocketFactory;
import ro.dalvetec.security.Sandbox;
import ro.dalvetec.security.permission.FilePermission;
import ro.dalvetec.security.permission.Permissions;

public class HttpClientManager {

	static {
		//Register the default CookieStoreProvider
		registerCookieStoreProvider(new DefaultCookieStoreProvider());
	}
	
	/**
	 * Map between the connection settings associated with the SSL socket factory and the created manager.
	 */
	private WeakHashMap<ConnectionSettings, PoolingHttpClientConnectionManager> connectionManagers = new WeakHashMap<>();

	/**
	 * Handler for HTTP retries.
	 */
	private final HttpRequestRetryHandler retryHandler;
	
	/**
	 * Strategy for maintaining alive the HTTP connections.
	 */
	private final KeepAliveStrategy keepAliveStrategy;

	/**
	 * @see org.apache.http.client.AuthCache
	 */
	private final AuthCache authCache;
	
	/**
	 * The connection manager.
	 */
	private PoolingHttpClientConnectionManager connectionManager;

	/**
	 * Socket factory that will be used to create secure connections to servers.
	 * Accepts all certificates.
	 */
	private SSLConnectionSocketFactory acceptAllSocketFactory = null;
	/**
	 * Default socket factory used to create secured connections to servers.
	 */
	private SSLConnectionSocketFactory defaultSocketFactory = null;
	
	/**
	 * Logger object.
	 */
	private static final Logger logger = LoggerFactory.getLogger(HttpClientManager.class.getName());
	
	/**
	 * Synchronization mechanism.
	 */
	private static final Object lock = new Object();
	
	/**
	 * The instance of the HTTP client manager.
	 */
	private static HttpClientManager instance = null;

	/**
	 * The instance is created inside the lock, so concurrent first calls still produce a single
	 * manager; once it is set, every call returns the same object.
	 */
	public static HttpClientManager getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new HttpClientManager();
			}
		}
		return instance;
	}
	
	/**
	 * Private constructor.
	 */
	private HttpClientManager() {
		// These three collaborators are created once and handed to every client and context this
		// manager produces, so credentials cached in authCache are reused across all of them.
		retryHandler = new RetryHandler();
		keepAliveStrategy = new KeepAliveStrategy();
		authCache = new BasicAuthCache();
	}
	
	/**
	 * Each call builds a fresh context but shares the manager-wide auth cache. Timeouts and proxy
	 * come from the settings and URL through createRequestConfig. The cookie store comes from
	 * whichever provider is registered at call time, so passing the same cookieStoreKey here and
	 * to createHttpClient reaches the same provider entry.
	 */
	public HttpClientContext createContext(ConnectionSettings connectionSettings, URL url, CredentialsProvider credentialsProvider, String cookieStoreKey) {
		HttpClientContext ctx = new HttpClientContext();
		ctx.setAuthCache(authCache);
		ctx.setCredentialsProvider(credentialsProvider);
		ctx.setRequestConfig(createRequestConfig(connectionSettings, url));
		ctx.setCookieStore(getCookieStoreProvider().getCookieStore(cookieStoreKey));
		return ctx;
	}
	
	/**
	 * Create a new HttpClient.
	 * 
	 * @param redirectStrategy 		The redirect strategy resolver.
	 * @param userAgentStr 			The user agent string.
	 * @param cookieStoreKey        The key for the cookie store.
	 * @param connectionSettings    The connection settings used to obtain the connection manager.
	 * 
	 * @return The newly created HTTP client.
	 */
	public CloseableHttpClient createHttpClient(
			HttpRedirectStrategy redirectStrategy,
			String userAgentStr,
			String cookieStoreKey,
			ConnectionSettings connectionSettings) {
		HttpClientBuilder builder = HttpClientBuilder.create();
		// A null strategy turns redirect following off entirely rather than falling back to the
		// library's default redirect handling.
		if (redirectStrategy == null) {
			builder.disableRedirectHandling();
		} else {
			builder.setRedirectStrategy(redirectStrategy);
		}
		// Boolean.getBoolean is true only when the JVM system property named here equals "true",
		// ignoring case. In that branch no pool from this class is attached, and neither the keyed
		// cookie store nor the STANDARD cookie spec default is set on the builder.
		if(Boolean.getBoolean("com.valtevik.http.use.system.props")) {
			//Use system props for proxy and cookie store
			builder.useSystemProperties();
		} else {
			builder.setConnectionManager(getConnectionManager(connectionSettings));
			// Marking the manager shared means closing a built client leaves the pool open, which
			// is needed because one pool is handed to many clients.
			builder.setConnectionManagerShared(true);
			builder.setDefaultCookieStore(getCookieStoreProvider().getCookieStore(cookieStoreKey));
			/*
			 * Setting the cookie policy at the client level will ensure that if, for some reason, the context will be reset for the request, 
			 * it will still have the correct cookie policy.
			 */
			builder.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec(CookieSpecs.STANDARD).build());
		}
		builder.setUserAgent(userAgentStr);
		builder.setRetryHandler(retryHandler);
		builder.setKeepAliveStrategy(keepAliveStrategy);
		return builder.build();
	}

	/**
	 * Null or blank input gives null, which the SSL socket factory takes as "keep the socket's
	 * enabled defaults". Otherwise the value is split on commas with any surrounding spaces, e.g.
	 * "TLSv1.2 , TLSv1.3" gives ["TLSv1.2", "TLSv1.3"].
	 */
	private static String[] splitProperty(String prop) {
		return TextUtils.isBlank(prop)  ? null : prop.split(" *, *");
	}
	
	/**
	 * Create a connection manager for this client taking into account the provided SSL connection settings which might influence how the manager will 
	 * create a secure connections.
	 * 
	 * @param connectionSettings The required settings for a secure connection. Each SSL context/ system socket factory will have  
	 * 	assigned a connection manager.
	 * 
	 * @return The connection manager.
	 */
	public synchronized PoolingHttpClientConnectionManager getConnectionManager(ConnectionSettings connectionSettings) {
			// Get the connection manager for the socket factory.
			PoolingHttpClientConnectionManager manager = this.connectionManager;

			// Only settings carrying an SSL socket factory or a hostname verifier get a pool of
			// their own. Null settings, or settings with neither, fall through to the default pool
			// held in connectionManager.
			SSLSocketFactory sf = connectionSettings != null ? connectionSettings.getSslSocketFactory() : null;
			HostnameVerifier hv = connectionSettings != null ? connectionSettings.getHostnameVerifier() : null;
			if (sf != null || hv != null) {
				// Try to take the manager for the socket factory.
				manager = connectionManagers.get(connectionSettings);
			}
			
			boolean createdNewManager = false;
			// Also taken the first time the default pool is needed and after
			// clearConnectionManager has reset it to null.
			if (manager == null) {
				createdNewManager = true;
				manager = createConnectionManager(sf, hv);
			}

			// Limits are reapplied on every call, even for a cached pool, so a changed option
			// takes effect the next time a client is built.
			applyConnectionLimits(manager);
			
			if (sf == null && hv == null) {
				this.connectionManager = manager;
			} else {
				// A new PoolingHttpClientConnectionManager was built for the current socketFactory so we save it in the cache.
				if(createdNewManager) {
					// Only newly built pools are cached. The close hook captures this pool, so
					// closing the settings shuts it down and drops the map entry, and a later call
					// with equal settings builds a fresh pool.
					final PoolingHttpClientConnectionManager localManager = manager;
					connectionManagers.put(connectionSettings, manager);
					if(connectionSettings instanceof CloseableConnectionSettings) {
						((CloseableConnectionSettings)connectionSettings).addCloseable(new Closeable() {
							@Override
							public void close() throws IOException {
								localManager.shutdown();
								connectionManagers.remove(connectionSettings);
							}
						});
					}
				}
			}

		return manager;
	}

	/**
	 * Create a customized connection manager with and without custom socket factories.
	 */
	private PoolingHttpClientConnectionManager createConnectionManager(SSLSocketFactory sf, HostnameVerifier hv) {
		// The "http" scheme always uses the plain socket factory; only the "https" factory varies
		// with the inputs.
		final RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.<ConnectionSocketFactory>create();
		registryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory());
		SSLConnectionSocketFactory sslCf = null;
		if(sf != null) {
			String[] supportedProtocols = splitProperty(System.getProperty("https.protocols"));
			String[] supportedCipherSuites = splitProperty(System.getProperty("https.cipherSuites"));
			// The supplied factory is wrapped with protocol and cipher lists from the standard
			// https.protocols and https.cipherSuites system properties. It uses the given
			// verifier, or the library default verifier when none is given.
			sslCf = new SSLConnectionSocketFactory(sf, supportedProtocols, supportedCipherSuites, hv != null? hv: SSLConnectionSocketFactory.getDefaultHostnameVerifier());
		}
		if(sslCf == null) {
	  		// With a verifier but no socket factory, both the accept-all option and the extra
	  		// keystore are skipped, and the code goes straight to a default context paired with
	  		// that verifier.
	  		if(hv == null) {
  				// The accept-all option is checked first. If building that factory failed,
  				// getAcceptAllSocketFactory returns null, so the keystore path below is still
  				// tried.
  				if (Options.getInstance().getBooleanProperty("automatically.accept.certificates")) {
  	  				sslCf = getAcceptAllSocketFactory();
  	  			} 
  	  			
  	  			String keyStorePath = System.getProperty("oxygen.ssl.trusted.keystore");
  	  			if (sslCf == null && keyStorePath != null) { 
  	  				File keystore = new File(keyStorePath);
  	  				// A keystore that fails to load is only logged and leaves sslCf null, so the
  	  				// default factory below is used and pool creation still succeeds.
  	  				try {
  	  	  				sslCf = createSocketFactoryFromKeyStore(keystore);
  					} catch (Exception e) {
						logger.error("Cannot install additional trusted certificates from "+keystore.getAbsolutePath()+": " + e.getMessage(), e);
					}
  	  			}
	  		}
	  		if (sslCf == null) { //If non of the above was set, use class default value
	  			sslCf = hv != null? new SSLConnectionSocketFactory(SSLContexts.createDefault(), hv) :getDefaultSocketFactory();
	  		}
		}
		// While the custom socket factory is used for the "https" scheme, the "http" scheme is associated with the default plain socket factory.
		registryBuilder.register("https", sslCf);
		// The new pool keeps the library's default per-route and total limits until
		// getConnectionManager applies the configured ones.
		return new PoolingHttpClientConnectionManager(registryBuilder.build());
	}

	private SSLConnectionSocketFactory createSocketFactoryFromKeyStore(File keyStore) throws IOException, 
			GeneralSecurityException {
		// Trust decisions pass the JVM default trust manager and the one built from the loaded
		// keystore together to CompositeTrustManager. The hostname verifier receives only the
		// keystore-based manager.
		KeyStore trustStore = loadKeyStore(keyStore);
		X509TrustManager defaultTrustManager = getTrustManager(null);
		X509TrustManager trustManager = getTrustManager(trustStore);
		CompositeTrustManager finalTrustManager = new CompositeTrustManager(defaultTrustManager, trustManager);
		HostnameVerifier hostnameVerifier = createHostnameVerifier(trustManager);
		SSLContext sslCtx = SSLContext.getInstance("TLS");
		// Null key managers and a null SecureRandom let the installed providers supply their
		// defaults; only the trust side is customised.
		sslCtx.init(null, new TrustManager[]{finalTrustManager}, null);
		return new SSLConnectionSocketFactory(sslCtx, hostnameVerifier);
	}

	/**
	 *  Load the key store from the provided file. This method will fail if it doesn't have the read permission for 
	 * 	the file.
	 */
	private static KeyStore loadKeyStore(File file) throws IOException, GeneralSecurityException {
		// Sandbox runs the load with read permission for this single path only. A
		// PrivilegedActionException from it is unwrapped, and its cause is rethrown inside an
		// IOException.
		Permissions perms = new Permissions();
		perms.add(new FilePermission(file.getPath(),"read"));				
		try {
			return Sandbox.runWithPerms(()-> {
				try (InputStream in = QuietClosable.from(new FileInputStream(file)) ){
					KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
					// A null password loads the store without an integrity check; the stream is
					// closed by the try-with-resources block.
					trustStore.load(in, null);
					return trustStore;
				}
			}, perms);
		} catch (PrivilegedActionException e) {
			throw new IOException(e.getException());
		}
	}

	private static X509TrustManager getTrustManager(KeyStore keyStore)
			throws NoSuchAlgorithmException, KeyStoreException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Initialising with a null keystore makes the factory use the JVM default trust store,
		// which is how getTrustManager(null) yields the default manager.
		factory.init(keyStore);
		// DefaultTrustManager is returned only when the factory yields no X509TrustManager;
		// otherwise the first X509 instance in the array wins.
		X509TrustManager tm = new DefaultTrustManager();
		TrustManager[] tms = factory.getTrustManagers();
	    for(TrustManager t:  tms) {
	    	if(t instanceof X509TrustManager) {
	    		tm = (X509TrustManager)t;
	    		break;
	    	}
	    }
	    // The warning is logged whenever more than one manager comes back, even if only one of
	    // them is an X509TrustManager.
	    if(tms.length > 1) {
			logger.warn("More than one TrustManager implementations found in JVM, choosing the first X509TrustManager instance: " + Arrays.asList(tms));
	    }
		return tm;
	}

	private static HostnameVerifier createHostnameVerifier(X509TrustManager trustManager) {
		// Standard certificate host matching is given the library's default public suffix list,
		// and both are wrapped with the keystore trust manager in CustomHostnameVerifier.
		DefaultHostnameVerifier defaultHostnameVerifier = new DefaultHostnameVerifier(PublicSuffixMatcherLoader.getDefault());
		return new CustomHostnameVerifier(defaultHostnameVerifier, trustManager);
	}

	/**
	 * Re-apply the connection limits to the existing manager.
	 */
	public synchronized void reapplyConnectionLimits() {
		// Only the default pool is touched here. Cached per-settings pools pick up new limits the
		// next time getConnectionManager returns them, and a null default pool is skipped.
		applyConnectionLimits(this.connectionManager);
	}

	private synchronized static void applyConnectionLimits(PoolingHttpClientConnectionManager manager) {
		if(manager != null) {
			int maxHostConnections = Options.getInstance().getIntegerProperty("http.max.simultaneous.connections.per.host");
			// The total limit is never lower than 100.
			int maxTotalConnections = maxHostConnections < 100 ? 100 : maxHostConnections;
			manager.setDefaultMaxPerRoute(maxHostConnections);
			manager.setMaxTotal(maxTotalConnections);
		}
	}

	public synchronized void clearConnectionManager() {
		// Only the reference is dropped; the old pool is not shut down here, and clients already
		// holding it keep using it until the next call without custom SSL builds a new default
		// pool.
		this.connectionManager = null;
	}

	/**
	 * @return Create request configuration to be associated with an HTTP client context.
	 */
	private static RequestConfig createRequestConfig(ConnectionSettings connectionSettings, URL urlKey) {
		RequestConfig.Builder builder = RequestConfig.custom();
		if(connectionSettings != null) {
			int timeout = connectionSettings.getConnectionRequestTimeout();
			// A value of -1 from the settings means "keep the library default"; any other value is
			// passed through unchanged.
			if(timeout != -1) {
				builder.setConnectionRequestTimeout(timeout);
			}
			timeout = connectionSettings.getConnectTimeout();
			if(timeout != -1) {
				builder.setConnectTimeout(timeout);
			}
			timeout = connectionSettings.getSocketTimeout();
			if(timeout != -1) {
				builder.setSocketTimeout(timeout);
			}
		}
		// Caps how many redirects are followed when a client has a redirect strategy.
		builder.setMaxRedirects(10);
		builder.setTargetPreferredAuthSchemes(ProxySettings.PREFERRED_AUTH_SCHEMES);
		builder.setProxyPreferredAuthSchemes(ProxySettings.PREFERRED_AUTH_SCHEMES);
		
		builder.setExpectContinueEnabled(Options.getInstance().getBooleanProperty("http.enable.100.continue"));
		
		//Use our own ProxySelector
		ProxySettings.ProxyInfo proxyInfo = ProxySettings.getProxyInfo(Options.getInstance(), urlKey);
		if (proxyInfo != null) {
			  HttpHost proxy = new HttpHost(proxyInfo.host, proxyInfo.port);
			  builder.setProxy(proxy);
		}
		
		//Only cookies with this cookie specification are accepted by the client.
		builder.setCookieSpec(CookieSpecs.STANDARD);
		
		return builder.build();
	}

	/**
	 * Get the socket factory that will be used to create secure connections and trust all certificates.
	 */
	private SSLConnectionSocketFactory getAcceptAllSocketFactory() {
		// Built lazily on first use. On failure the error is logged, null is returned and the
		// field stays null, so the next call tries again. It is reached only from
		// createConnectionManager under getConnectionManager's lock.
		if (this.acceptAllSocketFactory == null) {
			try {
				acceptAllSocketFactory = new AcceptAllSocketFactory();
			} catch (final Exception e) {
				logger.error("Cannot install the socket factory capable of accepting all certificates:" + e, e);
			}
		}
		return acceptAllSocketFactory;
	}
	
	/**
	 * Get the default socket factory used to create secure connections.
	 * 
	 * @return The default secure connection factory.
	 */
	private SSLConnectionSocketFactory getDefaultSocketFactory() {
		// Cached after the first call, so every default pool built without custom SSL settings
		// shares one library-default factory.
		if(defaultSocketFactory == null) {
			defaultSocketFactory = SSLConnectionSocketFactory.getSocketFactory();
		}
		return defaultSocketFactory;
	}
	
	public void clearAuthCache() {
		// Clears cached auth schemes for every context and client at once, because all of them
		// share this one cache.
		this.authCache.clear();
	}
	
	/**
	 * Register a cookie store provider.
	 * 
	 * @param cookieStoreProvider The cookie store provider.
	 */
	public static void registerCookieStoreProvider(CookieStoreProvider cookieStoreProvider) {
		// The static initializer registers the default provider here. Both createContext and
		// createHttpClient look the provider up again on every call, so a later registration
		// affects only clients and contexts created afterwards.
		StaticComponentsRegistry.register("COOKIE_STORE_PROVIDER", cookieStoreProvider);
	}
	
	/**
	 * Get the registered cookie store provider.
	 * 
	 * @return The cookie store provider.
	 */
	public static CookieStoreProvider getCookieStoreProvider() {
		return (CookieStoreProvider) StaticComponentsRegistry.get("COOKIE_STORE_PROVIDER");
	}

	/**
	 * @return The number of cached connection managers.
	 */
	public int getCachedManagerCount() {
		// Counts only per-settings pools still present in the weak map; the default pool is never
		// included.
		return connectionManagers.size();
	}
	
	/**
	 * Retry handler.
	 */
	private static class RetryHandler implements HttpRequestRetryHandler {
		
		/**
		 * executionCount is 1 after the first failure, so a retry is allowed; at 2 it stops,
		 * giving at most one retry. Even that single retry happens only when auto-retry is on,
		 * read from the registry's RetryPolicy when one exists and otherwise from Options.
		 */
		@Override
		public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
			if (logger.isDebugEnabled()) {
				logger.debug("Http Retry nr: " + executionCount + " The last exception message was " + exception.getMessage());
			}
			boolean retry = executionCount < 2;
			boolean autoRetry = false;
			
			RetryPolicy policy = HttpConfigRegistry.getInstance().getRetryPolicy();
			if(policy != null) {
				autoRetry = policy.isAutoRetryEnabled();
			} else {
				autoRetry = Options.getInstance().getBooleanProperty("http.auto.retry.on.recoverable.error");
			}
			
			return retry && autoRetry;
		}
	}

}
