/*
 * SSLSocketFactory that wraps the platform TLS factory and limits every socket it creates to
 * TLSv1.1 and TLSv1.2. Each createSocket overload delegates and then passes the result through
 * enforceTls; the cipher suite queries go straight to the delegate.
 */
package com.component.secure;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class TlsSocketFactory extends SSLSocketFactory {

    /**
     * Its exceptions reach HttpRequester.execute, which reports them as status -100.
     */
    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null arguments select the default key managers, trust managers and random source.
        context.init(null, null, null);
        this.delegate = context.getSocketFactory();
    }

    private final SSLSocketFactory delegate;

    /**
     * Only SSLSocket instances are restricted; any other socket is returned unchanged.
     */
    private static Socket enforceTls(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }

    @Override
    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    @Override
    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        return enforceTls(this.delegate.createSocket(host, port));
    }

    @Override
    public final Socket createSocket(
            String host,
            int port,
            InetAddress localHost,
            int localPort
    ) throws IOException {
        return enforceTls(this.delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public final Socket createSocket(InetAddress address, int port) throws IOException {
        return enforceTls(this.delegate.createSocket(address, port));
    }

    @Override
    public final Socket createSocket(
            InetAddress address,
            int port,
            InetAddress localAddress,
            int localPort
    ) throws IOException {
        return enforceTls(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public final Socket createSocket() throws IOException {
        return enforceTls(this.delegate.createSocket());
    }

    @Override
    public final Socket createSocket(
            Socket socket,
            String host,
            int port,
            boolean autoClose
    ) throws IOException {
        // Layers TLS over an existing socket; autoClose decides whether closing the TLS socket
        // closes the underlying one.
        return enforceTls(this.delegate.createSocket(socket, host, port, autoClose));
    }
}
