/*
 * Contract shared by every transcoder: turn one resource into another using the given options.
 */
package transcode;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;

/**
 * An interface for converting one type of resource to another.
 */
public interface ResourceTranscoder
{
  Resource transcode(Resource toTranscode, Options options);
}
