/*
 * Reports whether the device has a connected Wi-Fi or mobile network by scanning every network the
 * connectivity service lists. Any exception is logged to Analytics and yields false.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

  /**
   * CN : 检测网络是否可用
   * EN : Check if the network is available.
   */
  public static boolean isNetworkAvailable(Context context) {
    try {
      ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivityManager != null) {
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
          for (int i = 0; i < networkInfos.length; i++) {
            // Only Wi-Fi and mobile entries count, and other network types are ignored even when
            // connected. The first connected match returns true at once.
            if (networkInfos[i] != null && (networkInfos[i].getType() == ConnectivityManager.TYPE_WIFI
              || networkInfos[i].getType() == ConnectivityManager.TYPE_MOBILE)) {
              if (networkInfos[i].isConnected()) {
                return true;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Analytics.logException(context, "NetWorkUtils", e, false);
      e.printStackTrace();
    }
    return false;
  }
}
