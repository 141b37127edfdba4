// Stand-in for OpenTok's OpentokError: an error the Session stand-in reports.
package com.opentok.android;

public class OpentokError {

    /**
     * OpenTok defines many more error codes than this one.
     */
    public enum ErrorCode {
        InvalidSessionId(1005);

        private final int code;

        ErrorCode(int code) {
            this.code = code;
        }

        public int getErrorCode() {
            return code;
        }
    }

    private final ErrorCode errorCode;

    OpentokError(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
