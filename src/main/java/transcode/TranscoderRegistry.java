/*
 * Registry that picks a transcoder for a pair of decoded and wanted classes, searching entries in
 * registration order. When the wanted class is already a supertype of the decoded class,
 * IdentityTranscoder is used and no entry is consulted. All methods synchronize on the registry,
 * so registration and lookups never interleave.
 */
package transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * A class responsible for maintaining and returning {@link ResourceTranscoder} for a transformation
 * between a resource class and a transcoded class.
 */
public class TranscoderRegistry
{
  private final List<Entry> entries = new ArrayList<>();

  public synchronized void register(Class<?> decodedClass, Class<?> transcodedClass, ResourceTranscoder transcoder)
  {
    entries.add(new Entry(decodedClass, transcodedClass, transcoder));
  }

  public synchronized ResourceTranscoder getTranscoder(Class<?> decodedClass,
                                                       Class<?> transcodeClass)
  {
    // For example, asking for Drawable from BitmapDrawable returns the identity transcoder.
    if (transcodeClass.isAssignableFrom(decodedClass))
    {
      return IdentityTranscoder.getInstance();
    }
    // The first matching entry wins, so an earlier, broader registration shadows later ones. When
    // nothing matches, an IllegalArgumentException is thrown.
    for (Entry entry : entries)
    {
      if (entry.matches(decodedClass, transcodeClass))
      {
        return entry.transcoder;
      }
    }
    throw new IllegalArgumentException("No transcoder registered to transcode from " + decodedClass
          + " to " + transcodeClass);
  }

  public synchronized List<Class<?>> getTranscodeClasses(Class<?> resourceClass,
                                                         Class<?> transcodedClass)
  {
    List<Class<?>> result = new ArrayList<>();
    if (transcodedClass.isAssignableFrom(resourceClass))
    {
      result.add(transcodedClass);
      return result;
    }

    for (Entry entry : entries)
    {
      // Each target class is listed once, and the result is empty when no entry matches.
      if (entry.matches(resourceClass, transcodedClass) && !result.contains(entry.targetClass))
      {
        result.add(entry.targetClass);
      }
    }

    return result;
  }

  private static final class Entry
  {
    final Class<?>           sourceClass;
    final Class<?>           targetClass;
    final ResourceTranscoder transcoder;

    Entry(Class<?> sourceClass, Class<?> targetClass, ResourceTranscoder transcoder)
    {
      this.sourceClass    = sourceClass;
      this.targetClass    = targetClass;
      this.transcoder     = transcoder;
    }

    public boolean matches(Class<?> resourceClass, Class<?> transcodeClass)
    {
      // An entry for Drawable to byte[] matches a BitmapDrawable request for byte[] or for Object,
      // since both checks use assignability.
      return sourceClass.isAssignableFrom(resourceClass) && transcodeClass.isAssignableFrom(targetClass);
    }
  }
}
