package com.seltevik.smartims.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Form-style encoding of an encrypted payload, the same "content=" field the door QR codes carry.
 */
public class HttpUtil {

    /**
     * "content=" followed by the URL-encoded text; Base64's '+', '/' and '=' are escaped.
     */
    public static String buildContentString(String content) {
        try {
            return "content=" + URLEncoder.encode(content == null ? "" : content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
