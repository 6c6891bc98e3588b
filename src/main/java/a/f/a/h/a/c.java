/*
 * Builds a vertical layout with the title bar above a JavaScript-enabled WebView, registers a
 * bridge named "android" that carries a config and the static pay callback, then loads the
 * intent's "url" extra.
 */
package a.f.a.h.a;

import a.f.a.e.JsBridge;
import a.f.a.e.b;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

// The web page activity: shows the page and registers the bridge as "android"
public class c extends Activity {
   // The pay callback, handed in by the SDK's caller
   public static a.f.a.k.b callback;
   // Set when the page closed itself
   public boolean uiClosed;
   public a_2 titleView;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      this.titleView = new a_2(this);
      layout.addView(this.titleView);
      WebView webView = new WebView(this);
      webView.getSettings().setJavaScriptEnabled(true);
      JsBridge bridge = new JsBridge(this, this);
      bridge.config = new b();
      // The static callback is copied here, so it must be set before the activity is created; a
      // later change doesn't reach this bridge.
      bridge.callback = callback;
      webView.addJavascriptInterface(bridge, "android");
      // A height of 0 with weight 1 gives the WebView all the height left under the title bar.
      layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
      this.setContentView(layout);
      webView.loadUrl(this.getIntent().getStringExtra("url"));
   }

   public void markUiClose() {
      this.uiClosed = true;
   }

   public a_2 getTitleView() {
      return this.titleView;
   }
}
