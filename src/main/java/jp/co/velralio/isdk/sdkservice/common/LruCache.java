package jp.co.velralio.isdk.sdkservice.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU方式でキャッシュを保持する汎用クラス。
 * キャッシュサイズだけを指定すればキーと値の型は限定しない。
 *
 * @param <K> キーの型
 * @param <V> 値の型
 */
public class LruCache<K, V> {

    /** 実体になるキャッシュMap。 */
    private final LruCacheMap<K, V> mCache;

    /**
     * キャッシュサイズのみ指定している。
     *
     * @param cacheSize キャッシュサイズ。
     */
    public LruCache(final int cacheSize) {
        // Every read and write locks on this map, because the access-ordered map reorders itself
        // even on get.
        mCache = new LruCacheMap<K, V>(cacheSize);
    }

    /**
     * 値を書き込みキャッシュに保持する。
     *
     * @param key キー。
     * @param value 値。
     * @return 指定したキーに関連付けられていた値。
     */
    public V put(final K key, final V value) {
        synchronized (mCache) {
            return mCache.put(key, value);
        }
    }

    /**
     * キーに紐づけられた値を取得する。
     *
     * @param key キー。
     * @return 登録されている場合は値。登録されていない場合はNull。
     */
    public V get(final K key) {
        synchronized (mCache) {
            // get counts as an access and moves the entry to the newest end, so it has to hold the
            // lock like put.
            return mCache.get(key);
        }
    }

    /**
     * キャッシュを保持するLinkedHashMap。
     *
     * @param <K> キーの型。
     * @param <V> 値の型。
     */
    private static class LruCacheMap<K, V> extends LinkedHashMap<K, V> {

        /** クラス判定用のUID。 */
        private static final long serialVersionUID = -4816854521459340700L;
        /** キャッシュサイズ。 */
        private final int mCacheSize;

        public LruCacheMap(final int cacheSize) {
            // SUPPRESS CHECKSTYLE MagicNumber
            super(8, 0.75f, true);
            mCacheSize = cacheSize;
        }

        @Override
        protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
            // Runs after each insertion; once the size exceeds the limit, the least recently used
            // entry is dropped, so size never passes mCacheSize.
            return (size() > mCacheSize);
        }
    }
}
