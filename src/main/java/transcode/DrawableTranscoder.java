/*
 * Transcoder that dispatches on the kind of drawable the resource holds. A bitmap drawable has its
 * bitmap wrapped with the pool and passed to the bitmap transcoder. A GIF drawable goes unchanged
 * to the drawable transcoder, and any other drawable yields null.
 */
package transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class DrawableTranscoder implements ResourceTranscoder
{

  private final BitmapPool         bitmapPool;
  private final ResourceTranscoder bitmapTranscoder;
  private final ResourceTranscoder drawableTranscoder;

  public DrawableTranscoder(BitmapPool bitmapPool, ResourceTranscoder bitmapTranscoder,
                            ResourceTranscoder   drawableTranscoder)
  {
    this.bitmapPool         = bitmapPool;
    this.bitmapTranscoder   = bitmapTranscoder;
    this.drawableTranscoder = drawableTranscoder;
  }

  private static Resource identity(Resource toTranscode)
  {
    return toTranscode;
  }

  @Override
  public Resource transcode(Resource toTranscode, Options options)
  {
    Drawable drawable = (Drawable) toTranscode.get();
    if (drawable instanceof BitmapDrawable)
    {
      BitmapDrawable                     bitmapDrawable = (BitmapDrawable) drawable;
      // The pool is used only on this path, when the bitmap is wrapped in a new BitmapResource.
      Resource bitmapResource = BitmapResource
                                        .obtain(bitmapDrawable.getBitmap(), bitmapPool);
      return bitmapTranscoder.transcode(bitmapResource, options);
    }
    else if (drawable instanceof GifDrawable)
    {
      return drawableTranscoder.transcode(identity(toTranscode), options);
    }
    return null;
  }
}
