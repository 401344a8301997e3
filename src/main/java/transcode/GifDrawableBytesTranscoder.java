/*
 * Transcoder that copies the GIF drawable's backing buffer into a new byte array resource. Unlike
 * BitmapEncoder, it does not recycle the input resource afterwards.
 */
package transcode;

import bytes.BytesResource;

import engine.Resource;

import gif.GifDrawable;

import java.nio.ByteBuffer;

import load.Options;

import util.ByteBufferUtil;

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
