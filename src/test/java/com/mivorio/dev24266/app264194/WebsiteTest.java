/*
 * Parameterized over both website screens. Each test starts the screen with an intent, takes the
 * WebViewClient installed on its WebView, and calls the client's callbacks directly. It then
 * checks the URLs loaded, the intents started, and the dialogs and toasts shown. Robolectric's
 * shadow WebView records loads, reloads and goBack calls instead of rendering, so the checks read
 * those records. The fields are refilled by start() at the start of each test.
 */
package com.mivorio.dev24266.app264194;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** Both website screens, driven through their WebViewClient as the WebView drives it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebsiteTest {
	/**
	 * Used both for resource lookup and as the prefix of the page extra key.
	 */
	private static final String PKG = "com.mivorio.dev24266.app264194";
	/**
	 * The extra the screen reads for its start page; IntentUtils.tryOpenInApp writes the same key.
	 */
	private static final String NAV = PKG + ".NAVIGATION_PAGE";

	/**
	 * {0} names each run after its screen class.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		return Arrays.asList(new Object[][] { { Website454659.class }, { Website456090.class } });
	}

	private final Class<? extends MivorioActivity> screen;
	private ActivityController<? extends MivorioActivity> controller;
	private MivorioActivity activity;
	private WebView webView;
	private WebViewClient client;

	public WebsiteTest(Class<? extends MivorioActivity> screen) {
		this.screen = screen;
	}

	/**
	 * Runs the screen up to resumed; a null page means no extra is sent.
	 */
	private void start(String page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		if (page != null) intent.putExtra(NAV, page);
		controller = Robolectric.buildActivity(screen, intent).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webView1);
		// The client comes from the shadow, since WebView has no public getter for it before API
		// 26.
		client = shadowOf(webView).getWebViewClient();
	}

	private String asset(String page) {
		return "file:///android_asset/" + screen.getSimpleName() + page;
	}

	private String loaded() {
		// Only the newest loadUrl is recorded, so each check sees the latest load.
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Follows a link; asserts the screen consumed it and returns the one intent it started. */
	private Intent follow(String url) {
		// True means the screen handled the link itself instead of letting the WebView load it.
		assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
		Intent started = shadowOf(activity).getNextStartedActivity();
		// A second intent would mean that one link started two activities.
		assertNull(shadowOf(activity).getNextStartedActivity());
		return started;
	}

	private void assertIntent(String action, String data, Intent intent) {
		assertEquals(action, intent.getAction());
		assertEquals(Uri.parse(data), intent.getData());
	}

	/** A failed load, reported the way the WebView reports it from API 23 on. */
	private void fail(String url) {
		final Uri uri = Uri.parse(url);
		// A main-frame GET that failed with a host-lookup error.
		client.onReceivedError(webView, new WebResourceRequest() {
			public Uri getUrl() { return uri; }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		}, new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
		});
	}

	@Test
	public void startPageLoads() {
		start(null);
		// The start page comes from the string resource <screen>_webview_content.
		int id = activity.getResources().getIdentifier(screen.getSimpleName() + "_webview_content", "string", PKG);
		assertEquals(asset("/index.html"), activity.getString(id));
		assertEquals(asset("/index.html"), loaded());
	}

	@Test
	public void navigationPageExtraLoadsThatPage() {
		start("/page2.html");
		assertEquals(asset("/page2.html"), loaded());
		if (screen == Website454659.class) {
			// A page path that climbs out of the asset folder falls back to index.html; only
			// Website454659 is checked for this.
			start("/../x");
			assertEquals(asset("/index.html"), loaded());
		}
	}

	@Test
	public void linksForOtherAppsStartTheirIntents() {
		start(null);
		assertIntent(Intent.ACTION_DIAL, "tel:5550100", follow("tel:5550100"));
		// Expects the same form UriUtils.getTelNumber gives, with the slashes dropped.
		assertIntent(Intent.ACTION_DIAL, "tel:555", follow("tel://555"));
		// These links are handed on unchanged in a VIEW intent.
		for (String url : new String[] { "mailto:info@example.com", "geo:0,0?q=stable",
				"market://details?id=" + PKG, "vnd.youtube:dQw4w9WgXcQ" }) {
			assertIntent(Intent.ACTION_VIEW, url, follow(url));
		}
		// sms links go out as SENDTO, as IntentUtils.buildIntent builds them.
		assertIntent(Intent.ACTION_SENDTO, "sms:5550100", follow("sms:5550100"));
	}

	@Test
	public void appLinksOpenTheirScreen() {
		start(null);
		Intent gallery = follow("mivorio://Gallery59333");
		assertEquals(PKG + ".Gallery59333", gallery.getComponent().getClassName());
		// A link without a path carries no page extra.
		assertFalse(gallery.hasExtra(NAV));

		Intent website = follow("mivorio://Website456090/page2.html");
		assertEquals(PKG + ".Website456090", website.getComponent().getClassName());
		// The path, leading slash kept, becomes the page extra.
		assertEquals("/page2.html", website.getStringExtra(NAV));

		// An unknown screen starts nothing and shows a failure toast instead.
		assertNull(follow("mivorio://NoSuchScreen"));
		assertEquals("Failed to open mivorio://NoSuchScreen", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webLinksAreLoadedByTheWebView() {
		start(null);
		// Web links return false, so the WebView loads them itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// about:blank after a web link loads that link again
		assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
		assertEquals("https://example.com/", loaded());
	}

	@Test
	public void aboutBlankAfterExternalLinkReplaysIt() {
		start(null);
		follow("tel:5550100");
		// The remembered external link is started again, not loaded.
		assertIntent(Intent.ACTION_DIAL, "tel:5550100", follow("about:blank"));
	}

	@Test
	public void mainPageErrorShowsBlankAndRetryDialog() {
		start(null);
		// Marks page2 as the current page, so the error handling knows what to retry.
		client.onPageStarted(webView, asset("/page2.html"), null);

		// A failure on another URL leaves the page alone: the last load is still the start page
		// and no dialog opens.
		fail("https://example.com/missing.png");
		assertEquals(asset("/index.html"), loaded());
		assertNull(ShadowDialog.getLatestDialog());

		fail(asset("/page2.html"));
		// A failure of the current page swaps in about:blank and opens a retry dialog.
		assertEquals("about:blank", loaded());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Reports the blank page starting, as the WebView would, before Retry is pressed.
		client.onPageStarted(webView, "about:blank", null);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets anything the Retry click posted run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(asset("/page2.html"), loaded());

		// While paused the page is still blanked, but no dialog opens.
		controller.pause();
		fail(asset("/page2.html"));
		assertEquals("about:blank", loaded());
		// Still only the first dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void refreshReloadsTheCurrentPage() {
		start(null);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		// On a normal page, refresh is a plain reload.
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		client.onPageStarted(webView, asset("/page2.html"), null);
		// With the blank placeholder showing, refresh loads the remembered page2 instead of
		// reloading the blank page.
		webView.loadUrl("about:blank");
		client.onPageStarted(webView, "about:blank", null);
		assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
		assertEquals(asset("/page2.html"), loaded());
	}

	@Test
	public void backWalksTheWebViewHistory() {
		start(null);
		ShadowWebView shadow = shadowOf(webView);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadow.pushEntryToHistory(asset("/index.html"));
		shadow.pushEntryToHistory(asset("/page2.html"));
		client.onPageFinished(webView, asset("/page2.html"));

		// Back is consumed and steps the WebView back once instead of closing the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(asset("/index.html"), webView.getUrl());
		assertFalse(activity.isFinishing());

		// The about:blank placeholder clears the history, so Back has nothing to step onto.
		shadow.pushEntryToHistory("about:blank");
		client.onPageFinished(webView, "about:blank");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The count stays at 1.
		assertEquals(1, shadow.getGoBackInvocations());

		// After the renderer dies the screen drops its WebView; Back then goes to the activity.
		assertTrue(client.onRenderProcessGone(webView, new RenderProcessGoneDetail() {
			public boolean didCrash() { return true; }
			public int rendererPriorityAtExit() { return 0; }
		}));
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The count staying at 1 shows that the dropped WebView is no longer asked to go back.
		assertEquals(1, shadow.getGoBackInvocations());
	}
}
