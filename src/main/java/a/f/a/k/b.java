package a.f.a.k;

// The pay page's callback, handed in by the SDK's caller
public interface b {
   // payNotify
   void a(String json);

   // payResult
   void a(String orderId, String status, String cpStatus, String msg);

   // huoGood
   void b(String json);

   // callGood
   void c(String json);

   // huoPay
   void d(String json);
}
