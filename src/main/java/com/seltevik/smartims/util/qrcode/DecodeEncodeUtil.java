/*
 * Static helpers for text encoding. jncryptorEncode encrypts UTF-8 text in JNCryptor's AES-256
 * format under the shared password keyForJncryptor, then Base64-encodes it; jncryptorDecode
 * reverses both steps. md5 and sha1 hash UTF-8 text and return lowercase hex through the shared
 * encode and bytesToHexString helpers.
 */
package com.seltevik.smartims.util.qrcode;

import android.util.Log;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.CryptorException;
import org.cryptonode.jncryptor.JNCryptor;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Description: 编码、解码
 */

public class DecodeEncodeUtil {

    private static final String TAG = "DecodeEncodeUtil";
    /**
     * Mutable static password read by both encode and decode; callers such as the QR scanner
     * overwrite it before decoding, so every later call uses the last value assigned.
     */
    public static String keyForJncryptor = "YOUR_JNCRYPTOR_KEY";



    /**
     * Jncryptor解密数据
     *
     * @param decodeStr
     * @return
     */
    public static String jncryptorDecode(String decodeStr)
            throws CryptorException {

        // Any failure, such as bad Base64, a wrong password or a corrupted payload, is caught and
        // logged, and the method returns the empty string rather than throwing.
        JNCryptor jnCryptor = new AES256JNCryptor();
        byte[] bytesForDecode = null;
        String plainText = "";
        try {
            // Base64转为byte
            bytesForDecode = Base64.decode(decodeStr.getBytes("UTF-8"));
            // 解密
            byte[] plainData = jnCryptor.decryptData(bytesForDecode, keyForJncryptor.toCharArray());
            plainText = new String(plainData, "UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "Exception=" + e.getMessage());
            e.printStackTrace();
        }
        return plainText;
    }

    /**
     * Encrypts the compact toString form of the JSON object.
     */
    public static String jncryptorEncode(JSONObject jsonObject)
            throws CryptorException {
        return jncryptorEncode(jsonObject.toString());
    }

    /**
     * Jncryptor加密数据
     *
     * @param source
     * @return 加密后的数据
     */
    public static String jncryptorEncode(String source)
            throws CryptorException {
        // Only UnsupportedEncodingException is caught here, giving an empty result; a
        // CryptorException from encryptData propagates to the caller.
        String encodeStr = "";
        try {
            // AES256加密
            JNCryptor jnCryptor;
            jnCryptor = new AES256JNCryptor();
            byte[] encryptSrc = null;
            encryptSrc = jnCryptor.encryptData(source.getBytes("UTF-8"), keyForJncryptor.toCharArray());
            // Base64加密
            encodeStr = new String(Base64.encode(encryptSrc), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeStr;
    }

    /**
     * MD5加密
     *
     * @param payLoad
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String md5(String payLoad) throws NoSuchAlgorithmException {
        // Result is 32 lowercase hex characters, two per digest byte.
        String type = "MD5";
        MessageDigest md = MessageDigest.getInstance(type);
        StringBuffer sb = new StringBuffer();
        encode(payLoad, md, sb);
        return sb.toString();
    }

    /**
     * 加密
     */
    private static void encode(String src, MessageDigest md, StringBuffer sb) {
        try {
            // digest() also resets md, though each public method creates its own instance.
            md.update(src.getBytes("UTF-8"));
            byte[] byteArray = md.digest();
            bytesToHexString(sb, byteArray);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * bytes 转换成16进制
     */
    private static void bytesToHexString(StringBuffer sb, byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            // Maps a signed byte to 0..255, e.g. -1 becomes 255 and then "ff".
            int intTemp = bytes[i] < 0 ? bytes[i] + 256 : bytes[i];
            // Pads values below 16 so each byte gives exactly two characters, e.g. 10 gives "0a"
            // instead of "a".
            if (intTemp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(intTemp));
        }
    }

    /**
     * SHA1加密
     *
     * @param payLoad
     * @return
     * @throws NoSuchAlgorithmException
     */
    public static String sha1(String payLoad) throws NoSuchAlgorithmException {
        // SHA-1 yields 20 bytes, so the result is 40 hex characters.
        String type = "SHA1";
        MessageDigest md = MessageDigest.getInstance(type);
        StringBuffer sb = new StringBuffer();
        encode(payLoad, md, sb);
        return sb.toString();
    }

}
