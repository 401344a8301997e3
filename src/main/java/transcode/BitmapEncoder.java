/*
 * Transcoder that turns a bitmap resource into a byte array resource by compressing it, using JPEG
 * at quality 100 unless another format and quality are given.
 */
package transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that compresses {@link Bitmap}s to byte arrays using
 * {@link android.graphics.Bitmap#compress(android.graphics.Bitmap.CompressFormat, int,
 * java.io.OutputStream)}.
 */
public class BitmapEncoder implements ResourceTranscoder
{
  private final Bitmap.CompressFormat compressFormat;
  private final int                   quality;

  public BitmapEncoder()
  {
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  public BitmapEncoder(Bitmap.CompressFormat compressFormat, int quality)
  {
    this.compressFormat   = compressFormat;
    this.quality          = quality;
  }

  @Override
  public Resource transcode(Resource resource, Options options)
  {
    Bitmap bitmap = (Bitmap) resource.get();
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bitmap.compress(compressFormat, quality, bos);
    // The input resource is recycled once its bitmap has been compressed, so callers must not use
    // it after transcode returns.
    resource.recycle();
    return new BytesResource(bos.toByteArray());
  }
}
