/*
 * Wraps another SSLSocketFactory and limits the SSL sockets it creates to TLSv1.2. Cipher suite
 * queries go to the wrapped factory unchanged. Each createSocket overload has the delegate make
 * the socket, and if it is an SSLSocket, sets TLSv1.2 as its only enabled protocol before
 * returning it. A socket of any other type is returned as the delegate made it.
 */
package com.jalvolia.zoom.sdk;

import java.io.IOException;

/**
 * Socket factory that enables only TLSv1.2 on the SSL sockets it creates
 */

final class Tls12SocketFactory extends javax.net.ssl.SSLSocketFactory {

    /**
     * Shared by every socket this factory restricts; with TLSv1.2 as the only entry, a peer that
     * lacks it cannot finish a handshake on these sockets.
     */
    private static final String[] tlsProtocols = {"TLSv1.2"};
    /**
     * All socket creation and cipher suite lookups are passed on to this factory.
     */
    private final javax.net.ssl.SSLSocketFactory delegate;

    public Tls12SocketFactory(javax.net.ssl.SSLSocketFactory base) {
        this.delegate = base;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public final java.net.Socket createSocket(java.net.Socket s, String host, int port, boolean autoClose) throws IOException {
        // Wraps the existing socket s; autoClose is passed on to the delegate unchanged.
        java.net.Socket sock = delegate.createSocket(s, host, port, autoClose);
        // The instanceof check means a non-SSL socket from the delegate is never cast and is
        // returned without the protocol limit.
        if (sock instanceof javax.net.ssl.SSLSocket) {
            ((javax.net.ssl.SSLSocket) sock).setEnabledProtocols(tlsProtocols);
        }
        return sock;
    }

    @Override
    public final java.net.Socket createSocket(String host, int port) throws IOException, java.net.UnknownHostException {
        java.net.Socket sock = delegate.createSocket(host, port);
        if (sock instanceof javax.net.ssl.SSLSocket) {
            ((javax.net.ssl.SSLSocket) sock).setEnabledProtocols(tlsProtocols);
        }
        return sock;
    }

    @Override
    public final java.net.Socket createSocket(String host, int port, java.net.InetAddress localHost, int localPort) throws IOException, java.net.UnknownHostException {
        java.net.Socket sock = delegate.createSocket(host, port, localHost, localPort);
        if (sock instanceof javax.net.ssl.SSLSocket) {
            ((javax.net.ssl.SSLSocket) sock).setEnabledProtocols(tlsProtocols);
        }
        return sock;
    }

    @Override
    public final java.net.Socket createSocket(java.net.InetAddress host, int port) throws IOException {
        java.net.Socket sock = delegate.createSocket(host, port);
        if (sock instanceof javax.net.ssl.SSLSocket) {
            ((javax.net.ssl.SSLSocket) sock).setEnabledProtocols(tlsProtocols);
        }
        return sock;
    }

    @Override
    public final java.net.Socket createSocket(java.net.InetAddress address, int port, java.net.InetAddress localAddress, int localPort) throws IOException {
        java.net.Socket sock = delegate.createSocket(address, port, localAddress, localPort);
        if (sock instanceof javax.net.ssl.SSLSocket) {
            ((javax.net.ssl.SSLSocket) sock).setEnabledProtocols(tlsProtocols);
        }
        return sock;
    }
}
