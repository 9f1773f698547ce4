/*
 * Holds twenty-one two-character strings as package-private static fields of a final class; they
 * are not final, so any code in this package can reassign them, and nothing shown here gives them
 * meaning.
 */
package com.jalvolia.zoom.sdk;

final class ConfigKeys {
    static String key1  = "ph";
    static String key2  = "i9";
    static String key3  = "gx";
    static String key4  = "a5";
    static String key5  = "4h";
    static String key6  = "2f";
    static String key7  = "ku";
    static String key8  = "b7";
    static String key9  = "7f";
    static String key10 = "fj";
    static String key11 = "lp";
    static String key12 = "sh";
    static String key13 = "ba";
    static String key14 = "5a";
    static String key15 = "12";
    static String key16 = "7c";
    static String key17 = "2p";
    static String key18 = "ui";
    static String key19 = "h7";
    static String key20 = "93";
    static String key21 = "in";
}
