/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.core;

public final class AnonymousIdentity implements Identity {
    private final String email;

    private AnonymousIdentity(String email) {
        this.email = email;
    }

    public static final class Builder {
        private String email;

        public Builder withEmailIdentifier(String email) {
            this.email = email;
            return this;
        }

        public Identity build() {
            return new AnonymousIdentity(email);
        }
    }
}
