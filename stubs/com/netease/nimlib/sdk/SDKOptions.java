// Stand-in for the NIM SDK's start options (com.netease.nimlib.sdk.SDKOptions).
package com.netease.nimlib.sdk;

public class SDKOptions {
    public String sdkStorageRootPath;
}
