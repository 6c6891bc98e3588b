package a.f.a.f;

// Keys
public class c {
   // Key of the encoded user info
   public static String b = "uinfo#jsbridge";
}
