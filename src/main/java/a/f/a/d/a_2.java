/*
 * Keeps the game's login callback on one shared instance and ends a session by blanking the user
 * name and token.
 */
package a.f.a.d;

import com.xdw.cqsdk.callback.OnLoginSDKCallback;

// The login manager
public class a_2 {
   // The game's login callback, handed in by the SDK's caller
   public OnLoginSDKCallback f_2;

   // Ends the session
   public void a() {
      a.f.a.a_2.a = "";
      a.f.a.a_2.b = "";
   }

   public static class f {
      public static final a_2 a = new a_2();
   }
}
