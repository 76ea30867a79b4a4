/*
 * Performs the HTTP work behind three ProviderHandler entry points: download to a file, upload a
 * byte body, and probe a URL. All three go through one request method. That method opens the
 * connection, installs a lazily built SSL socket factory on HTTPS, sets timeouts and headers, and
 * writes the body only for uploads. It reads the response body only on status 200 and records
 * timing through a MonitorBridge.SpanTimer. Callers always get a two-element array: the status
 * code as a string, and the body bytes or null.
 */
package app.device;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import com.volcengine.mobsecBiz.matrix.NativeCallHandler;

public final class HttpRequester extends ProviderHandler {
	
	/**
	 * Built on the first HTTPS request and reused by later requests on this instance. If building
	 * throws, the field stays null and the next HTTPS request tries again.
	 */
	private SSLSocketFactory sslSocketFactory;
	
	@Override
	public final Object[] processDownload(String url, String location, String userAgent) {
		return request(url, null, null, userAgent, location, false);
	}

	@Override
	public final Object[] processUpload(String url, byte[] data, String cookie, String host) {
		NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{});
		return request(url, data, cookie, host, null, true);
	}

	@Override
	public final Object[] processProbe(String url, String host, String userAgent) {
		return request(url, null, host, userAgent, null, false);
	}
	
	private Object[] request(String url, byte[] data, String host, String userAgent, String location, boolean upload) {
		MonitorBridge.SpanTimer timer = new MonitorBridge.SpanTimer();
		int responseCode = -1;
		BufferedInputStream inputStream = null;
		DataOutputStream outputStream = null;
		byte[] result = null;
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			if (connection instanceof HttpsURLConnection) {
				try {
					// Double-checked so concurrent first requests build the SSL context only once.
					if (sslSocketFactory == null) {
						synchronized (HttpRequester.class) {
							if (sslSocketFactory == null) {
								SSLContext sslContext = SSLContext.getInstance((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
								// Null key managers, trust managers and random source make init
								// fall back to the platform defaults.
								sslContext.init(null, null, null);
								sslSocketFactory = sslContext.getSocketFactory();
							}
						}
					}
					if (sslSocketFactory != null) {
						((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
					}
				} catch (Exception e) {
					// Without a custom factory the connection keeps its default one.
				}
			}
			HttpURLConnection httpURLConnection = connection;
			// A connect may take up to 10 s, but a read that stalls for 5 s throws. That exception
			// lands in the catch block and yields a null body.
			httpURLConnection.setConnectTimeout(10000);
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.setRequestProperty((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}), (String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
			httpURLConnection.setRequestProperty((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}), (String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
			httpURLConnection.setRequestProperty((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}), (String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
			httpURLConnection.setRequestProperty((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}), (String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
			// Host and user-agent values that are null, empty or whitespace-only are skipped,
			// leaving those headers unset.
			if (host != null && host.trim().length() > 0) {
				httpURLConnection.setRequestProperty((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}), String.format((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}), host));
			}
			if (userAgent != null && userAgent.trim().length() > 0) {
				httpURLConnection.setRequestProperty((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}), userAgent);
			}
			timer.start(url);
			if (upload) {
				// Only uploads set a method and enable output. Downloads and probes keep
				// HttpURLConnection's default GET.
				connection.setRequestMethod((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
				connection.setDoOutput(true);
				outputStream = new DataOutputStream(connection.getOutputStream());
				outputStream.write(data);
				outputStream.flush();
			}
			// If this throws, responseCode keeps -1, and that is the status the caller receives.
			responseCode = connection.getResponseCode();
			String requestId = connection.getHeaderField((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{}));
			timer.fail(requestId, responseCode);
            // Any status other than 200, including other 2xx codes, leaves result null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
            	inputStream = new BufferedInputStream(connection.getInputStream());
            	// The body goes to the given file, or is returned when no file is given.
            	OutputStream os = (location != null) ? new FileOutputStream(location) : new ByteArrayOutputStream();
            	byte[] buf = new byte[256];
            	int count;
            	// Copies in 256-byte chunks until the stream reports end of data.
            	while ((count = inputStream.read(buf)) > 0) {
                    os.write(buf, 0, count);
                }
            	os.flush();
            	// When the body is written to a file it stays null here, so a successful download
            	// returns only the status.
            	byte[] body = null;
            	if (os instanceof ByteArrayOutputStream) {
            		body = ((ByteArrayOutputStream) os).toByteArray();
            	}
            	os.close();
            	result = body;
            }
		} catch (Exception e) {
			// A failure after the status was read still reports that status, because responseCode
			// was already assigned.
			NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{});
			timer.finish((connection != null) ? connection.getHeaderField((String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{})) : null, responseCode);
		} finally {
			closeQuietly(inputStream);
			closeQuietly(outputStream);
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
					NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{});
				}
			}
		}
		// Example: a probe answered with 404 returns {"404", null}, and a connect failure returns
		// {"-1", null}.
		return new Object[]{String.valueOf(responseCode), result};
	}
}
