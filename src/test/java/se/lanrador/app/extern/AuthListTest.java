package se.lanrador.app.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.auth.AuthListFragment;
import app.launch.PluginInfo;
import se.evrivik.lib.mapfragment.R;

/** The "auth-list" plugin (type AuthList): the chooser of the auth plugins. */
@RunWith(RobolectricTestRunner.class)
public class AuthListTest
{
    @Test
    public void itListsTheAuthPluginsAndARowOpensItsLogin() throws Exception
    {
        Main main = AppRun.start();
        SignIn.start();
        View root = main.getWindow().getDecorView();
        AppRun.open("auth-list", null);
        assertTrue("chooser: " + AppRun.texts(root), AppRun.waitFor(() -> list(main) != null && list(main).getCount() > 1));

        ListView list = list(main);
        List<String> ids = new ArrayList<>();
        int pfu = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PluginInfo) {
                ids.add(((PluginInfo) item).getId());
                if ("pfu-login".equals(((PluginInfo) item).getId()))
                    pfu = i;
            }
        }
        // the auth plugins of the menu, nothing else the menu holds
        assertEquals(List.of("login", "pfu-login"), ids);

        final int row = pfu;
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));

        assertTrue("login page: " + AppRun.texts(root),
                AppRun.waitFor(() -> root.findViewById(R.id.customer_id) != null));
    }

    static ListView list(Main main)
    {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof AuthListFragment && f.getView() != null)
                return AppRun.find(f.getView(), ListView.class);
        return null;
    }
}
