package scanner;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import barcode2.BaseScanner;

/**
 * Scanner workflow state shared by the ScannerActivity and its detectors: the current state, the
 * detected result and whether detection is running.
 */
public class ScannerViewModel extends ViewModel {

    public enum WorkflowState {
        NOT_STARTED,
        DETECTING,
        DETECTING_MULTIPLE,
        DETECTED,
        CONFIRMING,
        SEARCHING,
        SEARCHED
    }

    public final MutableLiveData<WorkflowState> state = new MutableLiveData<>();

    public final MutableLiveData<BaseScanner> result = new MutableLiveData<>();

    private boolean running;

    public void start() {
        this.running = true;
    }

    public void stop() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }
}
