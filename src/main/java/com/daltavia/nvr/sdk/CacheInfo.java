package com.daltavia.nvr.sdk;

/**
 * Playback cache state passed to GetPBCacheInfo (no field is read by the app).
 */
public class CacheInfo {
}
