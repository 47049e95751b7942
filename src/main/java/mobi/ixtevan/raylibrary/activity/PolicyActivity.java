/*
 * Shows a web page, whose address comes from the url extra, in a WebView with JavaScript on, and
 * keeps every link inside the same view. A shared isLoading flag pairs the loader's show and hide
 * calls across page starts and finishes. Load errors appear as a toast, SSL errors are cancelled
 * and explained in a dialog, and a failure of the main frame closes the screen with a result.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class PolicyActivity extends RayBaseActivity {
    private WebView webView;
    /**
     * True between the first onPageStarted and the next onPageFinished, so several starts in a
     * row, as with redirects, show the loader once and hide it once.
     */
    private boolean isLoading;

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.terms_and_conditions), RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        return "Terms And Conditions";
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_policy;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        webView = findViewById(R.id.webview_terms);
        if (!getIntent().hasExtra("url")) {
            finish();
        }
        String url = getIntent().getStringExtra("url");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                // The load is cancelled before the dialog is built, so the dialog only informs the
                // user; its single button just dismisses it.
                handler.cancel();
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.SSL_certificate_is_invalid);
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!isLoading)
                    showLoader();
                isLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isLoading)
                    hideLoader();
                isLoading = false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Subresource failures are ignored; only a main-frame failure ends the screen.
                if (!request.isForMainFrame())
                    return;
                Intent i = new Intent();
                // 0xFFFFFFFF is -1 as an int; the empty intent carries no extras.
                setResult(0xFFFFFFFF, i);
                finish();
            }
        });
        webView.loadUrl(url);
    }
}
