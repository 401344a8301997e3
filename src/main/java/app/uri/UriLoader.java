/*
 * Glide model loader for Uri models that handles only the http and https schemes. It turns each
 * Uri into a GlideUrl built from its string form and hands the load to a delegate loader. The
 * Factory gets that delegate from Glide as the GlideUrl-to-InputStream loader, so Glide's loader
 * for GlideUrl does the actual fetch.
 */
package app.uri;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * A simple model loader for loading http and https {@link Uri}s.
 */
public class UriLoader implements ModelLoader {

    /**
     * Matching uses contains on exact strings: a scheme differing in case, or a null scheme for a
     * relative Uri, is not handled.
     */
    private static final Set SUPPORTED_SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet(
                            Arrays.asList("http", "https"))
            );

    private final ModelLoader delegate;

    public UriLoader(ModelLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean handles(Object model) {
        // The cast assumes Glide gives this loader only Uri models; any other model throws
        // ClassCastException.
        return isSupportedScheme(((Uri) model));
    }

    @Override
    public LoadData buildLoadData(Object model, int width, int height, Options options) {
        return buildUriLoadData((Uri) model, width, height, options);
    }

    public LoadData buildUriLoadData(Uri uri, int width, int height, Options options) {
        // Width, height and options pass through unchanged; only the model type changes.
        GlideUrl fromUri = new GlideUrl(uri.toString());
        return this.delegate.buildLoadData(fromUri, width, height, options);
    }

    public boolean isSupportedScheme(Uri uri) {
        return SUPPORTED_SCHEMES.contains(uri.getScheme());
    }

    public static class Factory implements ModelLoaderFactory {

        @Override
        public ModelLoader build(MultiModelLoaderFactory multiFactory) {
            return new UriLoader(
                    multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
