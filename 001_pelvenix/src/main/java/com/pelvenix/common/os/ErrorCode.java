/*
 * asString turns a status code into text for logs. Listed negatives get their errno-style name,
 * other negatives "error", and zero and positives "ok", each followed by the code in brackets.
 */
package com.pelvenix.common.os;

/**
 * Readable names for the negative codes that the Jzs services and the native daemon return.
 */
public final class ErrorCode {
    private ErrorCode() {
    }

    public static String asString(int code) {
        String name;
        switch (code) {
            case -1: name = "EPERM: operation not permitted"; break;
            case -2: name = "ENOENT: no such file or service"; break;
            case -3: name = "ESRCH: no such service"; break;
            case -5: name = "EIO: I/O error"; break;
            case -9: name = "EBADF: device not open"; break;
            case -12: name = "ENOMEM: out of memory"; break;
            case -13: name = "EACCES: permission denied"; break;
            case -16: name = "EBUSY: device busy"; break;
            case -19: name = "ENODEV: no such device"; break;
            case -22: name = "EINVAL: invalid argument"; break;
            case -25: name = "ENOTTY: inappropriate ioctl for device"; break;
            case -53: name = "no native service"; break;
            default: name = code < 0 ? "error" : "ok"; break;
        }
        // For example -13 gives "EACCES: permission denied (-13)", -7 gives "error (-7)" and 0
        // gives "ok (0)".
        return name + " (" + code + ")";
    }
}
