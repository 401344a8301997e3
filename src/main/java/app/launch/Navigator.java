/*
 * Contract for starting plugins: launch takes a plugin and optional arguments, while launchAsync
 * also accepts an optional result fragment and fragment manager.
 */
package app.launch;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Launches plugins.
 */
public interface Navigator {
    void launchAsync(@NonNull PluginInfo plugin, @Nullable Bundle args, @Nullable final Fragment fragment, @Nullable final FragmentManager fragmentManager);
    void launch(@NonNull PluginInfo plugin, @Nullable Bundle args);
}
