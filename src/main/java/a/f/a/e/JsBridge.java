/*
 * Exposes methods to JavaScript running in a WebView page, so the page can read device and app
 * details, keep key/value strings in a private preference file, open the dialer, SMS, browser or
 * another app, and pass payment and goods messages to a callback. Calls from JavaScript arrive on
 * a background thread. For that reason, any method that touches the activity, views or the
 * callback posts its work to a handler on the main looper. Three fields set after construction
 * steer behaviour: config gates the login-related methods, callback receives payment events, and
 * host supplies the title view and is told before the activity finishes. Methods that take a
 * String mostly expect JSON object text and read fields with opt getters, so a missing field
 * becomes an empty string or zero.
 */
package a.f.a.e;

import a.f.a.c.e;
import a.f.a.f.j;
import a.f.a.h.a.c;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.xdw.cqsdk.callback.OnLoginSDKCallback;
import com.xdw.cqsdk.model.reqbase.CqBaseInfoMap;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
   public Activity activity;
   /**
    * Bound to the main looper, so runnables posted from the JavaScript bridge thread run on the UI
    * thread, where the activity and its views may be touched.
    */
   public Handler handler = new Handler(Looper.getMainLooper());
   /**
    * The constructor does not set this. While it is null, the login-related methods do nothing,
    * getToken returns empty, and getRoleInfo and setToken throw NullPointerException.
    */
   public b config;
   /**
    * The constructor does not set this either. Payment and goods events that arrive while it is
    * null are dropped.
    */
   public a.f.a.k.b callback;
   /**
    * May be null. The close methods and the orientation, status bar and title methods check it
    * before use.
    */
   public c host;

   public JsBridge(Activity activity, c host) {
      this.activity = activity;
      this.host = host;
   }

   @JavascriptInterface
   public void callGood(final String json) {
      this.handler.post(new Runnable() {
         public void run() {
            // The null check runs inside the runnable. A callback attached after the page calls,
            // but before the runnable runs, still receives the JSON.
            if (JsBridge.this.callback != null) {
               JsBridge.this.callback.c(json);
            }

         }
      });
   }

   @JavascriptInterface
   public void changeAccount() {
      if (this.config != null) {
         // changeAccount and logout do the same work: notify any login callback, reset the login
         // state, then close the page.
         this.handler.post(new Runnable() {
            public void run() {
               a.f.a.d.a_2 loginManager = a.f.a.d.a_2.f.a;
               OnLoginSDKCallback loginCallback = loginManager.f_2;
               // Only a registered login callback is told of the logout, with code 200 and a fixed
               // message, and only then does loginManager.a() run at this point.
               if (loginCallback != null) {
                  loginCallback.onLogoutSuccess(200, "\u767b\u51fa\u6210\u529f\uff01");
                  loginManager.a();
               }

               // The shared flag is cleared and loginManager.a() runs whether or not a callback
               // existed. closeWeb is then called, which finishes the activity.
               a.f.a.a_2.h = false;
               loginManager.a();
               JsBridge.this.closeWeb();
            }
         });
      }

   }

   @JavascriptInterface
   public void cleanContent() {
      try {
         // Every value the page stores lives in one private preferences file named "jsdata".
         // clear() wipes all keys written by saveContent. commit writes synchronously, so a later
         // getContent already sees the empty file.
         SharedPreferences preferences = this.activity.getSharedPreferences("jsdata", Context.MODE_PRIVATE);
         preferences.edit().clear().commit();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   @JavascriptInterface
   public void closeUI() {
      // The host is marked on the calling bridge thread before the finish is queued. By the time
      // the activity finishes, the host has always been told.
      if (this.host != null) {
         this.host.markUiClose();
      }

      this.handler.post(new Runnable() {
         public void run() {
            JsBridge.this.activity.finish();
         }
      });
   }

   @JavascriptInterface
   public void closeWeb() {
      // Same sequence as closeUI: mark the host, then finish the activity on the main thread.
      if (this.host != null) {
         this.host.markUiClose();
      }

      this.handler.post(new Runnable() {
         public void run() {
            JsBridge.this.activity.finish();
         }
      });
   }

   @JavascriptInterface
   public void copyString(String json) {
      try {
         // A missing "content" field copies an empty string. Malformed JSON is caught, and the
         // clipboard is left unchanged.
         String content = (new JSONObject(json)).optString("content");
         ((ClipboardManager)this.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("text", content));
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   @JavascriptInterface
   public String getAgent() {
      // With a config attached the agent is null, without one it is empty
      return this.config != null ? null : "";
   }

   @JavascriptInterface
   public String getAppId() {
      return "";
   }

   @JavascriptInterface
   public String getBaseInfo() {
      // The SDK base info is copied into a TreeMap so its keys are added in sorted order. "client"
      // and "uname" are then added, overwriting any entries with those names. For example,
      // {"b":"2","a":"1"} becomes a, b, client, uname.
      Map baseInfo = CqBaseInfoMap.getInstance().getCqBaseInfoMap();
      TreeMap sorted = new TreeMap();
      sorted.putAll(baseInfo);
      sorted.put("client", "android");
      sorted.put("uname", a.f.a.a_2.a);
      JSONObject result = new JSONObject(sorted);
      return result.toString();
   }

   @JavascriptInterface
   public String getClientId() {
      return "";
   }

   @JavascriptInterface
   public String getClientKey() {
      return "";
   }

   @JavascriptInterface
   public String getContent(String json) {
      String value;
      try {
         // A missing "key" field looks up the empty key. An absent stored value also reads as "",
         // so the page cannot tell an unset key from one saved as an empty string.
         String key = (new JSONObject(json)).optString("key");
         value = this.activity.getSharedPreferences("jsdata", Context.MODE_PRIVATE).getString(key, "");
      } catch (JSONException ex) {
         ex.printStackTrace();
         value = "";
      }

      return value;
   }

   @JavascriptInterface
   public void getDeviceInfo() {
   }

   @JavascriptInterface
   public String getDeviceName() {
      return DeviceUtils.getModel();
   }

   @JavascriptInterface
   public String getEncodeData(String data) {
      JSONObject result = null;
      try {
         // The encoded text is wrapped as {"uinfo": encoded} before it is returned to the page.
         String encoded = e.a(data, a.f.a.f.c.b, a.f.a.j.a_2.Encode);
         result = new JSONObject();
         result.put("uinfo", encoded);
      } catch (JSONException ex) {
         ex.printStackTrace();
      }

      return result.toString();
   }

   @JavascriptInterface
   public String getJsSdkVersion() {
      return "1.0";
   }

   @JavascriptInterface
   public String getMac() {
      return DeviceUtils.getMacAddress();
   }

   @JavascriptInterface
   public String getMobile() {
      String mobile = "";

      try {
         // Any exception, such as a missing phone permission, is caught and leaves the empty
         // default. A null result from getLine1Number is returned unchanged.
         mobile = ((TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return mobile;
   }

   @JavascriptInterface
   public String getNetworkType() {
      // Returns the enum constant's name, so the page receives an uppercase identifier rather than
      // a number.
      return NetworkUtils.getNetworkType().name();
   }

   @JavascriptInterface
   public String getPackname() {
      String packageName = "";

      try {
         packageName = this.activity.getApplication().getPackageName();
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      return packageName;
   }

   @JavascriptInterface
   public String getRoleInfo() {
      // Throws when config is null. Otherwise the result is always empty.
      Objects.requireNonNull(this.config);
      return "";
   }

   @JavascriptInterface
   public String getRsaKey() {
      return "";
   }

   @JavascriptInterface
   public String getScreenOrientation() {
      // Only portrait yields "1". Landscape and an undefined orientation both yield "0".
      return this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "1" : "0";
   }

   @JavascriptInterface
   public String getSign(String json) {
      TreeMap params;
      try {
         JSONObject object = new JSONObject(json);
         Iterator<String> keys = object.keys();
         // A TreeMap orders the page's parameters by key before they reach j.a. For example,
         // {"z":"1","a":"2"} is passed as a=2, z=1.
         params = new TreeMap();
         while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, object.getString(key));
         }
      } catch (JSONException ex) {
         ex.printStackTrace();
         // If the JSON cannot be parsed, j.a still runs, with null parameters.
         params = null;
      }

      Map signed = j.a("", params);
      JSONObject result = new JSONObject(signed);
      return result.toString();
   }

   @JavascriptInterface
   public String getSysName() {
      return "android";
   }

   @JavascriptInterface
   public String getSysVersion() {
      return DeviceUtils.getSDKVersionName();
   }

   @JavascriptInterface
   public String getToken() {
      String token = "";
      // The stored token is exposed only while a config is attached. Otherwise the page gets an
      // empty string.
      if (this.config != null) {
         token = a.f.a.a_2.b;
      }

      return token;
   }

   @JavascriptInterface
   public String getVersionName() {
      return AppUtils.getAppVersionName();
   }

   @JavascriptInterface
   public void huoGood(final String json) {
      this.handler.post(new Runnable() {
         public void run() {
            // As in callGood, the callback is checked when the runnable runs, not when the page
            // calls.
            if (JsBridge.this.callback != null) {
               JsBridge.this.callback.b(json);
            }

         }
      });
   }

   @JavascriptInterface
   public void huoPay(final String json) {
      // Unlike huoGood, the check happens before posting. A callback attached after this call will
      // not receive this event.
      if (this.callback != null) {
         this.handler.post(new Runnable() {
            public void run() {
               JsBridge.this.callback.d(json);
            }
         });
      }

   }

   // Returns 1 if installed, 0 if not, -1 if the package list is unavailable
   @JavascriptInterface
   public int isInstallApplication(String json) {
      try {
         String packageName = (new JSONObject(json)).optString("packageName");
         // An empty or null package list returns -1, so the page can tell "unknown" apart from
         // "not installed" (0).
         List<PackageInfo> installedPackages = this.activity.getPackageManager().getInstalledPackages(0);
         if (installedPackages != null && installedPackages.size() != 0) {
            for (int i = 0; i < installedPackages.size(); ++i) {
               if (installedPackages.get(i).packageName.equals(packageName)) {
                  return 1;
               }
            }

            return 0;
         }

         return -1;
      } catch (Exception ex) {
         ex.printStackTrace();
         return -1;
      }
   }

   // Probes for a method the page can call, looking it up without invoking it
   @JavascriptInterface
   public String isSupportMethod(String json) {
      String supported;
      try {
         String methodName = (new JSONObject(json)).optString("methodName");
         supported = "0";
         // getMethods also lists inherited public methods. The annotation check keeps only those
         // exposed to JavaScript: "getSign" gives "1", while "toString" gives "0". The loop does
         // not stop at the first match.
         for (Method method : this.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(JavascriptInterface.class)) {
               supported = "1";
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         supported = "0";
      }

      return supported;
   }

   @JavascriptInterface
   public void logout() {
      if (this.config != null) {
         this.handler.post(new Runnable() {
            public void run() {
               a.f.a.d.a_2 loginManager = a.f.a.d.a_2.f.a;
               OnLoginSDKCallback loginCallback = loginManager.f_2;
               if (loginCallback != null) {
                  loginCallback.onLogoutSuccess(200, "\u767b\u51fa\u6210\u529f\uff01");
                  loginManager.a();
               }

               a.f.a.a_2.h = false;
               loginManager.a();
               JsBridge.this.closeWeb();
            }
         });
      }

   }

   @JavascriptInterface
   public void openApp(String packageName) {
      // Unlike most methods here, the argument is the raw package name, not JSON. With no launch
      // intent, the call returns silently.
      Intent launchIntent = this.activity.getPackageManager().getLaunchIntentForPackage(packageName);
      if (launchIntent == null) {
         return;
      }

      // The launched app receives an int extra "type" set to 1.
      launchIntent.putExtra("type", 1);
      this.activity.startActivity(launchIntent);
   }

   @JavascriptInterface
   public void openPhone(final String json) {
      this.handler.post(new Runnable() {
         public void run() {
            try {
               String mobile = (new JSONObject(json)).optString("mobile");
               // ACTION_DIAL only opens the dialer with the number filled in; it places no call. A
               // missing "mobile" field opens it with an empty number.
               Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
               // The resolveActivity check skips the start when no app can handle the intent, so
               // startActivity is never reached without a handler.
               if (intent.resolveActivity(JsBridge.this.activity.getPackageManager()) != null) {
                  JsBridge.this.activity.startActivity(intent);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      });
   }

   @JavascriptInterface
   public void openUrlByNewUI(String json) {
   }

   @JavascriptInterface
   public void outWeb(final String json) {
      this.handler.post(new Runnable() {
         public void run() {
            try {
               // A missing "url" field parses as an empty Uri. The resolveActivity check below
               // then decides whether anything opens.
               Uri uri = Uri.parse((new JSONObject(json)).optString("url"));
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               if (intent.resolveActivity(JsBridge.this.activity.getPackageManager()) != null) {
                  JsBridge.this.activity.startActivity(intent);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      });
   }

   @JavascriptInterface
   public void payNotify(final String json) {
      // Like huoPay, the callback is checked before posting, and the one-argument a(json) receives
      // the raw text.
      if (this.callback != null) {
         this.handler.post(new Runnable() {
            public void run() {
               JsBridge.this.callback.a(json);
            }
         });
      }

   }

   @JavascriptInterface
   public void payResult(final String json) {
      this.handler.post(new Runnable() {
         public void run() {
            if (JsBridge.this.callback != null) {
               try {
                  JSONObject object = new JSONObject(json);
                  String msg = "";
                  String orderId;
                  // Each field falls back to "" when absent. The four values always reach the
                  // callback in the order order_id, status, cp_status, msg.
                  if (object.has("order_id")) {
                     orderId = object.getString("order_id");
                  } else {
                     orderId = "";
                  }

                  String status;
                  if (object.has("status")) {
                     status = object.getString("status");
                  } else {
                     status = "";
                  }

                  String cpStatus;
                  if (object.has("cp_status")) {
                     cpStatus = object.getString("cp_status");
                  } else {
                     cpStatus = "";
                  }

                  if (object.has("msg")) {
                     msg = object.getString("msg");
                  }

                  JsBridge.this.callback.a(orderId, status, cpStatus, msg);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
            }

         }
      });
   }

   @JavascriptInterface
   public void resetToken() {
      if (this.config != null) {
         this.handler.post(new Runnable() {
            public void run() {
            }
         });
      }

   }

   @JavascriptInterface
   public void saveContent(String json) {
      try {
         JSONObject object = new JSONObject(json);
         // A missing "key" stores the value under the empty key, and a missing "value" stores "".
         // commit writes synchronously before the method returns.
         String key = object.optString("key");
         String value = object.optString("value");
         SharedPreferences preferences = this.activity.getSharedPreferences("jsdata", Context.MODE_PRIVATE);
         preferences.edit().putString(key, value).commit();
      } catch (JSONException ex) {
         ex.printStackTrace();
      }

   }

   @JavascriptInterface
   public void saveToAlbum() {
      if (this.host != null) {
         this.handler.post(new Runnable() {
            public void run() {
            }
         });
      }

   }

   @JavascriptInterface
   public void selectAccountLogin(String account, String password) {
      if (this.config != null) {
         this.handler.post(new Runnable() {
            public void run() {
            }
         });
      }

   }

   @JavascriptInterface
   public void sendSMS(final String json) {
      this.handler.post(new Runnable() {
         public void run() {
            try {
               JSONObject object = new JSONObject(json);
               String mobile = object.optString("mobile");
               String content = object.optString("content");
               Uri uri = Uri.parse("smsto:" + mobile);
               Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
               intent.putExtra("sms_body", content);
               if (intent.resolveActivity(JsBridge.this.activity.getPackageManager()) != null) {
                  JsBridge.this.activity.startActivity(intent);
               }
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      });
   }

   @JavascriptInterface
   public void setIdentify(final String identify) {
      // The identify string is always logged at error level on the bridge thread. The debug log on
      // the main thread happens only with a config attached.
      LogUtils.e("Identify", identify);
      if (this.config != null) {
         this.handler.post(new Runnable() {
            public void run() {
               LogUtils.d("identify_str", identify);
            }
         });
      }

   }

   @JavascriptInterface
   public void setScreenOrientation(final String json) {
      if (this.host != null) {
         this.handler.post(new Runnable() {
            public void run() {
               try {
                  // Only 1 selects portrait. 0, any other number or a missing field all select
                  // landscape.
                  int orientation = (new JSONObject(json)).optInt("orientation");
                  int requested;
                  if (orientation == 1) {
                     requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                  } else {
                     requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                  }

                  JsBridge.this.activity.setRequestedOrientation(requested);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }
         });
      }

   }

   @JavascriptInterface
   public void setStatusVisibility(final String json) {
      if (this.host != null) {
         this.handler.post(new Runnable() {
            public void run() {
               try {
                  int type = (new JSONObject(json)).optInt("type");
                  // Only type 1 shows the status bar. Any other value, including a missing field,
                  // hides it.
                  boolean visible = type == 1;
                  BarUtils.setStatusBarVisibility(JsBridge.this.activity, visible);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }
         });
      }

   }

   @JavascriptInterface
   public void setTitle(final String json) {
      if (this.host != null) {
         this.handler.post(new Runnable() {
            public void run() {
               try {
                  String title = (new JSONObject(json)).optString("title");
                  // The host may have no title view; in that case the title is silently ignored.
                  a.f.a.h.a.a_2 titleView = JsBridge.this.host.getTitleView();
                  if (titleView != null) {
                     titleView.b(title);
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }
         });
      }

   }

   @JavascriptInterface
   public void setTitleColor(final String json) {
      if (this.host != null) {
         this.handler.post(new Runnable() {
            public void run() {
               try {
                  // The color text is passed on unchanged. Parsing or rejecting it is left to the
                  // title view.
                  String color = (new JSONObject(json)).optString("color");
                  a.f.a.h.a.a_2 titleView = JsBridge.this.host.getTitleView();
                  if (titleView != null) {
                     titleView.a(color);
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }
         });
      }

   }

   @JavascriptInterface
   public void setTitleVisibility(final String json) {
      if (this.host != null) {
         this.handler.post(new Runnable() {
            public void run() {
               try {
                  int type = (new JSONObject(json)).optInt("type");
                  a.f.a.h.a.a_2 titleView = JsBridge.this.host.getTitleView();
                  if (titleView != null) {
                     int visibility;
                     // Type 1 shows the title. Anything else uses GONE, which removes the title
                     // from layout rather than just hiding it.
                     if (type == 1) {
                        visibility = View.VISIBLE;
                     } else {
                        visibility = View.GONE;
                     }

                     titleView.a(visibility);
                  }
               } catch (Exception ex) {
                  ex.printStackTrace();
               }

            }
         });
      }

   }

   @JavascriptInterface
   public void setToken(String token) {
      // The token argument is never read. The call only throws when config is null.
      Objects.requireNonNull(this.config);
   }

   @JavascriptInterface
   public void showHint(final String json) {
      this.handler.post(new Runnable() {
         public void run() {
            try {
               String hint = (new JSONObject(json)).optString("hint");
               // A missing "hint" field shows an empty short toast. The toast is built on the main
               // thread via the handler.
               Toast.makeText(JsBridge.this.activity, hint, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      });
   }

   @JavascriptInterface
   public void showLogin(String json) {
      if (this.config != null) {
         this.handler.post(new Runnable() {
            public void run() {
            }
         });
      }

   }

   @JavascriptInterface
   public void switchFloat(int state) {
      this.handler.post(new Runnable() {
         public void run() {
         }
      });
   }
}
