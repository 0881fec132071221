package app.market;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import org.apache.http.impl.cookie.BasicClientCookie;

public class WebPanel {

	/**
	 * Declares no methods. The panel casts its listener to WebViewListener to reach the game, so
	 * callers must pass that type.
	 */
	public interface WebPanelListener {
	}

	// ----------------------------------------------------------------- //

	public ViewGroup parent = null;
	/**
	 * rootLayout is non-null from construction until destroy, which uses it as its guard.
	 */
	public RelativeLayout rootLayout = null;
	public WebPanelListener listener = null;
	public WebView webView = null;
	public LinearLayout toolbar = null;
	public Button syncButton = null;
	public Button reloadButton = null;
	public ImageView logoView = null;
	/**
	 * progressOverlay is non-null only while a spinner is on screen: onPageFinished removes it and
	 * reload recreates it.
	 */
	public LinearLayout progressOverlay = null;
	public ProgressBar progressBar = null;

	public WebPanel(final Activity activity, ViewGroup parent, String url, String label, WebPanelListener listener) {
		super();
		this.parent = parent;
		this.listener = listener;

		rootLayout = new RelativeLayout(activity);
		parent.addView(rootLayout);

		toolbar = new LinearLayout(activity);
		// The fixed id lets the web view be placed ABOVE the toolbar in the RelativeLayout.
		toolbar.setId(999);
		toolbar.setGravity(Gravity.RIGHT);
		toolbar.setBackgroundColor(Color.BLACK);			// 背景色
		RelativeLayout.LayoutParams toolbarLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The toolbar is pinned to the bottom, with its children packed to the right in the order
		// reload, sync, logo.
		toolbarLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayout.addView(toolbar, toolbarLayout);

		reloadButton = new Button(activity);
		reloadButton.setText("更新");
		reloadButton.setTextColor(Color.WHITE);
		reloadButton.setBackgroundColor(Color.BLACK);		// 背景色
		reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is rebuilt only when none is showing, so pressing reload during a
				// load does not stack a second spinner.
				if (progressOverlay == null) {
					progressOverlay = new LinearLayout(activity);
					progressOverlay.setGravity(Gravity.CENTER);
					// The page stays visible behind the spinner.
					progressOverlay.setBackgroundColor(Color.TRANSPARENT);		// 背景色（プログレスバーなど）
					RelativeLayout.LayoutParams progressOverlayLayout = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
					// Added after the web view and toolbar, the overlay is drawn on top of both
					// and covers the whole panel.
					rootLayout.addView(progressOverlay, progressOverlayLayout);
					LinearLayout.LayoutParams progressLayout = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					progressBar = new ProgressBar(activity);
					progressOverlay.addView(progressBar, progressLayout);
				}
				// onPageFinished removes the overlay once the reloaded page is done.
				webView.reload();
			}
		});
		LinearLayout.LayoutParams reloadButtonLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		toolbar.addView(reloadButton, reloadButtonLayout);

		syncButton = new Button(activity);
		syncButton.setText(label);
		syncButton.setTextColor(Color.WHITE);
		syncButton.setBackgroundColor(Color.BLACK);		// 背景色
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// destroy runs first and nulls every view; the game drops the panel as
				// CloseWebViewTask does. listener must be a WebViewListener, or these casts throw
				// ClassCastException.
				destroy();
				((WebViewListener) listener).game.webPanel = null;
				GameActivity game = ((WebViewListener) listener).game;
				if (game.baseUrl != null) {
					// WebView の cookie を HTTP 用の cookie ストアへ写す
					String cookies = CookieManager.getInstance().getCookie(game.baseUrl);
					if (cookies != null) {
						// The web view's cookie string looks like "a=1; b=2": split on ';', trim,
						// then split at the first '='. Elements without '=' are skipped. For "t=x=y"
						// "x=y" is stored as the value.
						String elements[] = cookies.split(";");
						// The domain is baseUrl's host, which the HTTP client matches.
						String domain = Uri.parse(game.baseUrl).getHost();
						for (String element: elements) {
							String pair[] = element.trim().split("=", 2);
							if (pair.length >= 2) {
								BasicClientCookie cookie = new BasicClientCookie(pair[0], pair[1]);
								cookie.setDomain(domain);
								cookie.setPath("/");
								// Each cookie gets path "/" so it matches every path on that host.
								// addCookie replaces an existing cookie with the same name, domain
								// and path.
								game.cookieStore.addCookie(cookie);
							}
						}
					}
				}
				// Runs even when baseUrl or the cookie string is null, so the web view's cookies
				// are flushed to storage in every case.
				CookieSyncManager.getInstance().sync();
			}
		});
		LinearLayout.LayoutParams syncButtonLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		toolbar.addView(syncButton, syncButtonLayout);

		logoView = new ImageView(activity);
		logoView.setImageResource(AppConstants.appIconId);
		LinearLayout.LayoutParams logoViewLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		toolbar.addView(logoView, logoViewLayout);

		// ----------------------------------------------------------------- //

		webView = new WebView(activity);
		webView.setBackgroundColor(Color.BLACK);		// 背景色
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("native://")) {
					WebViewListener webViewListener = (WebViewListener) listener;
					synchronized (webViewListener.game.lock) {
						try {
							webViewListener.game.engine.JniWebViewOnUrlLoading(url);
						} catch (Exception e) {
							webViewListener.game.reportError(e.toString());
						}
					}
					return true;

				} else {
					// Other URLs load inside this web view as usual.
					return false;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After destroy these fields are null, so a page that finishes late does nothing.
				if (rootLayout != null && progressOverlay != null) {
					rootLayout.removeView(progressOverlay);
					progressOverlay = null;
				}
			}

		});
		RelativeLayout.LayoutParams webViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webViewLayout.addRule(RelativeLayout.ABOVE, toolbar.getId());
		rootLayout.addView(webView, webViewLayout);

		progressOverlay = new LinearLayout(activity);
		progressOverlay.setGravity(Gravity.CENTER);
		progressOverlay.setBackgroundColor(Color.TRANSPARENT);			// 背景色（プログレスバーなど）
		RelativeLayout.LayoutParams progressOverlayLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(progressOverlay, progressOverlayLayout);
		LinearLayout.LayoutParams progressLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		progressBar = new ProgressBar(activity);
		progressOverlay.addView(progressBar, progressLayout);

		// Loading starts only after the client and layout are set, so callbacks from the first
		// page already reach this panel.
		webView.loadUrl(url);
	}

	public void destroy() {
		// Children of the overlay and toolbar are removed first, then those containers and the web
		// view, then rootLayout from parent. A second call finds rootLayout null and only clears
		// parent.
		if (rootLayout != null) {
			if (progressOverlay != null) {
				progressOverlay.removeAllViews();
			}
			if (toolbar != null) {
				toolbar.removeAllViews();
			}
			if (progressOverlay != null) {
				rootLayout.removeView(progressOverlay);
			}
			if (toolbar != null) {
				rootLayout.removeView(toolbar);
			}
			if (webView != null) {
				rootLayout.removeView(webView);
			}
			progressOverlay = null;
			progressBar = null;
			syncButton = null;
			reloadButton = null;
			logoView = null;
			toolbar = null;
			webView = null;
			parent.removeView(rootLayout);
			rootLayout = null;
		}
		parent = null;
	}

}
