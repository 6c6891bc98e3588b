/*
 * Robolectric tests of the page bridge: each test sets the game's state through
 * PageExample.playGame, starts the web activity and takes the bridge it registered, then calls
 * bridge methods as the page would. The tests check preferences, clipboard, started intents,
 * window, title bar, toasts, logs and the callbacks recorded in calls. Calls that act on the UI
 * are followed by idle(), so posted work runs before the asserts.
 */
package a.f.a.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.f.a.h.a.PageExample;
import a.f.a.h.a.a_2;
import a.f.a.h.a.c;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
   /**
    * Every callback the game objects receive, as text and in call order; setUp doesn't clear it,
    * so a test that calls setUp again clears it by hand.
    */
   private final List<String> calls = new ArrayList<>();
   private c activity;
   private JsBridge bridge;

   @Before
   public void setUp() {
      // Resets the static session, base info and callbacks, which earlier tests may have blanked
      // or nulled.
      PageExample.playGame(this.calls::add);
      this.start();
   }

   private void start() {
      // setup() runs create, start and resume, so onCreate has built and registered the bridge;
      // about:blank supplies the required url extra without a real page.
      this.activity = Robolectric.buildActivity(c.class, new Intent().putExtra("url", "about:blank")).setup().get();
      this.bridge = PageExample.bridgeOf(this.activity);
   }

   private static void idle() {
      // Runs all tasks queued on the main looper, so anything the bridge calls posted there has
      // happened before the asserts.
      shadowOf(Looper.getMainLooper()).idle();
   }

   private ShadowPackageManager packageManager() {
      return shadowOf(this.activity.getPackageManager());
   }

   /**
    * Registers a made-up handler activity for exactly this intent, so resolving it through the
    * package manager finds a match.
    */
   private void resolve(Intent intent) {
      ResolveInfo info = new ResolveInfo();
      info.activityInfo = new ActivityInfo();
      info.activityInfo.packageName = "com.example.host";
      info.activityInfo.name = "com.example.host.Main";
      this.packageManager().addResolveInfoForIntent(intent, info);
   }

   private Intent started() {
      // Pops the most recent intent started from the activity, or gives null when none is left.
      return shadowOf(this.activity).getNextStartedActivity();
   }

   /**
    * Logout must blank the user name and token, clear the logged-in flag and close the page.
    */
   private void assertSessionEndedAndClosed() {
      assertEquals("", a.f.a.a_2.a);
      assertEquals("", a.f.a.a_2.b);
      assertFalse(a.f.a.a_2.h);
      this.assertClosed();
   }

   private void assertClosed() {
      // uiClosed shows the page closed itself through markUiClose; isFinishing shows that finish()
      // ran.
      assertTrue(this.activity.uiClosed);
      assertTrue(this.activity.isFinishing());
   }

   @Test
   public void storesPageContent() {
      // Content is stored under its key in the "jsdata" preferences; after cleanContent,
      // getContent answers an empty string, not null.
      this.bridge.saveContent("{\"key\":\"level\",\"value\":\"7\"}");
      assertEquals("7", this.activity.getSharedPreferences("jsdata", Context.MODE_PRIVATE).getString("level", null));
      assertEquals("7", this.bridge.getContent("{\"key\":\"level\"}"));
      this.bridge.cleanContent();
      assertEquals("", this.bridge.getContent("{\"key\":\"level\"}"));
   }

   @Test
   public void copiesToClipboard() {
      // The page's "content" value becomes the clipboard's primary clip text.
      this.bridge.copyString("{\"content\":\"invite-42\"}");
      ClipboardManager clipboard = (ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
      assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
   }

   @Test
   public void answersDeviceAndAppInfo() {
      // Grants the phone permissions and sets a line number, so getMobile has a number to answer
      // with.
      shadowOf(this.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PHONE_NUMBERS");
      shadowOf((TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("5550100");
      assertEquals("5550100", this.bridge.getMobile());
      assertEquals(Build.MODEL, this.bridge.getDeviceName());
      // The package and version names expected are those of the test build.
      assertEquals("a.f.a", this.bridge.getPackname());
      assertEquals("1.0", this.bridge.getVersionName());
      assertEquals("android", this.bridge.getSysName());
      assertEquals(Build.VERSION.RELEASE, this.bridge.getSysVersion());
      assertEquals("1", this.bridge.getScreenOrientation());
      assertEquals("1.0", this.bridge.getJsSdkVersion());
      assertFalse(this.bridge.getMac().isEmpty());
      assertFalse(this.bridge.getNetworkType().isEmpty());
      assertNull(this.bridge.getAgent());
      // A null among the four would show as "null" in the concatenation, so each getter must
      // answer empty text.
      assertEquals("", this.bridge.getAppId() + this.bridge.getClientId() + this.bridge.getClientKey() + this.bridge.getRsaKey());
   }

   @Test
   public void givesBaseInfoWithClientAndUserName() {
      // Base info is the appid from CqBaseInfoMap, client "android" and the session's user name.
      assertEquals("{\"appid\":\"1001\",\"client\":\"android\",\"uname\":\"player1\"}", this.bridge.getBaseInfo());
   }

   @Test
   public void encodesUserInfo() throws Exception {
      // The user info comes back under "uinfo", encoded with the key in c.b, so decoding with that
      // key must give the input back.
      String encoded = new JSONObject(this.bridge.getEncodeData("hello")).getString("uinfo");
      assertNotEquals("hello", encoded);
      assertEquals("hello", a.f.a.c.e.a(encoded, a.f.a.f.c.b, a.f.a.j.a_2.Decode));
   }

   @Test
   public void signsParams() {
      // MD5 of "a=1&b=2"
      assertEquals("{\"a\":\"1\",\"b\":\"2\",\"sign\":\"ed04c91cf6f6ab5a01a31c0295c5da34\"}", this.bridge.getSign("{\"b\":\"2\",\"a\":\"1\"}"));
   }

   @Test
   public void givesSessionToken() {
      // The token expected is the one playGame put in the session.
      assertEquals("token-123", this.bridge.getToken());
   }

   @Test
   public void logoutAndChangeAccountEndTheSession() {
      // Both logout and changeAccount must call the login callback with code 200 and a message,
      // blank the session and close the page.
      this.bridge.logout();
      idle();
      assertEquals("[onLogoutSuccess 200 \u767b\u51fa\u6210\u529f\uff01]", this.calls.toString());
      this.assertSessionEndedAndClosed();
      // Restores the session and callbacks and starts a fresh activity because the first one is
      // finishing; calls is cleared by hand since setUp keeps it.
      this.setUp();
      this.calls.clear();
      this.bridge.changeAccount();
      idle();
      assertEquals("[onLogoutSuccess 200 \u767b\u51fa\u6210\u529f\uff01]", this.calls.toString());
      this.assertSessionEndedAndClosed();
   }

   @Test
   public void closeUiAndCloseWebClosePage() {
      // closeUI and closeWeb must each mark the page closed and finish it; start() gives the
      // second call a page that isn't finishing yet.
      this.bridge.closeUI();
      idle();
      this.assertClosed();
      this.start();
      this.bridge.closeWeb();
      idle();
      this.assertClosed();
   }

   @Test
   public void passesPayEventsToCallback() {
      // Each pay event reaches its own callback method with the JSON unchanged, while payResult
      // takes order_id, status, cp_status and msg out of its JSON.
      this.bridge.callGood("{\"id\":1}");
      this.bridge.huoGood("{\"id\":2}");
      this.bridge.huoPay("{\"id\":3}");
      this.bridge.payNotify("{\"id\":4}");
      this.bridge.payResult("{\"order_id\":\"A1\",\"status\":\"1\",\"cp_status\":\"2\",\"msg\":\"ok\"}");
      idle();
      assertEquals("[callGood {\"id\":1}, huoGood {\"id\":2}, huoPay {\"id\":3}, payNotify {\"id\":4}, payResult [A1] [1] [2] [ok]]", this.calls.toString());
   }

   @Test
   public void findsAndOpensInstalledApp() {
      // Gives the package an activity with a MAIN/LAUNCHER filter, so the package manager can
      // build a launch intent for it.
      ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
      this.packageManager().addActivityIfNotPresent(main);
      IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
      launcher.addCategory(Intent.CATEGORY_LAUNCHER);
      this.packageManager().addIntentFilterForActivity(main, launcher);
      // isInstallApplication answers 1 for an installed package, 0 for an unknown one and -1 for
      // JSON it can't parse, as the later tests show.
      assertEquals(1, this.bridge.isInstallApplication("{\"packageName\":\"com.example.game\"}"));
      this.bridge.openApp("com.example.game");
      Intent intent = this.started();
      assertEquals(main, intent.getComponent());
      // The launch intent must carry the int extra "type" set to 1.
      assertEquals(1, intent.getIntExtra("type", 0));
   }

   @Test
   public void dialsSendsSmsAndOpensBrowser() {
      // Handlers are registered for the very intents the bridge is expected to start, with the
      // same action and data.
      this.resolve(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:10086")));
      this.resolve(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("smsto:10086")));
      this.resolve(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com/")));
      this.bridge.openPhone("{\"mobile\":\"10086\"}");
      // The SMS number travels in an smsto: URI and its text in the "sms_body" extra.
      this.bridge.sendSMS("{\"mobile\":\"10086\",\"content\":\"hi\"}");
      this.bridge.outWeb("{\"url\":\"https://example.com/\"}");
      idle();
      // Robolectric gives the latest started first
      Intent web = this.started();
      assertEquals(Intent.ACTION_VIEW, web.getAction());
      assertEquals("https://example.com/", web.getDataString());
      Intent sms = this.started();
      assertEquals(Intent.ACTION_SENDTO, sms.getAction());
      assertEquals("smsto:10086", sms.getDataString());
      assertEquals("hi", sms.getStringExtra("sms_body"));
      Intent dial = this.started();
      assertEquals(Intent.ACTION_DIAL, dial.getAction());
      assertEquals("tel:10086", dial.getDataString());
   }

   @Test
   public void probesMethods() {
      // isSupportMethod answers "1" or "0" as text; probing closeWeb or huoPay must not run them,
      // so no callback fires and the page stays open.
      assertEquals("1", this.bridge.isSupportMethod("{\"methodName\":\"saveContent\"}"));
      assertEquals("0", this.bridge.isSupportMethod("{\"methodName\":\"noSuchMethod\"}"));
      assertEquals("1", this.bridge.isSupportMethod("{\"methodName\":\"closeWeb\"}"));
      assertEquals("1", this.bridge.isSupportMethod("{\"methodName\":\"huoPay\"}"));
      idle();
      assertEquals("[]", this.calls.toString());
      assertFalse(this.activity.isFinishing());
   }

   @Test
   public void setsOrientationAndStatusBar() {
      // Orientation 1 must give portrait, and status type 0 a fullscreen window.
      this.bridge.setScreenOrientation("{\"orientation\":1}");
      this.bridge.setStatusVisibility("{\"type\":0}");
      idle();
      assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, this.activity.getRequestedOrientation());
      assertTrue((this.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
   }

   @Test
   public void setsTitleBar() {
      // The title text, its colour and type 0 all apply to the activity's title view, and type 0
      // hides it as GONE.
      this.bridge.setTitle("{\"title\":\"Shop\"}");
      this.bridge.setTitleColor("{\"color\":\"#336699\"}");
      this.bridge.setTitleVisibility("{\"type\":0}");
      idle();
      a_2 title = this.activity.getTitleView();
      assertEquals("Shop", title.getText().toString());
      // "#336699" has no alpha, so it parses to the opaque 0xFF336699.
      assertEquals(0xFF336699, ((ColorDrawable)title.getBackground()).getColor());
      assertEquals(View.GONE, title.getVisibility());
      // A colour that can't be parsed must leave the earlier background in place without breaking
      // the call.
      this.bridge.setTitleColor("{\"color\":\"not a colour\"}");
      idle();
      assertEquals(0xFF336699, ((ColorDrawable)title.getBackground()).getColor());
   }

   @Test
   public void logsIdentify() {
      // The only visible effect of setIdentify is a log line containing the id, found by scanning
      // Robolectric's captured logs.
      this.bridge.setIdentify("id-77");
      idle();
      boolean logged = false;
      for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
         logged |= item.msg.contains("id-77");
      }
      assertTrue(logged);
   }

   @Test
   public void showsHint() {
      // The hint text must appear as a toast.
      this.bridge.showHint("{\"hint\":\"Saved\"}");
      idle();
      assertEquals("Saved", ShadowToast.getTextOfLatestToast());
   }

   @Test
   public void badJsonGivesEmptyValues() throws Exception {
      // Text that isn't JSON must give empty content, a sign map holding only "sign", and -1 from
      // the install check.
      assertEquals("", this.bridge.getContent("not json"));
      JSONObject signed = new JSONObject(this.bridge.getSign("not json"));
      assertEquals(1, signed.length());
      // MD5 of the empty text
      assertEquals("d41d8cd98f00b204e9800998ecf8427e", signed.getString("sign"));
      assertEquals(-1, this.bridge.isInstallApplication("not json"));
   }

   @Test
   public void unknownPackageIsNotInstalledAndNotOpened() {
      // An unknown package must answer 0, and openApp must start nothing for it.
      assertEquals(0, this.bridge.isInstallApplication("{\"packageName\":\"com.example.none\"}"));
      this.bridge.openApp("com.example.none");
      assertNull(this.started());
   }

   @Test
   public void payResultPassesEmptyForMissingFields() {
      // Missing fields must arrive as empty strings; a null would print as [null].
      this.bridge.payResult("{}");
      idle();
      assertEquals("[payResult [] [] [] []]", this.calls.toString());
   }

   @Test
   public void logoutWithoutLoginCallbackStillEndsSession() {
      // With no login callback set, logout must still end the session and close the page, and
      // nothing is recorded.
      a.f.a.d.a_2.f.a.f_2 = null;
      this.bridge.logout();
      idle();
      this.assertSessionEndedAndClosed();
   }

   @Test
   public void codecDecodeReversesEncode() {
      // Non-ASCII text longer than the key tests both the key wrap-around and the round trip of
      // multi-byte UTF-8.
      String text = "\u7528\u6237 player1 \u2014 longer than the key";
      String encoded = a.f.a.c.e.a(text, "k3y", a.f.a.j.a_2.Encode);
      assertNotEquals(text, encoded);
      assertEquals(text, a.f.a.c.e.a(encoded, "k3y", a.f.a.j.a_2.Decode));
   }

   @Test
   public void signFollowsValuesNotOrder() throws Exception {
      // The same pairs in either order must give one sign, and a changed value a different one,
      // because the signer sorts keys before hashing.
      String sign = new JSONObject(this.bridge.getSign("{\"a\":\"1\",\"b\":\"2\"}")).getString("sign");
      assertEquals(sign, new JSONObject(this.bridge.getSign("{\"b\":\"2\",\"a\":\"1\"}")).getString("sign"));
      assertNotEquals(sign, new JSONObject(this.bridge.getSign("{\"a\":\"1\",\"b\":\"3\"}")).getString("sign"));
   }
}
