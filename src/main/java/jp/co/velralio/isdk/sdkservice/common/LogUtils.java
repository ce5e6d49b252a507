/*
 * Turns sensitive strings into log-safe forms. toMask replaces any non-empty value with the fixed
 * mask. toHash yields a short MD5 prefix, so equal inputs can be matched across log lines without
 * being shown. toHash looks first in a shared five-entry LRU cache. Only on a miss does it compute
 * the digest through toMd5HashString, which keeps one lazily created MessageDigest in a static
 * field.
 */
package jp.co.velralio.isdk.sdkservice.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * LOG出力の際に秘匿情報を監査可能な形でマスクする処理を保持しているクラス。
 */
public class LogUtils {

    /** キャッシュ利用時のサイズ。 */
    private static final int DEFAULT_CACHE_SIZE = 5;
    /** 標準のマスク表示。 */
    public static final String MASK = "****";

    private static final boolean DEBUG = false;

    private static final LruCache<String, String> mCache = new LruCache<String, String>(DEFAULT_CACHE_SIZE);
    private static MessageDigest mMd5 = null;

    /**
     * 文字列からハッシュ値の先頭３文字を返す。
     *
     * @param src ハッシュ値を算出する文字列。
     * @return ハッシュ値の先頭３文字。空文字列やnullの場合は空文字列やnullのまま。
     */
    public static String toHash(final String src) {
        if (src == null) {
            return null;
        } else if (src.length() == 0) {
            return src;
        }
        // A miss computes and stores the prefix. The fallback mask returned when the digest fails
        // is cached just like a real prefix.
        String hash = mCache.get(src);
        if (hash == null) {
            hash = toMd5HashString(src);
            mCache.put(src, hash);
        }
        return hash;
    }

    /**
     * 指定文字列を秘匿情報としてマスクした文字列を返す。
     * 空文字列やnull値の場合は空文字列を返す。
     *
     * @param src マスクする文字列。
     * @return マスクされた文字列。
     */
    public static String toMask(final String src) {
        if (src == null) {
            return "";
        } else if (src.length() == 0) {
            return "";
        }
        return MASK;
    }

    private LogUtils() {
    }

    /**
     * md5ハッシュ変換を行う。
     *
     * @param src ハッシュ値を算出する文字列。
     * @return md5ハッシュ文字列の先頭３文字。
     */
    private static String toMd5HashString(final String src) {
        String sRet = "****";
        if (mMd5 == null) {
            try {
                mMd5 = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                return sRet;
            }
        }
        byte[] digest = null;
        try {
            digest = mMd5.digest(src.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return sRet;
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        // Only the first two digest bytes are formatted, giving four hex digits; for example,
        // bytes 0x3a and 0x0f give "3a0f".
        for (int i = 0; i < 2; i++) {
            if (i < digest.length) {
                sb.append(String.format("%02x", digest[i]));
            }
        }

        // Continuing the example, "3a0f" is cut to "3a0".
        if (sb.length() > 3) {
            // 先頭３文字のみ残す
            sb.delete(3, sb.length());
        }
        sRet = sb.toString();
        return sRet;
    }
}
