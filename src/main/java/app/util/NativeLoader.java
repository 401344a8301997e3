/*
 * Loads native libraries through System.loadLibrary, recording each name only after its load
 * returns so later requests skip it; four shortcuts pass fixed names.
 */
package app.util;

import java.util.ArrayList;

public abstract class NativeLoader {
    private static final ArrayList<String> loaded = new ArrayList<>();

    public static void loadCharting() {
        loadLibrary("charting");
    }

    public static void loadData() {
        loadLibrary("data");
    }

    public static void loadDrawing() {
        loadLibrary("drawing");
    }

    public static void loadCore() {
        loadLibrary("core");
    }
    
    public static void loadLibrary(String libName) {
        if (!loaded.contains(libName)) {
            System.loadLibrary(libName);
            loaded.add(libName);
        }
    }
}
