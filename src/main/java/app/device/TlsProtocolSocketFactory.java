/*
 * Wraps another SSLSocketFactory and restricts every SSLSocket it creates to a fixed protocol
 * list, while cipher-suite queries pass straight through. Each createSocket overload delegates
 * first and only then sets the protocols. A socket that is not an SSLSocket is returned unchanged.
 */
package app.device;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.volcengine.mobsecBiz.matrix.NativeCallHandler;

final class TlsProtocolSocketFactory extends SSLSocketFactory {
	
	/**
	 * A single-element array computed once at class load. If a socket does not support the named
	 * protocol, setEnabledProtocols throws IllegalArgumentException, and that exception propagates
	 * out of createSocket.
	 */
	private static final String[] protocols = new String[]{(String) NativeCallHandler.a(16777217, 0, 0L, "", new byte[]{})};
    
    /**
     * Every socket is created by this factory first; this class only adjusts the result.
     */
    final SSLSocketFactory delegate;
    
    public TlsProtocolSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

	@Override
	public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		Socket socket = delegate.createSocket(host, port);
		if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
		}
		return socket;
	}

	@Override
	public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		Socket socket = delegate.createSocket(host, port, localHost, localPort);
		if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
		}
		return socket;
	}

	@Override
	public final Socket createSocket(InetAddress host, int port) throws IOException {
		Socket socket = delegate.createSocket(host, port);
		if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(protocols);
		}
		return socket;
	}

	@Override
	public final Socket createSocket(InetAddress host, int port, InetAddress localAddress, int localPort) throws IOException {
		Socket socket = delegate.createSocket(host, port, localAddress, localPort);
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(protocols);
		}
		return socket;
	}

	@Override
	public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		Socket socket = delegate.createSocket(s, host, port, autoClose);
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(protocols);
		}
		return socket;
	}

	@Override
	public final String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public final String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

}
