package fi.fenravo.kit.sanomakit_base;

/**
 * The name the analytics engine and the back ends use for {@link FenravoLog}: the same static
 * log methods and the same {@link FenravoLog.LogLevel}.
 */
public class KitLog extends FenravoLog {
}
