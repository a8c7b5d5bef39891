/*
 * Wraps native methods from the "core" library; enabled() reports whether it loaded. init passes
 * fixed height 165 and weight 66 with the given gender to i, then calls a; deInit calls b.
 */
package steptracker.stepcounter.pedometer;

public class SettingActivity {
   private static boolean Enabled;

   static {
      try {
         System.loadLibrary("core");
         Enabled = true;
      } catch (Throwable e) {
      }

   }

   protected native void i(int height, int weight, int gender);

   protected native void b();

   protected native void a();

   public native float g();

   public native float u(int first, int second);

   public void deInit() {
      this.b();
   }

   public void init(int gender) {
      int height = 165;
      int weight = 66;
      this.i(height, weight, gender);
      this.a();
   }

   public static boolean enabled() {
      return Enabled;
   }
}
