package com.quanolix;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the app's media server, https://media.example/, which can't be had here: okhttp3's
 * MockWebServer serves the files under stubs/media over HTTPS on 127.0.0.1:443, with a certificate
 * for media.example from okhttp-tls. The test JVM maps media.example to this machine (surefire's
 * -Djdk.net.hosts.file=stubs/media/hosts) and trusts the certificate through
 * javax.net.ssl.trustStore, set once, before the app's first download.
 */
public class MediaServer implements Closeable {
	/**
	 * A relative path: tests must run with the project directory as the working directory.
	 */
	static final File ROOT = new File("stubs/media");
	private static HeldCertificate certificate;

	/**
	 * Synchronized because the dispatcher adds paths from server threads while the test reads the
	 * list.
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** Paths whose requests get no response, so that the app's read times out. */
	final Set<String> unanswered = Collections.synchronizedSet(new HashSet<String>());
	/** Paths served with this text in place of their file. */
	final Map<String, String> texts = new ConcurrentHashMap<>();
	private final MockWebServer server = new MockWebServer();

	/** Makes the certificate and has the JVM trust it; the first call does the work. */
	static synchronized HeldCertificate trustCertificate() throws Exception {
		// Later calls return the same certificate, so the trust store and the server always hold
		// the same one.
		if (certificate == null) {
			certificate = new HeldCertificate.Builder()
					.addSubjectAlternativeName("media.example")
					.build();
			KeyStore trustStore = KeyStore.getInstance("PKCS12");
			// Loading with null makes an empty key store.
			trustStore.load(null, null);
			trustStore.setCertificateEntry("media.example", certificate.certificate());
			File file = File.createTempFile("media-example", ".p12");
			file.deleteOnExit();
			try (OutputStream out = new FileOutputStream(file)) {
				// This password must match javax.net.ssl.trustStorePassword below.
				trustStore.store(out, "changeit".toCharArray());
			}
			// The default SSLContext reads these properties once, when it is first created, so
			// they must be set before any HTTPS connection.
			System.setProperty("javax.net.ssl.trustStore", file.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		return certificate;
	}

	public MediaServer() throws Exception {
		HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
				.heldCertificate(trustCertificate())
				.build();
		// false: requests arrive straight over TLS, not through a proxy CONNECT tunnel.
		server.useHttps(serverCertificates.sslSocketFactory(), false);
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Every path is recorded first, unanswered ones included, so tests can count
				// retries.
				requests.add(request.getPath());
				if (unanswered.contains(request.getPath())) {
					return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
				}
				if (texts.containsKey(request.getPath())) {
					return new MockResponse().setBody(texts.get(request.getPath()));
				}
				// The leading "/" is dropped so the path resolves under ROOT.
				File file = new File(ROOT, request.getPath().substring(1));
				try {
					if (file.isFile()) {
						return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
					}
				} catch (IOException e) {
					return new MockResponse().setResponseCode(500);
				}
				return new MockResponse().setResponseCode(404);
			}
		});
		// Port 443 because the app's URLs name no port. Binding below 1024 can need extra
		// privileges on some systems.
		server.start(InetAddress.getByName("127.0.0.1"), 443);
	}

	@Override
	public void close() throws IOException {
		server.shutdown();
	}
}
