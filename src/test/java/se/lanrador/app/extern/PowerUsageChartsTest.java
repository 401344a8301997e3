package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.axes.a_2;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeries;

import dataseries.XyDataSeries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowerUsageChartsTest
{
    private static List<IxveVioSurface> surfaces(View v, List<IxveVioSurface> out)
    {
        if (v instanceof IxveVioSurface)
            out.add((IxveVioSurface) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                surfaces(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static XyDataSeries series(IxveVioSurface surface)
    {
        return ((XyRenderableSeries) surface.getRenderableSeries().get(0)).R2();
    }

    private static int count(IxveVioSurface surface)
    {
        return surface.getRenderableSeries().isEmpty() || series(surface) == null ? 0 : series(surface).getCount();
    }

    @Test
    public void theHistoryChartsHoldTheMetersValuesAndTheLicenceGateRefuses() throws Exception
    {
        Main main = AppRun.start();
        PowerRun.loggedIn();
        PowerRun.facilitySetUp();
        AppRun.open("power-usage", null);
        View root = main.getWindow().getDecorView();
        assertTrue(AppRun.waitFor(() -> AppRun.texts(root).contains("14 kW")));
        main.findViewById(R.id.historyButton).performClick();
        List<IxveVioSurface> charts = surfaces(main.findViewById(R.id.historyContainer), new ArrayList<>());
        assertEquals(3, charts.size());
        IxveVioSurface total = charts.get(0), averages = charts.get(1);
        assertTrue("series: " + total.getRenderableSeries().size() + "/" + averages.getRenderableSeries().size(),
                AppRun.waitFor(() -> count(total) > 0 && count(averages) > 0));

        // meter-1 of the backend stand-in has a base load of 450 W and no solar: every value the
        // source gave lies at or above it
        XyDataSeries line = series(total);
        for (int i = 0; i < line.getCount(); i++)
            assertTrue("W at " + i + ": " + line.getYDouble(i), line.getYDouble(i) >= 450);
        // averages over 1, 6, 12 and 24 h, one column each, labelled by the hours axis formatter
        assertEquals(4, series(averages).getCount());
        a_2 hours = (a_2) averages.getXAxes().get(0);
        assertEquals("6 h", hours.f0().formatMajor(2.0).toString());
        assertEquals("24 h", hours.f0().formatMajor(4.0).toString());

        // the licence gate: no key is confirmed, so no render pass runs and the surface stays blank
        total.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        total.layout(0, 0, 400, 300);
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        total.draw(new Canvas(bitmap));
        AppRun.waitFor(() -> false);
        int first = bitmap.getPixel(0, 0);
        for (int x = 0; x < 400; x += 7)
            for (int y = 0; y < 300; y += 7)
                assertEquals("pixel " + x + "," + y, first, bitmap.getPixel(x, y));
    }
}
