/*
 * Opens a page in an embedded web view, with the URL and toolbar title taken from the LINK and
 * TITLE extras. postGUI enables JavaScript, loads the link and installs a client. The client shows
 * the progress bar when it is created and hides it once a page finishes loading.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class WebViewActivity extends RayBaseActivity
{
  private WebView webView;

  private ProgressBar progressBar;

  private String link;

  /**
   * Used as the toolbar title in toolbarConfig; it is null if the extra is absent.
   */
  private String title;

  @Override
  public void preGUI(Bundle savedInstanceState)
  {
    super.preGUI(savedInstanceState);

    link = getIntent().getStringExtra("LINK");
    title = getIntent().getStringExtra("TITLE");
  }

  @Override
  public void GUI(Bundle savedInstanceState)
  {
    super.GUI(savedInstanceState);

    webView = findViewById(R.id.webView);
    progressBar = findViewById(R.id.progressbar);
  }

  @Override
  public void postGUI(Bundle savedInstanceState)
  {
    super.postGUI(savedInstanceState);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(link);

    webView.setWebViewClient(new WebViewActivityClient(progressBar));
  }

  /**
   * The client takes the progress bar so its visibility follows page loading: visible from
   * construction, gone after onPageFinished.
   */
  private class WebViewActivityClient extends WebViewClient
  {
    private ProgressBar progressBar;

    public WebViewActivityClient(ProgressBar progressBar)
    {
      this.progressBar = progressBar;
      progressBar.setVisibility(View.VISIBLE);
      progressBar.showContextMenu();
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);

      // Runs on every finished page, including later navigations inside the view, and nothing in
      // this client shows the bar again.
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  protected ToolbarConfig toolbarConfig()
  {
    return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
  }

  @Override
  public int getContentView(Bundle savedInstanceState)
  {
    return R.layout.activity_webview;
  }
}
