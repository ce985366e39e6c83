package demo.game;

import android.util.Base64;

import demo.AppWsSDK.AppWsSDK;
import demo.Utils.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Bodies sent to and received from the game server are AES encrypted and Base64 encoded.
 */
public class HttpData {
    private static final String TAG = "HttpData";
    private static final String KEY = "BWMMgameDataKey1";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密要上传的数据; "" when it can't be encrypted
     */
    public static String postNetEncryptData(String data) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            LogUtil.e(TAG, "postNetEncryptData error " + e);
            return "";
        }
    }

    /**
     * 解密服务器返回的数据; "" when it isn't an encrypted body
     */
    public static String getNetDecryptData(String data) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogUtil.e(TAG, "getNetDecryptData error " + e);
            return "";
        }
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    /**
     * Reads a decrypted reply {"code":200,"result":{...}} the way the report server's replies are
     * read: the result, else an empty map.
     */
    public static Map parsingServerData(String value) {
        return AppWsSDK.getInstance().parsingServerData(value);
    }
}
