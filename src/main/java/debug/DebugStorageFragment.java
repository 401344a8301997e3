package debug;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

import se.evrivik.lib.mapfragment.PluginHolder;
import se.evrivik.lib.mapfragment.ResourceIdsPrimary;
import se.evrivik.lib.mapfragment.ResourceIdsTertiary;
import se.evrivik.lib.mfr.plugin.DebugPlugin;

/**
 * Debug step 5: where the app keeps its data and how much: the files, cache (HTTP cache included),
 * database, preference and external directories with their sizes, and each database on its own.
 */
public class DebugStorageFragment extends PluginHolder<DebugPlugin> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIdsTertiary.debugStorage, container, false);
        ListView list = view.findViewById(ResourceIdsPrimary.storageList);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), ResourceIdsTertiary.debugTextItem, ResourceIdsPrimary.debugItemText);
        list.setAdapter(adapter);
        Context context = requireContext();
        File dataDir = context.getFilesDir().getParentFile();
        add(adapter, context, "files", context.getFilesDir());
        add(adapter, context, "cache", context.getCacheDir());
        add(adapter, context, "databases", dataDir != null ? new File(dataDir, "databases") : null);
        add(adapter, context, "shared_prefs", dataDir != null ? new File(dataDir, "shared_prefs") : null);
        add(adapter, context, "external files", context.getExternalFilesDir(null));
        add(adapter, context, "external cache", context.getExternalCacheDir());
        for (String name : context.databaseList()) {
            add(adapter, context, "database " + name, context.getDatabasePath(name));
        }
        return view;
    }

    private static void add(ArrayAdapter<String> adapter, Context context, String label, File file) {
        if (file == null) {
            adapter.add(label + ": -");
            return;
        }
        adapter.add(label + ": " + Formatter.formatFileSize(context, sizeOf(file)) + "\n" + file.getAbsolutePath());
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }
}
