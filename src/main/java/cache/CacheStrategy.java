/*
 * Names the Glide disk cache choice used for each kind of image.
 */
package cache;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Glide disk cache strategies of the image lists.
 */
public class CacheStrategy {

    /**
     * ALL stores both the original and the transformed image.
     */
    public static final DiskCacheStrategy ALL = DiskCacheStrategy.ALL;

    /**
     * AUTOMATIC lets Glide choose by data source, keeping remote originals on disk.
     */
    public static final DiskCacheStrategy DEFAULT = DiskCacheStrategy.AUTOMATIC;

    public static final DiskCacheStrategy LIST_IMAGES = DiskCacheStrategy.AUTOMATIC;

    // picked photos are local files, often reused under the same name: not cached
    public static final DiskCacheStrategy PICKED_IMAGES = DiskCacheStrategy.NONE;
}
