/*
 * Contract for a persistent string store keyed by name; save replaces any earlier value under the
 * same key.
 */
package com.velbetix.stack.services;

/**
 * Key to text cache kept in files, so it survives restarts. Keys must be usable as file names
 * (the callers use MD5s of URLs and short names such as "push_score").
 */
public interface IVelbetixFileBasedCacheService {

    /**
     * Returns the text saved under key, or null when nothing was saved.
     */
    String load(String key);

    void save(String key, String value);
}
