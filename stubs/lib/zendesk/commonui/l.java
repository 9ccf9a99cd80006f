/*
 * Stand-in for the Zendesk Support SDK (help centre and contact form), which no registry here
 * serves: the members the app calls, holding what they are given; the help centre and the
 * request form are plain screens.
 */
package zendesk.commonui;

/** A screen configuration (the SDK's obfuscated name for its UI configuration). */
public interface l {
}
