/*
 * Shows snackbars from a fragment only while it is attached to a host implementing BarsCallback.
 * The host is captured on attach, through onAttach(Context) or, below API 23, onAttach(Activity).
 * It is released on detach, which also dismisses a visible snackbar. Every showSnackbar overload
 * funnels into one builder that picks the duration, creates the snackbar through
 * UiUtilsKt.getSnackBar and shows it, first asking the host to show its bars when the snackbar is
 * indefinite.
 */
package ui.snackbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import core.app.base.common.presentation.callbacks.BarsCallback;
import app.ui.helpers.UiUtilsKt;

import com.google.android.material.snackbar.Snackbar;
import com.calnovo.baseapplication.common.presentation.common.view.fragment.BaseFragment;

public abstract class SnackbarFragment extends BaseFragment {
	protected Snackbar snackbar;
	protected BarsCallback mainCoordinatorLayoutListener;
	private static final int SNACKBAR_MAXLINES_DEFAULT = 2;

	public void clearSnackBar() {
		if (snackbar != null && snackbar.isShown()) {
			snackbar.dismiss();
		}
	}

	@Override @TargetApi(Build.VERSION_CODES.M) public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	/**
	 * A host without BarsCallback leaves the listener null, and every later showSnackbar call then
	 * does nothing.
	 */
	protected void onAttachToContext(Context context) {
		if (context instanceof BarsCallback) {
			mainCoordinatorLayoutListener = (BarsCallback) context;
		}
	}

	@Override public void onDetach() {
		// With the listener cleared, createSnackbar ignores show requests until the next attach.
		mainCoordinatorLayoutListener = null;
		clearSnackBar();
		super.onDetach();
	}

	//TODO: define two constants for pass the false and true cases, change in this class
	// and in Fragment files
	protected void showSnackbar(String message, boolean shouldRemoveAfterDelay) {
		createSnackbar(message, null, null, shouldRemoveAfterDelay);
	}

	protected void showSnackbar(String message, String actionMsg, View.OnClickListener actionCallback,
		boolean shouldRemoveAfterDelay) {
		createSnackbar(message, actionMsg, actionCallback, shouldRemoveAfterDelay);
	}

	private void createSnackbar(String message, String actionMsg, View.OnClickListener actionCallback,
		boolean shouldRemoveAfterDelay) {
		createSnackbar(message, actionMsg, actionCallback, shouldRemoveAfterDelay, SNACKBAR_MAXLINES_DEFAULT);
	}

	protected void showSnackbar(String message, boolean shouldRemoveAfterDelay, int maxLines) {
		createSnackbar(message, null, null, shouldRemoveAfterDelay, maxLines);
	}

	private void createSnackbar(String message, String actionMsg, View.OnClickListener actionCallback,
		boolean shouldRemoveAfterDelay, int maxLines) {
		if (mainCoordinatorLayoutListener != null) {
			int snackbarDuration;
			// true selects LENGTH_INDEFINITE, which stays until dismissed; false selects
			// LENGTH_LONG, which hides on its own.
			if (shouldRemoveAfterDelay) {
				snackbarDuration = Snackbar.LENGTH_INDEFINITE;
			} else {
				snackbarDuration = Snackbar.LENGTH_LONG;
			}

			// Replaces the field without dismissing any earlier snackbar, so clearSnackBar
			// afterwards reaches only the newest one.
			snackbar =
				UiUtilsKt.getSnackBar(getActivity(), message, snackbarDuration, maxLines, actionMsg, actionCallback);

			createSnackbar(shouldRemoveAfterDelay);
		}
	}

	/**
	 * Relies on the snackbar field having just been assigned; only indefinite snackbars make the
	 * host show its bars before appearing.
	 */
	private void createSnackbar(boolean shouldRemoveAfterDelay) {
		if (mainCoordinatorLayoutListener != null) {
			if (shouldRemoveAfterDelay) {
				mainCoordinatorLayoutListener.showBars();
			}

			snackbar.show();
		}
	}

	@Override public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Forwards only below API 23, leaving newer versions to onAttach(Context).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			onAttachToContext(activity);
		}
	}
}
