package com.jalvolia.zoom.sdk.libs;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

public final class ConnectionSpecSelector {
    private List<ConnectionSpec> connectionSpecs;
    private boolean fallbackPossible;
    private boolean isFallback;
    private int nextSpecIndex;

    public ConnectionSpecSelector() {
    }

    public ConnectionSpecSelector(List<ConnectionSpec> list) {
        this.nextSpecIndex = 0;
        this.connectionSpecs = list;
    }

    public static boolean anyRunning(ActivityIndicator... indicators) {
        for (ActivityIndicator indicator : indicators) {
            if (indicator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRunning(ValueAnimator valueAnimator) {
        if (valueAnimator != null && valueAnimator.isRunning()) {
            return true;
        }
        return false;
    }

    public static boolean isStarted(ValueAnimator valueAnimator) {
        if (valueAnimator != null && valueAnimator.isStarted()) {
            return true;
        }
        return false;
    }

    public final ConnectionSpec selectSpec(SSLSocket socket) throws IOException {
        ConnectionSpec connectionSpec = null;
        int i = this.nextSpecIndex;
        int size = this.connectionSpecs.size();
        for (; i < size; i++) {
            ConnectionSpec candidate = this.connectionSpecs.get(i);
            if (candidate.isCompatible(socket)) {
                connectionSpec = candidate;
                this.nextSpecIndex = i + 1;
                break;
            }
        }
        if (connectionSpec == null) {
            throw new UnknownServiceException(new StringBuilder("Unable to find acceptable protocols. isFallback=").append(this.isFallback).append(", modes=").append(this.connectionSpecs).append(", supported protocols=").append(Arrays.toString(socket.getEnabledProtocols())).toString());
        }
        this.fallbackPossible = isCompatible(socket);
        Platform.instance.apply(connectionSpec, socket, this.isFallback);
        return connectionSpec;
    }

    public final boolean shouldRetry(IOException e) {
        boolean z = false;
        this.isFallback = true;
        switch (this.fallbackPossible ? 'b' : 'F') {
            case 'F':
                return z;
        }
        switch (e instanceof ProtocolException ? 29 : 'd') {
            case 29:
                return z;
        }
        switch (e instanceof InterruptedIOException ? '5' : '|') {
            case '5':
                return z;
        }
        switch ((e instanceof SSLHandshakeException) && (e.getCause() instanceof CertificateException) ? 21 : 3) {
            case 21:
                return z;
        }
        switch (e instanceof SSLPeerUnverifiedException ? '^' : '(') {
            case '^':
                return z;
        }
        switch ((e instanceof SSLHandshakeException) || (e instanceof SSLProtocolException) ? '0' : 'V') {
            case '0':
                z = true;
            default:
                return z;
        }
    }

    private boolean isCompatible(SSLSocket socket) {
        for (int i = this.nextSpecIndex; i < this.connectionSpecs.size(); i++) {
            if (this.connectionSpecs.get(i).isCompatible(socket)) {
                return true;
            }
        }
        return false;
    }

    public static Interpolator createInterpolator(float f, float f2, float f3, float f4) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new PathInterpolator(f, f2, f3, f4);
        }
        return new LegacyInterpolator(f, f2, f3, f4);
    }
}
