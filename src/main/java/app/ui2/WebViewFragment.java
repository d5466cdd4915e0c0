/*
 * Fragment that shows a web page whose address comes from the webViewUrl argument. setupViews
 * enables JavaScript and DOM storage, installs WebNavigationClient and loads the page; the client
 * shows the progress bar while a page loads and hides it when loading finishes. Link handling
 * compares hosts against the url field set in setupViews, so links with the loaded page's host
 * stay in the web view and all others go to Navigator.openUri.
 */
package app.ui2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.ui.Navigator;
import com.aware360.iDriveAware.R;
import app.service.ServiceFactory;

public class WebViewFragment extends BaseFragment {
    public String  url = null;
    public ProgressBar progressBar;

    public final class WebNavigationClient extends  WebViewClient {
        // Links to other hosts than the loaded page open outside the web view
        public boolean shouldOpenExternally(Uri uri) {
            // Returning true tells the WebView not to load the link itself; a link with the same
            // host as the loaded page returns false and opens in place.
            Uri originalLocation = Uri.parse(url);
            String host = originalLocation.getHost();
            // If the loaded address has no host, the comparison never matches and every link opens
            // outside.
            if (host != null && host.equals(uri.getHost())) {
                return false;
            }
            Navigator.openUri(getActivity(), uri);
            return true;
        }

        /**
         * The string overload serves older platforms that never call the request-based one; both
         * end in shouldOpenExternally, so behaviour is the same either way.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOpenExternally(Uri.parse(url));
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOpenExternally(request.getUrl());
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.INVISIBLE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.tl_fragment_webview;
    }

    @Override
    public final void setupViews(ServiceFactory services, View view) {
        WebView webView = view.findViewById(R.id.web_view);
        progressBar = view.findViewById(R.id.av_loading_indicator);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebNavigationClient());

        // Without arguments or without the key, url stays null and nothing is loaded.
        url = getArguments() != null ? getArguments().getString("webViewUrl") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
