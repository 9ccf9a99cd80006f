/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.support;

public final class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    /** The field as the contact form shows it, e.g. "360012: Android". */
    @Override
    public String toString() {
        return id + ": " + value;
    }
}
