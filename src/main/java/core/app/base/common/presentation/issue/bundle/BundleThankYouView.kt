/*
 * Marker type for the thank-you screen; it declares no methods.
 */
package core.app.base.common.presentation.issue.bundle

interface BundleThankYouView
