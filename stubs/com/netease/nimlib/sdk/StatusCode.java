// Stand-in for the NIM SDK's login status (com.netease.nimlib.sdk.StatusCode).
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN,
    LOGINING,
    LOGINED
}
