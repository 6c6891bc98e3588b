package a.f.a;

// The SDK's session state, set by the login
public class a_2 {
   // User name ("uname")
   public static String a = "";
   // Session token
   public static String b = "";
   // Logged in
   public static boolean h;
}
