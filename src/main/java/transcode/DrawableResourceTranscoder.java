/*
 * Transcoder that wraps a decoded resource as a BitmapDrawableResource, using the Resources given
 * at construction, which is checked to be non-null.
 */
package transcode;

import android.content.res.Resources;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.util.Preconditions;

public class DrawableResourceTranscoder implements ResourceTranscoder
{
    private final Resources resources;

    public DrawableResourceTranscoder(Resources resources)
    {
        this.resources = (Resources) Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource transcode(Resource toTranscode, Options options)
    {
        return LazyBitmapDrawableResource.obtain(this.resources, toTranscode);
    }
}
