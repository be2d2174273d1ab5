package com.selrifen.equar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** What a screen shows under Robolectric: its windows' visible texts, its dialogs and toasts. */
public class Screen {

	/** The activity's window and the popups (strips, menus) shown over it. */
	public static List<View> windows(Activity activity) {
		List<View> roots = new ArrayList<View>();
		roots.add(activity.getWindow().getDecorView());
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
			if (!roots.contains(view) && view.getVisibility() == View.VISIBLE && of(view.getContext(), activity)) {
				roots.add(view);
			}
		}
		return roots;
	}

	/** Whether a window's context is the activity's (the window manager lists every screen's). */
	private static boolean of(Context context, Activity activity) {
		while (context != activity && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context == activity;
	}

	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		for (View root : windows(activity)) {
			collectTexts(root, texts);
		}
		return texts;
	}

	/** The texts shown in a window, and each named image as [id: drawable]. */
	public static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			texts.add("[" + idName(view) + ": " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ImageView && view.getId() != View.NO_ID) {
			Drawable image = ((ImageView) view).getDrawable();
			texts.add("[" + idName(view) + ": " + drawableName(image != null ? image : view.getBackground()) + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The visible view showing this text, in any of the activity's windows. */
	public static View withText(Activity activity, String text) {
		for (View root : windows(activity)) {
			ArrayList<View> found = new ArrayList<View>();
			root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
			for (View view : found) {
				if (view.isShown()) {
					return view;
				}
			}
		}
		return null;
	}

	public static String idName(View view) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(view.getId());
	}

	/** The name of the resource a drawable was made from (null when it comes from none). */
	public static String drawableName(Drawable drawable) {
		int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		return id <= 0 ? null : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	public static List<String> dialogs() {
		List<String> shown = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				ShadowAlertDialog alert = (ShadowAlertDialog) shadowOf(dialog);
				shown.add(alert.getTitle() + (alert.getMessage() == null ? "" : ": " + alert.getMessage()));
			}
		}
		return shown;
	}

	public static List<String> toasts() {
		List<String> shown = new ArrayList<String>();
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			shown.add(String.valueOf(ReflectionHelpers.<CharSequence>getField(Shadow.extract(toast), "text")));
		}
		return shown;
	}

	/** The visible image whose id, as printed, is this word or ends with it, in any case (gallery: imgGallery). */
	public static View withId(Activity activity, String word) {
		for (View root : windows(activity)) {
			View found = withId(root, word.toLowerCase());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View withId(View view, String word) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof ImageView && view.getId() != View.NO_ID && idName(view).toLowerCase().endsWith(word)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withId(((ViewGroup) view).getChildAt(i), word);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the visible view showing this text. */
	public static void press(Activity activity, String text) {
		touch(withText(activity, text));
	}

	/**
	 * A finger's tap at the view's centre, given to its window as the screen gives it (so it lands
	 * on whatever lies there, a list row or a panel over it), and the main looper run meanwhile.
	 */
	public static void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
