/*
 * Wraps another SSLSocketFactory so that each SSLSocket it creates has only TLSv1.2 enabled.
 * Cipher suite queries pass straight to the delegate. Each createSocket overload also delegates,
 * then restricts the protocols on the result before returning it, and returns sockets that are not
 * SSLSocket unchanged.
 */
package com.jalvolia.zoom.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class TlsSocketFactory extends javax.net.ssl.SSLSocketFactory {
    /**
     * One array is shared by every socket; setEnabledProtocols throws IllegalArgumentException if
     * the delegate's sockets do not support a listed protocol.
     */
    private static final String[] enabledProtocols = new String[]{"TLSv1.2"};

    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.delegate = sslSocketFactory;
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
    public final Socket createSocket(Socket socket, String s, int i, boolean flag) throws IOException {

        Socket result = delegate.createSocket(socket, s, i, flag);

        // Only SSLSocket results can be restricted; any other socket is returned as the delegate
        // made it.
        if (result instanceof SSLSocket) {
            ((SSLSocket)result).setEnabledProtocols(enabledProtocols);
        }
        return result;
    }

    @Override
    public final Socket createSocket(String s, int i) throws IOException, UnknownHostException {
        Socket result = delegate.createSocket(s, i);

        if (result instanceof SSLSocket) {
            ((SSLSocket)result).setEnabledProtocols(enabledProtocols);
        }
        return result;
    }

    @Override
    public final Socket createSocket(String s, int i, InetAddress inetaddress, int j) throws IOException, UnknownHostException {
        Socket result = delegate.createSocket(s, i, inetaddress, j);

        if (result instanceof SSLSocket) {
            ((SSLSocket)result).setEnabledProtocols(enabledProtocols);
        }
        return result;
    }

    @Override
    public final Socket createSocket(InetAddress inetaddress, int i) throws IOException {
        Socket result = delegate.createSocket(inetaddress, i);

        if (result instanceof SSLSocket) {
            ((SSLSocket)result).setEnabledProtocols(enabledProtocols);
        }
        return result;
    }

    @Override
    public final Socket createSocket(InetAddress inetaddress, int i, InetAddress inetaddress1, int j) throws IOException {
        Socket result = delegate.createSocket(inetaddress, i, inetaddress1, j);

        if (result instanceof SSLSocket) {
            ((SSLSocket)result).setEnabledProtocols(enabledProtocols);
        }
        return result;
    }

}
