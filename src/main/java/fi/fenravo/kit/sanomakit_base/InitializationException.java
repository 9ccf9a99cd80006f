package fi.fenravo.kit.sanomakit_base;

/**
 * Thrown by FenravoKit.getInstance() before FenravoKit.initialize has run.
 */
public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
