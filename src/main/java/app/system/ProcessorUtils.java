/*
 * Package-private helper that reports the processors available to the JVM, a count that can change
 * at runtime.
 */
package app.system;

abstract class ProcessorUtils {
    static int getProcessorCount() {
        return Runtime.getRuntime().availableProcessors();
    }
}
