package zendesk.support;

/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
public final class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
