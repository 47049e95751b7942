/*
 * Abstract payment screen that loads a hosted checkout page in a WebView for the Intent's order id
 * and the active domain. It calls the subclass's paySuccessful when a finished page's address
 * contains the validation address. The progress bar is shown when the WebView client is created
 * and hidden whenever a page finishes. Subclasses supply only the step after a successful payment.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;


public abstract class CreditCardWebViewActivity extends RayBaseActivity{

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Base address passed through RayUrlServer.local, the same call applied to the validation
     * address the client matches.
     */
    private String link=RayUrlServer.local("https://api.checkout.example/web/v1/Payments/AreebaHostedCheckout");

    public String orderId;
    public String currency;

    public CreditCardWebViewActivity() {

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_webview;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        orderId = getIntent().getStringExtra("ORDER_ID");
        currency = getIntent().getStringExtra("CURRENCY");

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);


        // The query is built by plain concatenation. Order 42 in domain 7 gives the base address
        // followed by ?order_id=42&domain_id=7.
        webView.loadUrl(link+"?order_id="+orderId+"&domain_id="+ DomainManager.getActiveDomainId());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new CreditCardWebViewClient(progressBar));
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.payment), RayToolbar.Type.SUB, true);

    }

    private class CreditCardWebViewClient extends WebViewClient{

        private ProgressBar progressBar;
        /**
         * Set after every finished page, matched or not. Only back-to-back finishes of the same
         * URL are merged, so leaving the validation page and coming back would call paySuccessful
         * again.
         */
        private String finalURL="";

        public CreditCardWebViewClient(ProgressBar progressBar) {
            this.progressBar = progressBar;
            this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.setVisibility(View.GONE);

            // reaching the validation page means the payment went through; report it once per URL
            if(!finalURL.equals(url) && url.contains(RayUrlServer.local("https://api.checkout.example/web/v1/payments/validatePayment"))){

                paySuccessful();
            }

            finalURL=url;
        }
    }

    protected abstract void paySuccessful();
}
