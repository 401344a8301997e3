/*
 * Stand-in for the scanner's text-recognition processor, which runs on ML Kit text recognition;
 * no registry serves that and no replacement is had. create therefore never gives a processor, so
 * the TEXT detection type takes the scanner's own path for a missing processor.
 */
package text;

import java.util.EnumSet;

import scanner.ScanController;
import scanner.ScannerViewModel;
import se.evrivik.lib.scanner.camera.GraphicOverlay;

public final class TextProcessor {

    /** @return always null: text recognition is not available. */
    public static TextProcessor create(GraphicOverlay overlay,
                                       ScanController controller,
                                       ScannerViewModel viewModel,
                                       EnumSet types) {
        return null;
    }
}
