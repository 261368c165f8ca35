/*
 * Hosts a WebView screen. onCreate configures the view and loads an asset page named by an intent
 * extra, the saved state, or a default URL from resources. WebClient sends each navigation through
 * handleUrl, which passes special schemes to other apps as intents, lets the WebView load the
 * rest, and records lastUrl so an about:blank navigation can replay it. Load errors on the current
 * page swap in about:blank and offer a retry dialog. ChromeClient answers geolocation prompts,
 * holding the callback in geoCallback and geoOrigin until onRequestPermissionsResult resolves it.
 * Lifecycle methods pause and resume the WebView and cookie syncing, and track resumed for
 * dialogs.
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
import android.support.v7.app.AlertDialog;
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
import java.lang.reflect.Method;

public class Website456090 extends MivorioActivity {
	WebView webView;
	MenuItem refreshItem;

	/**
	 * -1 means not yet resolved. onCreate fills it once through VariantResolver.
	 */
	int themeId = -1;
	private int spareIndex = -1;
	/**
	 * When true, handleUrl sends unknown non-HTTP schemes to other apps and lets SMS links fall
	 * through to that path.
	 */
	private boolean handleSchemesInternally = false;
	
	/**
	 * Set between onPageStarted and onPageFinished. onCreateOptionsMenu reads it to start the
	 * refresh animation if the menu appears mid-load.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Hold the pending WebView geolocation request while the system permission request or
	 * rationale dialog is open. They are cleared after onRequestPermissionsResult answers.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	private static String[] locationPermissions = new String[] {
		android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
	
	private static MivorioActivity.ReachabilityChecker reachabilityChecker = new MivorioActivity.ReachabilityChecker();
	
	/**
	 * Last real page URL started, never about:blank. Retry and refresh reload it instead of the
	 * blank page shown after an error.
	 */
	private String currentUrl;
	/**
	 * True only between onResume and onPause. The error dialog is shown only while it is true.
	 */
	private boolean resumed;
	
	
	/**
	 * Calls a public no-argument WebView method by name through reflection. A missing method or a
	 * failing call is silently ignored.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
				return;
			}
		}
	}
	
	/**
	 * Grants storage quota and location access to pages on request.
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
				long currentQuota, long estimatedSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the page's estimate. For example, a 5 MB estimate yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Pages get location only if geolocationEnabled is set. Otherwise the request is
			// denied at once.
			if (geolocationEnabled) {
				// Make sure the user has granted location permission for the app
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website456090.this,
							android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& android.support.v4.content.ContextCompat.checkSelfPermission(Website456090.this,
							android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both location permissions are already held, so access is granted without
					// retaining the decision.
					callback.invoke(origin, true, false);
					return;
				}
					
				// Stored so onRequestPermissionsResult, or the dialog listeners below, can answer
				// the page later.
				geoCallback = callback;
				geoOrigin = origin;
					
				// Request code 1 must match the check in onRequestPermissionsResult. When no
				// rationale is needed, the system request is made directly.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(Website456090.this,
						android.Manifest.permission.ACCESS_FINE_LOCATION)
					&& !ActivityCompat.shouldShowRequestPermissionRationale(Website456090.this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						
					ActivityCompat.requestPermissions(Website456090.this,
							locationPermissions, 1);
				}
				else {
					String message = getString(R.string.location_permission_request);
					
					DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								// Cancel
								geoCallback.invoke(geoOrigin, false, false);
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// Continue
								ActivityCompat.requestPermissions(Website456090.this,
									locationPermissions, 1);
								break;
							}
						}
					};
					
					// Dismissing the rationale dialog without a button counts as a denial, so the
					// page still gets an answer.
					DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							geoCallback.invoke(geoOrigin, false, false);
						}
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Website456090.this);
					builder
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, clickListener)
							.setNegativeButton(android.R.string.cancel, clickListener)
							.setOnCancelListener(cancelListener)
							.create()
							.show();
				}
			}
			else {
				// Geolocation is turned off for this screen, so every origin is refused.
				callback.invoke(origin, false, false);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.N)
	final class WebClient extends WebViewClient {
		String lastUrl = "";
	    
	    @Override
	    public void onLoadResource(WebView view, String url) {
	    	// No-op
	    }
	    
	    @Override
		public void onReceivedError(final WebView view, int errorCode, String description,
				String failingUrl) {
	    	// Older error callback, given only the failing URL.
	    	showErrorDialog(view, failingUrl);
		}
	    
	    @Override
	    public void onReceivedError(WebView view, WebResourceRequest webResReq,
				WebResourceError webResError) {		
	    	// Newer callback. It reduces the request to its URL so both paths share
	    	// showErrorDialog.
	    	String failingUrl = webResReq.getUrl().toString();
			
			showErrorDialog(view, failingUrl);
	    }

		private void showErrorDialog(final WebView view, String failingUrl) {
			// Only errors for the page being shown react. Failures of subresources such as images
			// or scripts, whose URL differs from currentUrl, are ignored.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				// Replaces the browser error page. onPageFinished then clears history, so back
				// does not return to the failed page.
				view.loadUrl("about:blank");
				
				// Show dialog
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Website456090.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (currentUrl != null) {
								// Retry loads currentUrl, which onPageStarted never sets to
								// about:blank, so it targets the page that failed.
								view.loadUrl(currentUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
					
					builder.create().show();
				}
			}
		}
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	// about:blank is skipped so currentUrl keeps pointing at the real page for retry and
	    	// refresh.
	    	if (!url.equals("about:blank")) {
	    		currentUrl = url;
	    	}
	    	loading = true;
	    	// Expands the refresh item if the menu already exists. Otherwise onCreateOptionsMenu
	    	// does it using loading.
	    	startRefreshAnimation();
	    }
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	loading = false;
	    	if (refreshItem != null) {
	    		android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
	    	}
	    	// Persists cookies after each finished page. CookieSyncManager.createInstance in
	    	// onCreate must have run first.
	    	CookieSyncManager.getInstance().sync();
	    	
	    	// Clear the history after loading about:blank
	    	if (url.equals("about:blank")) {
	    		// After the error-page swap, this leaves canGoBack false, so the back key goes to
	    		// the activity instead.
	    		view.clearHistory();
	    	}
	    }
	    
	    @Override
	    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
	    {
	        // The crashed WebView is destroyed and dropped. Returning true tells the system the
	        // app handled the crash, so it is not killed. Later code checks webView for null.
	        if (webView != null) {
                webView.destroy();
                webView = null;
	        }
            
	        return true;
	    }
	    
	    @Override
	    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	    	return super.shouldInterceptRequest(view, url);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Non-empty URLs go through the same scheme routing as the request-based overload.
	    	if (url != null && !url.equals("")) {
	    		Uri uri = Uri.parse(url);
	    		return handleUrl(view, uri);
	    	}
	    	
	    	// A null or empty URL is blocked from loading, and is recorded as is.
	    	lastUrl = url;
	    	return true;
	    }
	    
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
	    	Uri uri = request.getUrl();
	    	return handleUrl(view, uri);
	    }

		/**
		 * Returns true when the app handles the URI itself, so the WebView must not load it.
		 * Returns false to let the WebView load it. Branch order matters: app links win over every
		 * scheme, tel, mailto, geo, market and vnd.youtube always go to other apps, and SMS goes
		 * out directly only when schemes are not handled internally.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
	    	String url = uri.toString();
	    	
	    	if (UriUtils.isAppLink(uri)) {
	    		// If no app opens the link, a toast names it, and the navigation is still blocked.
	    		if (!IntentUtils.tryOpenInApp(Website456090.this, uri)) {
	    			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
	    					UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
	    		}
	    		
	    		lastUrl = uri.toString();
	    		return true;
	    	}
	    	else if ("tel".equals(scheme)) {
	    		// Phone links
	    		launchIntent(Intent.ACTION_DIAL, IntentFactory.createUri(UriUtils.getTelNumber(uri), 5432), R.string.dialer_not_available);
	    		return true;
	    	}
	    	else if (!handleSchemesInternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
	    		// SMS links
	    		openExternalUri(IntentFactory.createUri(uri, 5432), scheme);
	    		return true;
	    	}
	    	else if ("mailto".equals(scheme)) {
	    		// Email links
	    		launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_email_clients_configured);
	    		return true;
			}
	    	else if ("geo".equals(scheme)) {
	    		// Map location links
	    		launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5418), R.string.no_app_found_to_open_map_location);
	    		return true;
	    	}
	    	else if ("market".equals(scheme)) {
	    		// Market App links
	    		launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5432), R.string.no_app_found_to_open_market_link);
	    		return true;
	    	}
	    	else if ("vnd.youtube".equals(scheme)) {
	    		// YouTube video links
	    		launchIntent(Intent.ACTION_VIEW, IntentFactory.createUri(uri, 5383), R.string.no_app_found_to_open_url);
	    		return true;
	    	}
	    	else if (handleSchemesInternally) {
	    		Uri fallbackUri = null;
	    		String fallbackUrl = null;
	    		try {
					if (UriUtils.isHttpUri(uri)) {
						lastUrl = url;
						return false;
					}
	    			
	    			fallbackUri = IntentFactory.resolveUri(uri);
	    			fallbackUrl = fallbackUri.toString();
	    			
	    			try {
	    				IntentUtils.openUrl(view.getContext(), fallbackUrl);
	    			}
	    			catch (ActivityNotFoundException e) {
	    				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
	    			}
	    			
	    			lastUrl = fallbackUrl;
	    			return true;
	    		} catch (Exception e) {
	    			if (UriUtils.isHttpUri(uri)) {
	    				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
	    						UriUtils.toHttpUrl(UriUtils.getDisplayName(uri))), Toast.LENGTH_SHORT).show();
	    			}
	    			else if (fallbackUri != null) {
	    				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
	    						UriUtils.getDisplayName(fallbackUri)), Toast.LENGTH_SHORT).show();
	    				
	    				lastUrl = fallbackUrl;
	    				return true;
	    			}
	    			else {
	    				Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
	    						UriUtils.getDisplayName(uri)), Toast.LENGTH_SHORT).show();
	    			}
	    		}
	    		
	    		lastUrl = url;
	    		return true;
	    	}
	    	else if ("file:///android_asset/webkit/".equals(url)) {
	    		// Ignore
	    		return false;
	    	}
	    	else if ("about:blank".equalsIgnoreCase(url)) {
	    		// Reload the last handled URL
	    		Uri lastUri = Uri.parse(lastUrl);
	    		boolean isSpecialUri = false;
	    		if (lastUri != null) {
	    			String lastScheme = lastUri.getScheme();
	    			if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
	    					|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
	    					|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
	    				isSpecialUri = true;
	    			}
	    		}
	    		
	    		// Besides the schemes routed above, "mivorio" is also treated as special here.
	    		if (isSpecialUri)
	    			handleUrl(view, lastUri);
	    		else
	    			view.loadUrl(lastUrl);
	    		
	    		return true;
	    	}
	    	
			// Ordinary URLs are recorded and left to the WebView.
			lastUrl = url;
	    	return false;
		}

		/**
		 * Records the URI before launching, so an about:blank navigation can replay it even if the
		 * launch fails. Failure shows a toast and returns false. handleUrl returns true
		 * regardless.
		 */
		private boolean openExternalUri(Uri uri, String scheme) {
    		lastUrl = uri.toString();
    		
    		// Launch app
    		try {
    			Intent intent = IntentUtils.buildIntent(uri, scheme);
    			startActivity(intent);
    			return true;
    		}
    		catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
    		}
    		
    		return false;
		}

		/**
		 * Records the URI before launching, as openExternalUri does. A launch exception shows
		 * errorStringId as a toast, unless it is 0.
		 */
		private boolean launchIntent(String action, Uri uri, int errorStringId) {
    		lastUrl = uri.toString();
    		
    		// Launch app
    		try {
    			Intent intent = new Intent(action, uri);
    			startActivity(intent);
    			return true;
    		}
    		catch (Exception e) {
    			if (errorStringId != 0) {
    				Toast.makeText(getApplicationContext(), errorStringId, Toast.LENGTH_SHORT).show();
    			}
    		}
    		
    		return false;
		}
	}

	/**
	 * Sets the WebView layout for this activity.
	 */
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back navigates inside the WebView history first. Only when there is no history, or the
	    // WebView is gone, does it reach the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}


	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website456090_activity_title);
	}
	
	@Override
	protected boolean isParentReachable() {
		// Asks the shared static checker whether the parent screen can be reached.
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved once, on the first creation of this instance.
		if (themeId == -1) {
			themeId = VariantResolver.resolve(this);
		}

		setToolbarTitle(R.string.Website456090_activity_title);

		// Must precede every CookieSyncManager.getInstance call in onPageFinished, onResume and
		// onPause.
		CookieSyncManager.createInstance(this);
		
		webView = findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		// Location support is switched on in the WebView only when this screen allows geolocation,
		// matching ChromeClient's check.
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebClient());
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Uses the app's private databases directory under the standard data path.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // From Lollipop on, mixed HTTP content is allowed in compatibility mode and third-party
        // cookies are accepted for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
            		WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // All zoom and viewport options follow zoomEnabled. The on-screen zoom buttons stay
        // hidden, so only pinch zoom applies.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Downloads are handed to an app that views the URL with its MIME type. If none exists,
        // the URL is opened through IntentUtils instead.
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setDataAndType(Uri.parse(url), mimetype);
			    try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentUtils.openUrl(webView.getContext(), url);
				}
			}
        });
		
		// Stays empty if there is no intent, and becomes null if the extra is absent. Both lead to
		// the default branch.
		String url = "";
		
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("com.mivorio.dev24266.app264194.NAVIGATION_PAGE");
		}
		
		if (url == null || url.equals(""))
		{
			// Default - load page from savedInstanceState, if available
			if (savedInstanceState != null) {
			    // Restores the WebView from the bundle written in onSaveInstanceState. Without a
			    // bundle, the default page from resources is loaded.
			    webView.restoreState(savedInstanceState);
			}
			else {
				webView.loadUrl(getString(R.string.Website456090_webview_content));
			}
		}
		else {
			url = "file:///android_asset/" + "Website456090" + url;
			webView.loadUrl(url);
		}
        
        // Loads the content banner into its layout slot. onDelayedAdLoad repeats this when ads are
        // loaded later.
        AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		// Display ad banners
		AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		
		// Kept so page callbacks can expand or collapse the refresh action.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startRefreshAnimation();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		// Refresh prefers currentUrl, because after an error the WebView shows about:blank, which
		// a plain reload would just repeat.
		case R.id.refresh:
			if (webView != null) {
				if (currentUrl != null) {
						webView.loadUrl(currentUrl);
				}
				else {
					webView.reload();
				}
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Pauses WebView activity by reflection, stops cookie syncing, and blocks the error dialog
		// until the next resume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// Only request code 1 with a pending geolocation callback is handled here. Everything else
		// goes to the superclass.
		if (requestCode != 1 || geoCallback == null || geoOrigin == null)
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		
		boolean allowed = false;		
		// Access is granted only if results exist and every one is granted. An empty result array,
		// such as from an interrupted request, counts as a denial.
		if (grantResults.length > 0) {
            allowed = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
                    allowed = false;
					break;
				}
			}
		}

		// If allowed is true, location services are enabled; otherwise they are not
		geoCallback.invoke(geoOrigin, allowed, false);
		// Cleared so a later permission result cannot answer the same request twice.
		geoCallback = null;
		geoOrigin = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Resumes the WebView and cookie syncing, and lets error dialogs show again.
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView's state goes into the bundle too; onCreate restores it when no page extra
		// is given.
		if (webView != null) {
			webView.saveState(outState);
		}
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
	public String[] getParentClassNamesArray() {
		// Parent class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
}
