/*
 * Turns an exit code into a constant name for log lines, as AVChatSurface.closeSession does; it
 * changes no state.
 */
package com.seltevik.smartims.ui.call;

/**
 * Names of the exit codes AVChatUI hands to closeSessions, for its log. The same codes choose the
 * quit toast in AVChatUI.showQuitToast.
 */
public class AVChatExitCode {

    /**
     * The named codes are not contiguous: 1, 3, 7, 9, 11 and 15 to 18 have no name. Every call
     * returns a non-null string.
     */
    public static String getExitString(int exitCode) {
        switch (exitCode) {
            case -1:
                return "CALL_FAILED";
            case 0:
                return "PEER_HANGUP";
            case 2:
                return "HANGUP";
            case 4:
                return "NET_CHANGE";
            case 5:
                return "REJECT";
            case 6:
                return "PEER_BUSY";
            case 8:
                return "NET_ERROR";
            case 10:
                return "CONNECT_TIMEOUT";
            case 12:
                return "LOCAL_PROTOCOL_LOW_VERSION";
            case 13:
                return "PEER_PROTOCOL_LOW_VERSION";
            case 14:
                return "INVALID_CHANNEL";
            case 19:
                return "PEER_NO_RESPONSE";
            case 20:
                return "CANCEL";
            case 21:
                return "LOCAL_CALL_BUSY";
            // Unlisted codes keep their number, so 7 logs as "UNKNOWN(7)" and is not lost.
            default:
                return "UNKNOWN(" + exitCode + ")";
        }
    }
}
