/*
 * Serves as both a runnable demo and the tests' fixture. playGame sets the static state a login
 * leaves and installs callbacks that hand one text line per event to a consumer, and bridgeOf
 * takes the registered bridge out of a started activity. run() reads the page file, calls each
 * named bridge method by reflection, idles the main looper after each call, and prints the results
 * and the final screen state.
 */
package a.f.a.h.a;

import static org.robolectric.Shadows.shadowOf;

import a.f.a.e.JsBridge;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.xdw.cqsdk.callback.OnLoginSDKCallback;
import com.xdw.cqsdk.model.reqbase.CqBaseInfoMap;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

// Starts the web page activity as the game would, then plays the page: each line "method [argument]"
// of the page file (-Dpage=FILE, default stubs/page.txt) calls the bridge, and "method -> result" is printed.
@RunWith(RobolectricTestRunner.class)
public class PageExample {
   // The game's part: base info, the session as a login sets it, and the callbacks, which hand on what they get
   public static void playGame(final Consumer<String> out) {
      // Robolectric's pid is 0, and the log library reads /proc/<pid>/cmdline
      ShadowProcess.setPid((int)ProcessHandle.current().pid());
      // Sets the base info the bridge reports, the user name and token as a login would, and the
      // logged-in flag.
      CqBaseInfoMap.getInstance().getCqBaseInfoMap().put("appid", "1001");
      a.f.a.a_2.a = "player1";
      a.f.a.a_2.b = "token-123";
      a.f.a.a_2.h = true;
      // Set on the login manager's shared instance; one test nulls it to check that logout works
      // without it.
      a.f.a.d.a_2.f.a.f_2 = new OnLoginSDKCallback() {
         public void onLogoutSuccess(int code, String msg) {
            out.accept("onLogoutSuccess " + code + " " + msg);
         }
      };
      // Must be set before an activity is created, since onCreate copies it into that activity's
      // bridge.
      c.callback = new a.f.a.k.b() {
         public void a(String json) {
            out.accept("payNotify " + json);
         }

         public void a(String orderId, String status, String cpStatus, String msg) {
            // The brackets keep empty arguments visible in the output.
            out.accept("payResult [" + orderId + "] [" + status + "] [" + cpStatus + "] [" + msg + "]");
         }

         public void b(String json) {
            out.accept("huoGood " + json);
         }

         public void c(String json) {
            out.accept("callGood " + json);
         }

         public void d(String json) {
            out.accept("huoPay " + json);
         }
      };
   }

   // The bridge that the started page registered on its WebView
   public static JsBridge bridgeOf(c activity) {
      // Child 1 of the title bar's parent is the WebView, because onCreate adds the title first
      // and the WebView second.
      WebView webView = (WebView)((ViewGroup)activity.getTitleView().getParent()).getChildAt(1);
      // The shadow keeps the objects given to addJavascriptInterface, so the name "android" finds
      // the bridge.
      return (JsBridge)shadowOf(webView).getJavascriptInterface("android");
   }

   @Test
   public void run() throws Exception {
      playGame(line -> System.out.println("  callback: " + line));
      c activity = Robolectric.buildActivity(c.class, new Intent().putExtra("url", "about:blank")).setup().get();

      // The page's part
      JsBridge bridge = bridgeOf(activity);
      // The path is relative to the working directory; blank lines and lines starting with # are
      // skipped.
      for (String line : Files.readAllLines(Paths.get(System.getProperty("page", "stubs/page.txt")))) {
         if (line.isEmpty() || line.startsWith("#")) {
            continue;
         }

         // Splits only at the first space, so an argument such as JSON may contain spaces.
         String[] parts = line.split(" ", 2);
         // Calls the first public method with that name, a zero-argument one without the argument
         // and others with the rest of the line or null; an unknown name prints nothing.
         for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(parts[0])) {
               Object result = method.getParameterCount() == 0 ? method.invoke(bridge) : method.invoke(bridge, parts.length > 1 ? parts[1] : null);
               // Idling after each call lets posted UI work take effect before the next line runs.
               shadowOf(Looper.getMainLooper()).idle();
               System.out.println(line + " -> " + (method.getReturnType() == void.class ? "" : result));
               break;
            }
         }
      }

      // What the screen shows
      a_2 title = activity.getTitleView();
      // #%08X includes the alpha byte, so "#336699" prints as #FF336699.
      System.out.println("title: " + title.getText() + ", colour: "
            + (title.getBackground() instanceof ColorDrawable ? String.format("#%08X", ((ColorDrawable)title.getBackground()).getColor()) : "none")
            + ", visible: " + (title.getVisibility() == View.VISIBLE));
      System.out.println("finishing: " + activity.isFinishing() + ", closed by the page: " + activity.uiClosed);
      System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
      // peek leaves the intent queued and shows the most recent started activity.
      System.out.println("last started: " + shadowOf(activity).peekNextStartedActivity());
   }
}
