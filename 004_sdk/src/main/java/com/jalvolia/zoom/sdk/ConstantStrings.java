/*
 * Package-wide string settings kept as mutable static fields, not constants, so any class in the
 * package can read or reassign them at run time. Most start with no text, and three start with
 * two-digit numeric text.
 */
package com.jalvolia.zoom.sdk;

final class ConstantStrings {

    static String stringConst01 = "";
    static String stringConst02 = "";
    static String stringConst03 = "";
    static String stringConst04 = "";
    static String stringConst05 = "";
    static String stringConst06 = "";
    static String stringConst07 = "";
    static String stringConst08 = "";
    static String stringConst09 = "";
    static String stringConst10 = "";
    static String stringConst11 = "";
    static String stringConst12 = "";
    static String stringConst13 = "";
    static String stringConst14 = "";
    /**
     * Like stringConst18 and stringConst24, this starts with a value, but none of these fields is
     * final, so the value can change after class loading.
     */
    static String stringConst15 = "49";
    static String stringConst16 = "";
    static String stringConst17 = "";
    static String stringConst18 = "12";
    static String stringConst19 = "";
    static String stringConst20 = "";
    static String stringConst21 = "";
    static String stringConst22 = "";
    static String stringConst23 = "";
    static String stringConst24 = "93";
    static String stringConst25 = "";
    static String stringConst26 = "";
    static String stringConst27 = "";
}
