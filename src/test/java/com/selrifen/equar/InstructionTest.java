/*
 * Starts the splash activity with Wifi and GPS on, then builds InstructionActivity from the intent
 * that the splash's instruction handler starts. The test checks the asset page loaded in the
 * WebView, JavaScript being enabled, how the WebViewClient routes three kinds of link, and the
 * three text buttons. The qualifiers fix the screen at 360x640 dp, xhdpi.
 */
package com.selrifen.equar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The instructions, opened from the splash screen's button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstructionTest {

	/**
	 * findViewsWithText with FIND_VIEWS_WITH_TEXT matches TextViews whose text contains the given
	 * string, ignoring case. The first match is clicked; if none is found, get(0) throws
	 * IndexOutOfBoundsException.
	 */
	private static void press(InstructionActivity screen, String text) {
		ArrayList<View> found = new ArrayList<View>();
		((ViewGroup) screen.findViewById(android.R.id.content)).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static String next(InstructionActivity screen) {
		// Consumes the next started intent, so each call sees a new activity.
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void pageLoadsFromAssetsAndTheButtonsOpenTheOldViewsOrClose() throws Exception {
		Device.set(true, true);
		Equar2011Activity splash = Robolectric.buildActivity(Equar2011Activity.class).setup().get();
		splash.onStartInstruction(null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		InstructionActivity screen = Robolectric.buildActivity(InstructionActivity.class, intent).setup().get();

		WebView web = (WebView) screen.findViewById(R.id.webView_instruction);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/instruction/index.html", url);
		InputStream page = screen.getAssets().open(url.substring("file:///android_asset/".length()));
		assertTrue(new String(page.readAllBytes(), "UTF-8").contains("How to use"));
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// A plain http link goes to the browser; any other link loads in place.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/instruction/more.html");
		assertEquals("file:///android_asset/instruction/more.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/");
		assertEquals("https://example.org/", shadowOf(web).getLastLoadedUrl());

		// Each button is found by a substring of its label. The first two start ARViewActivity and
		// MapViewActivity, and Close finishes the screen.
		press(screen, "Old AR view");
		assertEquals(ARViewActivity.class.getName(), next(screen));
		press(screen, "Old map view");
		assertEquals(MapViewActivity.class.getName(), next(screen));
		press(screen, "Close");
		assertTrue(screen.isFinishing());
	}
}
