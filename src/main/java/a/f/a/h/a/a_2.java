/*
 * A TextView used as the page's title bar, with setters for its text, its background colour parsed
 * from text such as "#336699", and its visibility.
 */
package a.f.a.h.a;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

// The title bar
public class a_2 extends TextView {
   public a_2(Context context) {
      super(context);
   }

   public void b(String title) {
      this.setText(title);
   }

   public void a(String color) {
      this.setBackgroundColor(Color.parseColor(color));
   }

   public void a(int visibility) {
      this.setVisibility(visibility);
   }
}
