package core.app.base.common.presentation.common.view;

/**
 * A screen that reports itself to analytics when it is shown.
 */
public interface AnalyticsTracker {
  void trackScreen(String... params);
}
