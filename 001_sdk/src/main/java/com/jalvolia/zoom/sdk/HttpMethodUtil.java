package com.jalvolia.zoom.sdk;

import okio.Sink;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.util.Random;
import java.util.UUID;

@SuppressWarnings("unused")
public final class HttpMethodUtil implements Closeable, Flushable, Runnable {
    private FeedbackCenterContentFragment fragment;

    HttpMethodUtil(FeedbackCenterContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {  }

    public HttpMethodUtil() {}

    // writes a random offset n (2..9) at index 1 of a random hex string and puts productKey in place of the char at index n
    static String padWithNoise(final String productKey) {
        // n stays within 2..9, so it is one digit and never overwrites index 0 or the digit at
        // index 1.
        int n_left = new Random().nextInt(8) + 2;
        String n_left_String = Integer.toString(n_left);
        // A UUID without dashes is 32 hex characters.
        String rand_chars = UUID.randomUUID().toString().replace("-", "");
        String leftSide_n_randChars = rand_chars.substring(0, 1) + n_left_String + rand_chars.substring(2);
        // Result length is 31 plus productKey's length; e.g. n=4 keeps indices 0-3, then the key,
        // then resumes at index 5.
        String leftSide = leftSide_n_randChars.substring(0, n_left) + productKey + leftSide_n_randChars.substring(n_left + 1);
        return leftSide;
    }

    // writes a random offset n (2..9) at index 1 of a random hex string, puts the first char of productKey at index n
    // and its second char at index (length - 1 - n)
    static String padWithChars(final String productKey) {
        int n_left = new Random().nextInt(8) + 2;
        String n_left_String = Integer.toString(n_left);
        String rand_chars = UUID.randomUUID().toString().replace("-", "");
        String leftSide_n_randChars = rand_chars.substring(0, 1) + n_left_String + rand_chars.substring(2);
        // n_right falls in 22..29, so it never collides with n; e.g. n=3 gives n_right=28.
        int n_right = rand_chars.length() - 1 - n_left;
        // productKey must have at least two characters, or charAt throws
        // StringIndexOutOfBoundsException.
        String leftSide = leftSide_n_randChars.substring(0, n_left) + productKey.charAt(0) + leftSide_n_randChars.substring(n_left + 1);
        leftSide = leftSide.substring(0, n_right) + productKey.charAt(1) + leftSide.substring(n_right + 1);
        return leftSide;
    }

    /**
     * Matching is case-sensitive; a null method throws NullPointerException.
     */
    public static boolean isRequestBodyMethod(final String method) {
        return method.equals("POST")
            || method.equals("PUT")
            || method.equals("PATCH")
            || method.equals("PROPPATCH")
            || method.equals("REPORT");
    }

    public static boolean isKnownMethod(final String method) {
        return isRequestBodyMethod(method)
            || method.equals("OPTIONS")
            || method.equals("DELETE")
            || method.equals("PROPFIND")
            || method.equals("MKCOL")
            || method.equals("LOCK");
    }

    @Override
    public final void flush() throws IOException {
        ((Sink) null).flush();
    }

    @Override
    public final void close() throws IOException {
        ((Sink) null).close();
    }
}
