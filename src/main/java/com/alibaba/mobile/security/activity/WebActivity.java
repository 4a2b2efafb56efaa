/*
 * Shows one web page, taken from the "url" extra, in a WebView under a title bar whose back button
 * finishes the activity. onCreate injects first so that url is set before initWebView loads it.
 * The WebView runs JavaScript with file access turned off and copies page titles into the title
 * bar. The progress bar shows between page start and finish, and links stay inside the view.
 * Downloads go to another app through a VIEW intent, and an error view replaces the page when the
 * main frame fails.
 */
package com.alibaba.mobile.security.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;
import com.pnf.dex2jar0;

@Route(path = "/main/web")
public class WebActivity extends BaseActivity {

    /**
     * Left package-private so the injector in the same package can assign it directly.
     */
    String url;
    private View errorView;
    private ProgressBar progressBar;
    private WebView webView;

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        final CommonTitleBar commonTitleBar = (CommonTitleBar) findViewById(R.id.dg);
        commonTitleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.ga);
        errorView = findViewById(R.id.gb);
        webView = (WebView) findViewById(R.id.g_);
        WebSettings webSettings = webView.getSettings();

        // JavaScript is on, while password saving and file access are off. The two file-URL
        // settings exist only from API 16, hence the version check.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        // Removes these named bridges before any page loads, so pages shown here do not see them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        // Downloads are handed off as an ACTION_VIEW intent on the URL. If no app can handle it,
        // startActivity throws and the exception is only logged.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Uri downloadUri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, downloadUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Each title the page reports replaces the title bar text.
                commonTitleBar.setTitle(title);
            }


            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                super.onPageStarted(webView, url, bitmap);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                super.onPageFinished(webView, url);
                progressBar.setVisibility(View.GONE);
            }

            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // This form of the callback is delivered only from API 23. Only a main-frame failure
            // hides the WebView and shows errorView; subresource failures leave the page as is.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                if (webResourceRequest.isForMainFrame()) {
                    webView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Loads the injected url, so inject must have run before this method.
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must precede initWebView, which reads url. setContentView must also precede
        // it, because it looks up the views.
        ARouter.getInstance().inject(this);
        setContentView(R.layout.ag);
        initWebView();
    }
}
