/*
 * Reports whether any network the ConnectivityManager knows of is currently connected. Devices
 * below API 21 use the older NetworkInfo array. Newer ones look up NetworkInfo for each Network.
 * Both paths stop at the first connected entry.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {
    public static boolean isNetworkConnected(Context context) {
        // Stays false unless a connected network is found. A missing service, a null array, an
        // empty array or a caught exception all give false.
        boolean isConnected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // getAllNetworks() is only available from API 21 on
                if (Build.VERSION.SDK_INT < 21) {
                    NetworkInfo[] info = cm.getAllNetworkInfo();
                    if (info == null) {
                        return false;
                    }
                    for (int i = 0; i < info.length; i++) {
                        // Null entries are skipped rather than ending the scan.
                        if (info[i] != null && info[i].isConnected()) {
                            isConnected = true;
                            break;
                        }
                    }
                } else {
                    Network[] networks = cm.getAllNetworks();
                    if (networks == null) {
                        return false;
                    }
                    for (int i = 0; i < networks.length; i++) {
                        // getNetworkInfo can return null for a network, so that case is checked
                        // before isConnected.
                        NetworkInfo networkInfo = cm.getNetworkInfo(networks[i]);
                        if (networkInfo != null && networkInfo.isConnected()) {
                            isConnected = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a lookup that throws, is printed and swallowed. The method then
            // returns false, since the flag is only set just before the loop breaks.
            e.printStackTrace();
        }
        return isConnected;
    }
}
