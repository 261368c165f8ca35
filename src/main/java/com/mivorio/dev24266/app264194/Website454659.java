/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, a saved WebView
 * state, or a page URL from string resources, and then decides where each link goes. PageClient
 * tracks the current and last URLs. It hands tel, sms, mailto, geo, market, video and app links to
 * other activities, and offers a retry dialog when the current page fails to load. ChromeClient
 * answers geolocation prompts, asking for location permissions when needed and parking the
 * callback in shared fields that onRequestPermissionsResult completes later. Lifecycle methods
 * pause and resume the WebView and cookie syncing, and the resumed flag decides whether the retry
 * dialog may be shown.
 */
package com.mivorio.dev24266.app264194;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;

public class Website454659 extends MivorioActivity {
	/**
	 * -1 marks the variant as not yet resolved; onCreate resolves it once per instance.
	 */
	int appVariant = -1;
	WebView webView;
	private int pendingValue = -1;
	/**
	 * When true, handleUrl skips the dedicated sms/smsto branch and sends every unmatched scheme
	 * through IntentFactory.resolveUri instead.
	 */
	private boolean customSchemesEnabled = false;
	MenuItem refreshItem;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can expand the
	 * refresh item if the menu is built after a load has already begun.
	 */
	private boolean pageLoading = false;
	/**
	 * While false, onCreate leaves WebView geolocation off and every geolocation prompt is denied
	 * at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Holds a pending geolocation prompt between requestPermissions and
	 * onRequestPermissionsResult, which answers it and resets both fields to null.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	/**
	 * Both permissions are requested together with request code 1, which
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = {
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION
		};

	/**
	 * Static, so one checker is shared by every instance; only isParentReachable uses it.
	 */
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();

	/**
	 * Calls a public no-argument WebView method by name through reflection and swallows lookup,
	 * access and invocation failures, so a missing method makes the call do nothing. A null
	 * webView, as after onRenderProcessGone, is skipped.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	final class PageClient extends WebViewClient {
		/**
		 * The last URL handed off or loaded; the about:blank branch of handleUrl replays it.
		 */
		String lastUrl = "";

		/**
		 * lastUrl is recorded before the attempt, so even a failed hand-off is remembered. Any
		 * exception shows a toast and yields false; typeHint is the sms or smsto scheme from
		 * handleUrl.
		 */
		private boolean openExternalUri(Uri uri, String typeHint) {
			lastUrl = uri.toString();
			try {
				Intent intent = IntentUtils.buildIntent(uri, typeHint);
				Website454659.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(Website454659.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * Starts a plain intent for the action and URI. An errorId of 0 suppresses the failure
		 * toast, and the boolean result reports whether the activity started.
		 */
		private boolean launchIntent(String action, Uri uri, int errorId) {
			lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				Website454659.this.startActivity(intent);
				return true;
			} catch (Exception e) {
				if (errorId != 0) Toast.makeText(Website454659.this.getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		@Override
		public void onLoadResource(final WebView view, String url) {
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			// Stops the loading state, collapses the refresh action view and flushes cookies to
			// storage.
			pageLoading = false;
			if (refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			CookieSyncManager.getInstance().sync();
			// The about:blank page loaded after a failure wipes the back history, so onKeyDown's
			// canGoBack is false afterward and Back leaves the activity.
			if (url.equals("about:blank")) view.clearHistory();
		}

		@Override
		public void onPageStarted(final WebView view, String url, Bitmap favicon) {
			// The blank page is not recorded, so retry and refresh still target the page that
			// failed.
			if (!url.equals("about:blank"))
				currentUrl = url;
			pageLoading = true;
			updateRefreshItem();
		}

		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failurl) {
			// Older error callback; it passes the failing URL straight to the retry logic.
			showRetryDialog(view, failurl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
			// This callback also fires for subresources, but showRetryDialog acts only when the
			// failing URL equals currentUrl, so failed images or scripts are ignored.
			final String failurl = request.getUrl().toString();
			showRetryDialog(view, failurl);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.O)
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Destroys and drops the WebView once its renderer has died. Returning true reports
			// the crash as handled; later uses of webView check it for null.
			if (Website454659.this.webView != null) {
				Website454659.this.webView.destroy();
				Website454659.this.webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			return handleUrl(view, request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// A null or empty URL returns true, which cancels the load.
			if (url != null && !url.equals("")) {
				return handleUrl(view, Uri.parse(url));
			}
	     lastUrl = url;
			return true;
		}

		/**
		 * Returns true when the WebView must not load the URL itself. Branch order matters: app
		 * links, then the fixed schemes, then the catch-all for customSchemesEnabled, then the
		 * asset root and about:blank. For example, an http URL with customSchemesEnabled false
		 * reaches the final else, returns false and loads in the WebView.
		 */
		private boolean handleUrl(final WebView view, Uri uri) {
			boolean handled = false;
			String scheme = uri.getScheme();
			String url = uri.toString();

			// Even when no app opens the link it counts as handled, so the WebView never loads it.
			if (UriUtils.isAppLink(uri)) {
				boolean opened = IntentUtils.tryOpenInApp(Website454659.this, uri);
				if (!opened) {
					String msg = getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri));
					Toast.makeText(Website454659.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				handled = true;
				lastUrl = uri.toString();
			} else if ("tel".equals(scheme)) {
				// ACTION_DIAL only opens the dialer with the number filled in. The link is marked
				// handled whether or not a dialer exists.
				launchIntent(Intent.ACTION_DIAL, IntentFactory.createUri(UriUtils.getTelNumber(uri), 5432), R.string.dialer_not_available);
				handled = true;
			} else if (!Website454659.this.customSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				Uri adjusted = IntentFactory.createUri(uri, 5432);
				openExternalUri(adjusted, scheme);
				handled = true;
			} else if ("mailto".equals(scheme)) {
				Uri adjusted = IntentFactory.createUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, adjusted, R.string.no_email_clients_configured);
				handled = true;
			} else if ("geo".equals(scheme)) {
				Uri adjusted = IntentFactory.createUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW, adjusted, R.string.no_app_found_to_open_map_location);
				handled = true;
			} else if ("market".equals(scheme)) {
				Uri adjusted = IntentFactory.createUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW, adjusted, R.string.no_app_found_to_open_market_link);
				handled = true;
			} else if ("vnd.youtube".equals(scheme)) {
				Uri adjusted = IntentFactory.createUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW, adjusted, R.string.no_app_found_to_open_url);
				handled = true;
			} else if (Website454659.this.customSchemesEnabled) {
				boolean resolved = false;
				Uri targetUri = null;
				String target = null;
				try {
					if (UriUtils.isHttpUri(uri)) {
						lastUrl = url;
						return false;
					}
					targetUri = IntentFactory.resolveUri(uri);
					target = targetUri.toString();
					resolved = true;
				} catch (Exception e) {
					resolved = false;
				}

				// A missing activity only shows a toast and still returns true. Any other
				// exception falls through to the failure report below.
				if (resolved) {
					try {
						try {
							IntentUtils.openUrl(view.getContext(), target);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(Website454659.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = target;
						return true;
					} catch (Exception e2) {
					}
				}

				// The link could not be opened: report the failure
				if (UriUtils.isHttpUri(uri)) {
					String msg = getString(R.string.failed_to_open_url, UriUtils.toHttpUrl(UriUtils.getDisplayName(uri)));
					Toast.makeText(Website454659.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				} else if (targetUri != null) {
					String msg = getString(R.string.failed_to_open_url, UriUtils.getDisplayName(targetUri));
					Toast.makeText(Website454659.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					lastUrl = target;
					return true;
				} else {
					String msg = getString(R.string.failed_to_open_url, UriUtils.getDisplayName(uri));
					Toast.makeText(Website454659.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				}
				lastUrl = url;
				handled = true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
				handled = false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// Replays lastUrl: schemes in the list below are sent through handleUrl again, and
				// anything else is reloaded in the WebView. For example, a lastUrl of a tel link
				// opens the dialer again.
				Uri lastUri = Uri.parse(lastUrl);
				boolean knownScheme = false;
				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();
					knownScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
							|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
							|| "sms".equals(lastScheme) || "smsto".equals(lastScheme);
				}
				if (knownScheme) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				handled = true;
			} else {
				// Any other URL is recorded and loaded by the WebView.
				handled = false;
				lastUrl = url;
			}
			return handled;
		}

		/**
		 * Acts only when the failed URL is the current page. It blanks the view and, if the
		 * activity is resumed and not finishing, offers a retry of currentUrl, which the blank
		 * load leaves unchanged.
		 */
		private void showRetryDialog(final WebView view, String failurl) {
			if (currentUrl != null && currentUrl.equals(failurl)) {
				view.loadUrl("about:blank");
				if (resumed && !isFinishing()) {
					android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Website454659.this);
		    		b.setTitle("No Internet connection");
		    		b.setMessage("Please check your connection and try again.");
		    		b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (currentUrl != null) view.loadUrl(currentUrl);
		        		}
					});
		    		b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			dialog.dismiss();
		        		}
		    		});
					b.create().show();
				}
			}
		}
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the estimated size: an estimate of 5 MB yields a quota of 10 MB.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Check permission is granted
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website454659.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website454659.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// The last argument, false, keeps the grant from being remembered, so the
					// origin is asked again on the next prompt.
					callback.invoke(origin, true, false);
				} else {
					// Stored before the dialog or request so the asynchronous answer can be
					// delivered. A second prompt before that answer replaces the first.
					geoCallback = callback;
					geoOrigin = origin;
					boolean showFineRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website454659.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
					boolean showCoarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(Website454659.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
					// When a rationale is due, OK starts the permission request, while Cancel or
					// dismissing the dialog denies the prompt.
					if (showFineRationale || showCoarseRationale) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int id) {
					    		switch (id) {
					    			case DialogInterface.BUTTON_POSITIVE:
											// Request permission
											ActivityCompat.requestPermissions(Website454659.this, locationPermissions, 1);
											break;
					    			case DialogInterface.BUTTON_NEGATIVE:
											geoCallback.invoke(geoOrigin, false, false);
											break;
					    		}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Website454659.this);
						b.setMessage(message);
						b.setPositiveButton(android.R.string.ok, dialogListener);
						b.setNegativeButton(android.R.string.cancel, dialogListener);
						b.setOnCancelListener(cancelListener);
						b.create().show();
						return;
					} else {
						// Request permission
						ActivityCompat.requestPermissions(Website454659.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

  /**
   * Last non-blank URL whose load started; it is used by the retry dialog and the refresh item.
   */
  private String currentUrl;

	  /**
	   * True between onResume and onPause; it gates the retry dialog.
	   */
	  private boolean resumed;

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Expands the refresh item's action view while a page loads; onPageFinished collapses it
	 * again.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Website454659_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolved only while still -1, so the variant is computed once per instance.
		if (appVariant == -1) appVariant = VariantResolver.resolve(this);

		this.setToolbarTitle(R.string.Website454659_activity_title);

		// Creates the sync manager that onPageFinished, onResume and onPause later fetch with
		// getInstance.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		
		// WebView geolocation is turned on only when the flag allows it.
		if (Website454659.this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content and third-party-cookie settings exist from API 21 on, so they are applied
		// only there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		// Zoom controls stay built in but are hidden, so zooming is by gesture only.
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		// Hands a download to an app that views its MIME type; if none exists, the bare URL is
		// opened instead.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), mimetype);
				try {
					Website454659.this.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(Website454659.this.webView.getContext(), url);
				}
			}
		});

		String pageNav = "";
		Intent intent = getIntent();
		if (intent != null) pageNav = intent.getStringExtra("com.mivorio.dev24266.app264194.NAVIGATION_PAGE");

		String assetBase = "file:///android_asset/Website454659";
		// Priority: a valid asset page from the extra, then saved state, then the default URL. For
		// example, an extra of "/index.html" gives the asset URL ending in
		// "/Website454659/index.html", which passes isAssetPage.
		if (pageNav != null && !pageNav.equals("") && isAssetPage(Uri.parse(assetBase + pageNav))) {
			// Navigate to the requested asset page
			String assetLink = assetBase + pageNav;
			webView.loadUrl(assetLink);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Website454659_webview_content));
		}

		// Requests the content-area banner into contentAdLayout.
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		// Keeps the refresh item for later expand and collapse calls. If a load started before the
		// menu existed, it is expanded at once.
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) updateRefreshItem();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back walks the WebView history before leaving the activity.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.webView != null) && (this.webView.canGoBack())) {
			this.webView.goBack(); return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// Loads currentUrl rather than calling reload, because after a failure the
					// view shows about:blank and reload would only reload the blank page.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView through reflection and stops cookie syncing; resumed turns false so
		// no retry dialog appears in the background.
		this.invokeWebViewMethod("onPause");
	    CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only request code 1 while a geolocation prompt is pending. Empty results count
		// as denied and every result must be granted; the pending prompt is then cleared, and
		// other requests go to the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
		    // If request is cancelled, the result arrays are empty.
		    boolean granted = grantResults.length > 0;
		    for (int result : grantResults) {
		        if (result != PackageManager.PERMISSION_GRANTED) {
		            granted = false;
		            break;
		        }
		    }
		    if (granted) {
		    		geoCallback.invoke(geoOrigin, true, false);
		    } else {
		    		geoCallback.invoke(geoOrigin, false, false);
		    }
		    geoCallback = null;
		    geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		this.invokeWebViewMethod("onResume");
	    CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores WebView history in the same bundle that onCreate passes to restoreState.
		if (webView != null) webView.saveState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.webview_main);
	}

	/**
	 * Accepts only file URIs with no authority whose path begins with the asset prefix and
	 * contains no backslash and no "." or ".." segment.
	 */
	private static boolean isAssetPage(Uri uri) {
		if (uri == null || !"file".equals(uri.getScheme())) return false;
		String authority = uri.getAuthority();
		if (authority != null && !authority.equals("")) return false;
		String path = uri.getPath();
		if (path == null || path.indexOf('\\') >= 0 || !path.startsWith("/android_asset/Website454659")) return false;
		for (String segment : uri.getPathSegments()) {
			if ("..".equals(segment) || ".".equals(segment)) return false;
		}
		return true;
	}
}
