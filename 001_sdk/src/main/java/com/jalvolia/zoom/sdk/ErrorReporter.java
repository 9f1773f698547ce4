/*
 * Passes a Throwable to a static handler found through reflection, but only when
 * ZoomClient.packageName is non-null and starts with a prefix built by decodeString. report checks
 * the prefix, asks findReportMethod for a public method taking one Throwable on a class named by a
 * decoded constant, and invokes it, discarding any exception from that call. decodeString builds
 * every constant from its int arguments plus the static key, charBase, offset and lookup tables
 * set in the static initializer. branchState and branchSeed are unsynchronized static counters
 * rewritten on each call.
 */
package com.jalvolia.zoom.sdk;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Forwards throwables to a handler resolved by reflection when the package name matches.
 */
final class ErrorReporter implements ZoomEncryptStrings {
    /**
     * Added to index for table lookups and, in one branch, used as a shift distance, where only
     * its low five bits count.
     */
    private static int offset;
    /**
     * Added to lengthSeed to get the output length and added to a table entry when that length is
     * read from a table.
     */
    private static int key;
    /**
     * Added to charSeed to form the first output character; the int sum wraps on overflow before
     * the char cast keeps its low 16 bits.
     */
    private static int charBase;
    /**
     * Read by decodeString when non-null; otherwise shortTable is used in its place.
     */
    private static byte[] byteTable;
    private static short[] shortTable;
    /**
     * Kept in 0..127 by the modulo 128 updates; each update reads one counter and writes the
     * other.
     */
    private static int branchState = 0;
    private static int branchSeed = 1;

    /**
     * Never propagates a failure from the handler: IllegalAccessException,
     * InvocationTargetException wrapping whatever the handler throws, or a NullPointerException
     * for a non-static method are all Exceptions and are caught below.
     */
    static void report(Throwable throwable) {
        int unused = 2 % 2;
        int next = branchSeed + 87;
        branchState = next % 128;
        boolean matches;
        // Falling out of the rejected block sets matches to true; every break rejected lands on
        // matches = false.
        decided: {
            rejected: {
                if (next % 2 != 0) {
                    String name = ZoomClient.packageName;
                    int marker;
                    try {
                        int length = ((Object[]) null).length;
                        marker = name != null ? 50 : 67;
                    } catch (Throwable t) {
                        throw t;
                    }
                    switch (marker) {
                        case 67:
                            break rejected;
                        default:
                            break;
                    }
                } else {
                    // Checking for null first keeps the startsWith calls below from throwing when
                    // no package name has been set.
                    switch (ZoomClient.packageName != null ? 78 : 14) {
                        case 78:
                            break;
                        default:
                            break rejected;
                    }
                }
                int step = branchState + 79;
                branchSeed = step % 128;
                // The parity of the counter picks one of two prefix constants; both share index
                // and charSeed and differ only in lengthSeed.
                switch (step % 2 == 0 ? 67 : 60) {
                    case 67:
                        if (ZoomClient.packageName.startsWith(decodeString(117, (short) 0, (byte) 1, 1168830489, -1068526838).intern())) {
                            break;
                        }
                        break rejected;
                    default:
                        switch (ZoomClient.packageName.startsWith(decodeString(-45, (short) 0, (byte) 0, 1168830489, -1068526838).intern()) ? 1 : 0) {
                            case 1:
                                break;
                            default:
                                break rejected;
                        }
                        break;
                }
                matches = true;
                break decided;
            }
            matches = false;
        }
        Method reportMethod;
        // The && short-circuit means the reflective lookup runs only after the prefix matches, and
        // it runs again on every matching report because the Method is not cached.
        if (matches && (reportMethod = findReportMethod()) != null) {
            int step = branchState + 31;
            branchSeed = step % 128;
            if (step % 2 == 0) {
                try {
                    // Both branches pass the throwable as the single argument; the explicit array
                    // and the varargs call build the same argument list.
                    Object[] args = new Object[1];
                    args[0] = throwable;
                    reportMethod.invoke(null, args);
                } catch (Exception e) {
                    // reporting is best-effort
                }
            } else {
                try {
                    reportMethod.invoke(null, throwable);
                } catch (Exception e) {
                    // reporting is best-effort
                }
            }
        }
        decodeString(-50, (short) 0, (byte) 0, 1168830500, -1068526847).intern();
        Log.getStackTraceString(throwable);
        int last = branchSeed + 85;
        branchState = last % 128;
        if (last % 2 != 0) {
        }
    }

    /**
     * Resolves a class by name with Class.forName and asks for a public method whose only
     * parameter is Throwable; a missing class returns null at once, while a missing method breaks
     * out of the switch and reaches the final return null.
     */
    private static Method findReportMethod() {
        int unused = 2 % 2;
        int next = branchSeed + 35;
        branchState = next % 128;
        switch (next % 2 != 0 ? 1 : 0) {
            case 0:
                try {
                    return Class.forName(decodeString(-22, (short) 0, (byte) 0, 1168830506, -1068526838).intern())
                            .getMethod(decodeString(-45, (short) 0, (byte) 0, 1168830540, -1068526829).intern(), Throwable.class);
                } catch (ClassNotFoundException e) {
                    return null;
                } catch (NoSuchMethodException e) {
                    break;
                }
            default:
                try {
                    Class<?> type = Class.forName(decodeString(89, (short) 1, (byte) 0, 1168830506, -1068526838).intern());
                    String name = decodeString(74, (short) 1, (byte) 0, 1168830540, -1068526829).intern();
                    Class<?>[] parameterTypes = new Class<?>[1];
                    parameterTypes[0] = Throwable.class;
                    return type.getMethod(name, parameterTypes);
                } catch (ClassNotFoundException e) {
                    return null;
                } catch (NoSuchMethodException e) {
                    break;
                }
        }
        return null;
    }

    // Rebuilds an encoded constant from the lookup tables, one character at a time.
    private static String decodeString(int lengthSeed, short delta, byte mask, int index, int charSeed) {
        int unused = 2 % 2;
        StringBuilder sb = new StringBuilder();
        // A sum of exactly -1 means the real length is taken from a table entry at index + offset
        // plus key; any other sum is the length itself.
        int length = lengthSeed + key;
        boolean fromTable;
        if (length == -1) {
            int next = branchState + 41;
            branchSeed = next % 128;
            switch (next % 2 == 0 ? 0 : 1) {
                case 0:
                    fromTable = true;
                    break;
                default:
                    fromTable = true;
                    break;
            }
        } else {
            fromTable = false;
        }
        if (fromTable) {
            switch (byteTable != null ? 1 : 0) {
                case 1:
                    {
                        int next = branchSeed + 75;
                        branchState = next % 128;
                        if (next % 2 != 0) {
                            length = (byte) (byteTable[index / offset] / key);
                            break;
                        }
                        length = (byte) (byteTable[index + offset] + key);
                        break;
                    }
                default:
                    length = (short) (shortTable[index + offset] + key);
                    break;
            }
        }
        // A length of zero or less skips building and returns an empty string.
        if (length > 0) {
            int next = branchState + 67;
            branchSeed = next % 128;
            int position;
            int adjust;
            adjusted: {
                unadjusted: {
                    switch (next % 2 == 0 ? 1 : 0) {
                        case 1:
                            // Shift binds more loosely than addition, so this is (index + length +
                            // 3) << offset, not index + length + (3 << offset).
                            position = index + length + 3 << offset;
                            switch (fromTable ? 87 : 2) {
                                case 2:
                                    break unadjusted;
                                default:
                                    break;
                            }
                            break;
                        default:
                            position = index + length - 2 + offset;
                            switch (fromTable ? 89 : 83) {
                                case 89:
                                    break;
                                default:
                                    break unadjusted;
                            }
                            break;
                    }
                    // adjust is 1 when the length came from a table and 0 otherwise, so the first
                    // table read starts one entry later in that case.
                    adjust = 1;
                    break adjusted;
                }
                adjust = 0;
                int filler = 2 % 2;
            }
            int cursor = position + adjust;
            // The first character comes from charSeed alone; every later one is the previous
            // character plus a table-derived step, so an error in one step carries into all
            // following characters.
            char current = (char) (charSeed + charBase);
            sb.append(current);
            int count = 1;
            int padding = 2 % 2;
            while (count < length) {
                int step = branchSeed + 25;
                branchState = step % 128;
                decoded: {
                    useBytes: {
                        // Both parity branches end up choosing byteTable when it is non-null and
                        // shortTable otherwise.
                        switch (step % 2 != 0 ? 17 : 78) {
                            case 78:
                                switch (byteTable != null ? 68 : 7) {
                                    case 68:
                                        break useBytes;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                {
                                    byte[] table = byteTable;
                                    int marker;
                                    try {
                                        ((ErrorReporter) null).hashCode();
                                        marker = table != null ? 13 : 53;
                                    } catch (Throwable t) {
                                        throw t;
                                    }
                                    switch (marker) {
                                        case 53:
                                            break;
                                        default:
                                            break useBytes;
                                    }
                                    break;
                                }
                        }
                        // The cast binds before ^, so the entry plus delta is narrowed first and
                        // then XORed with mask; with entry 3, delta 0 and mask 1 the character
                        // advances by 2. cursor moves downward, so the table is read backward.
                        current += (short) (shortTable[cursor--] + delta) ^ mask;
                        break decoded;
                    }
                    current += (byte) (byteTable[cursor--] + delta) ^ mask;
                    int filler = 2 % 2;
                }
                sb.append(current);
                count++;
                int filler = 2 % 2;
            }
        }
        return sb.toString();
    }

    static {
        // Runs once at class load, before any decodeString call; byteTable is set to an empty
        // array and shortTable is never assigned, so it stays null.
        offset = -1168830489;
        charBase = 1068526937;
        byteTable = new byte[]{};
        key = 57;
    }
}
