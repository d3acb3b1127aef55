package com.brivivex.mass.manager;

/**
 * A disk cache for ImageCacheManager; only its type is used, since ImageCacheManager keeps its
 * pictures in memory.
 */
public class DiskLruImageCache {
}
