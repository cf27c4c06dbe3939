package com.seltevik.smartims.tools;

import com.seltevik.smartims.util.qrcode.DecodeEncodeUtil;

/**
 * 二维码内容协议
 */
public class Protocol {

    /**
     * 解密二维码中的加密内容(Base64 + Jncryptor, 秘钥为 DecodeEncodeUtil.keyForJncryptor)
     *
     * @param encrypted Base64编码的密文
     * @return 明文, 解密失败时为空字符串
     */
    public static String decryptstring(String encrypted) throws Exception {
        return DecodeEncodeUtil.jncryptorDecode(encrypted);
    }
}
