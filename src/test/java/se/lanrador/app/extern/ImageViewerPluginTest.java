package se.lanrador.app.extern;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image viewer plugin shows the image its params' uri names, served by the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewerPluginTest
{
    @Test
    public void showsTheServedImage() throws Exception
    {
        Main main = AppRun.start();
        Bitmap served;
        try (InputStream in = new URL(AppRun.backend().getBaseUrl() + "icons/image-viewer.png").openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        AppRun.open("image-viewer", null);
        boolean shown = AppRun.waitFor(() -> {
            Fragment panel = AppRun.find(main.getSupportFragmentManager(), panel.Panel.class);
            return panel != null && panel.getView() != null && showsImage(panel.getView(), served);
        });
        assertTrue("the served image is shown", shown);
    }

    private static boolean showsImage(View view, Bitmap served)
    {
        if (view instanceof ImageView && view.isShown()) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().sameAs(served))
                return true;
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsImage(((ViewGroup) view).getChildAt(i), served))
                    return true;
        return false;
    }
}
