/*
 * Maps string keys to bitmaps through soft references in a synchronized map, so the collector may
 * reclaim a bitmap while its key remains.
 */
package com.drariro.android.air.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BitmapCache
{
    private Map<String, SoftReference<Bitmap>> cache;

    public BitmapCache()
    {
        cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    }

    public Bitmap get2(String key)
    {
        if (!cache.containsKey(key))
        {
            return null;
        }
        SoftReference<Bitmap> ref = cache.get(key);
        // Returns null both for an unknown key and for a bitmap that has already been collected,
        // so callers must reload in either case.
        return ref.get();
    }

    public void put(String key, Bitmap bmp)
    {
        SoftReference<Bitmap> value = new SoftReference<>(bmp);
        cache.put(key, value);
    }

    public void clear()
    {
        cache.clear();
    }
}
