package panel;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.launch.PluginInfo;
import app.media.AppExecutors;
import logging.Logger2;
import se.evrivik.lib.imageviewer.ImageViewerPlugin;
import se.evrivik.lib.mapfragment.BasePluginFragment;

/**
 * Page of the image viewer plugin: loads the image its plugin's params name (http, https,
 * content or file uri) in the background and shows it fitted to the page.
 */
public class Panel extends BasePluginFragment<ImageViewerPlugin>
{
    private ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        imageView = new ImageView(inflater.getContext());
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        PluginInfo plugin = getPlugin();
        if (!(plugin instanceof ImageViewerPlugin))
            return;
        final Uri uri = ((ImageViewerPlugin) plugin).getImageUri();
        final ContentResolver resolver = requireContext().getContentResolver();
        final ImageView target = imageView;
        AppExecutors.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                final Bitmap bitmap = load(resolver, uri);
                AppExecutors.mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (bitmap != null && target == imageView)
                            target.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView()
    {
        imageView = null;
        super.onDestroyView();
    }

    private static Bitmap load(ContentResolver resolver, Uri uri)
    {
        String scheme = uri.getScheme();
        try {
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            }
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            Logger2.error("Could not load image " + uri, e);
            return null;
        }
    }
}
