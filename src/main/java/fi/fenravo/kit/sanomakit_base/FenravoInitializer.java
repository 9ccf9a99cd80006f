package fi.fenravo.kit.sanomakit_base;

/**
 * Common interface for components that need to initialize.
 */
public interface FenravoInitializer {
    /**
     * Called from FenravoKit's background initialization task, off the main thread.
     */
    void initialize();
}
