/*
 * Transcoder that copies the GIF drawable's backing buffer into a new byte array resource. Unlike
 * BitmapEncoder, it does not recycle the input resource afterwards.
 */
package transcode;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.util.ByteBufferUtil;

/**
 * An {@link ResourceTranscoder} that converts {@link GifDrawable} into {@code byte[]} by
 * obtaining the original bytes of the GIF from the {@link GifDrawable}.
 */
public class GifDrawableBytesTranscoder implements ResourceTranscoder {

  @Override
  public Resource transcode(Resource toTranscode, Options options)
  {
    GifDrawable gifData = (GifDrawable) toTranscode.get();
    ByteBuffer byteBuffer = gifData.getBuffer();

    return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
  }
}
