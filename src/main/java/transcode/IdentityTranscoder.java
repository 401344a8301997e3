/*
 * Single shared transcoder that hands back its input unchanged. TranscoderRegistry returns it
 * whenever no conversion is needed.
 */
package transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * An {@link ResourceTranscoder} that simply returns the given resource.
 */
public class IdentityTranscoder implements ResourceTranscoder
{
  private static final IdentityTranscoder instance = new IdentityTranscoder();

  public static ResourceTranscoder getInstance()
  {
    return instance;
  }

  @Override
  public Resource transcode(Resource toTranscode, Options options)
  {
    return toTranscode;
  }
}
