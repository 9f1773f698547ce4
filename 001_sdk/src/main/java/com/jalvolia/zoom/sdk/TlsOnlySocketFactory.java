/*
 * Wraps another SSLSocketFactory so that every SSL socket it hands out has only TLS 1.2 enabled.
 * Each createSocket overload forwards its arguments to the delegate unchanged, then narrows the
 * enabled protocols before returning. Cipher suite queries pass straight through.
 */
package com.jalvolia.zoom.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class TlsOnlySocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory delegate;

    /**
     * Passed whole to setEnabledProtocols, which replaces the enabled list, so any other version
     * the delegate had enabled is switched off. A platform without TLSv1.2 support rejects it with
     * IllegalArgumentException.
     */
    private static final String[] PROTOCOLS = new String[]{"TLSv1.2"};

    public TlsOnlySocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers SSL over the existing socket s; autoClose decides whether closing the returned socket
     * also closes s.
     */
    @Override
    public final Socket createSocket(final Socket s, final String host, final int port, final boolean autoClose) throws IOException {
        final Socket sock = delegate.createSocket(s, host, port, autoClose);
        // Sockets that aren't SSLSocket are returned unchanged. The protocols are set before the
        // socket is handed back so they apply to the handshake, which starts on the first I/O or
        // on startHandshake.
        if (sock instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) sock;
            sslSocket.setEnabledProtocols(PROTOCOLS);
        }
        return sock;
    }

    @Override
    public final Socket createSocket(final String host, final int port) throws IOException, UnknownHostException {
        final Socket sock = delegate.createSocket(host, port);
        if (sock instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) sock;
            sslSocket.setEnabledProtocols(PROTOCOLS);
        }
        return sock;
    }

    @Override
    public final Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException, UnknownHostException {
        final Socket sock = delegate.createSocket(host, port, localHost, localPort);
        if (sock instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) sock;
            sslSocket.setEnabledProtocols(PROTOCOLS);
        }
        return sock;
    }

    @Override
    public final Socket createSocket(final InetAddress host, final int port) throws IOException {
        final Socket sock = delegate.createSocket(host, port);
        if (sock instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) sock;
            sslSocket.setEnabledProtocols(PROTOCOLS);
        }
        return sock;
    }

    @Override
    public final Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        final Socket sock = delegate.createSocket(address, port, localAddress, localPort);
        if (sock instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) sock;
            sslSocket.setEnabledProtocols(PROTOCOLS);
        }
        return sock;
    }
}
