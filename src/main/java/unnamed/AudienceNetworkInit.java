/*
 * Decides once whether the Audience Network SDK gets initialized, caches that answer, and exposes
 * several adapter class names as string constants that other code uses as provider identifiers.
 * The first call to initAudienceNetwork settles initState, and later calls return the cached
 * answer without checking again.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.facebook.ads.AudienceNetworkAds;

public class AudienceNetworkInit {
    
    public static final String primaryAdapterName = FacebookPrimaryAdapter.class.getName();
    public static final String secondaryAdapterName = FacebookSecondaryAdapter.class.getName();
    public static final String tertiaryAdapterName = FacebookTertiaryAdapter.class.getName();
    public static final String quaternaryAdapterName = FacebookQuaternaryAdapter.class.getName();
    public static final String quinaryAdapterName = FacebookRewardedVideoAdapter.class.getName();
    /**
     * Three-valued state: 0 means not yet decided, 1 means this class started the SDK, and -1
     * means it declined; only 0 lets the checks run.
     */
    public static int initState = 0;
    
    public static boolean initAudienceNetwork(Context context) {
        
        if (initState == 0) {
            
            // Only API level 17 and above can proceed; level 16 or lower is marked -1 for good.
            if (Build.VERSION.SDK_INT > 16) {
                
                if (!AudienceNetworkAds.isInitialized(context)) {
                    
                    boolean initialized = false;
                    
                    // The flag turns true at the first listed package found installed, so the
                    // later checks are skipped; if none of the three is installed the state
                    // becomes -1.
                    if (!initialized && PackageUtils.isAppInstalled(context, "com.facebook.katana")) {
                        initialized = true;
                    }
                    
                    if (!initialized && PackageUtils.isAppInstalled(context, "com.facebook.orca")) {
                        initialized = true;
                    }
                    
                    if (!initialized && PackageUtils.isAppInstalled(context, "com.instagram.android")) {
                        initialized = true;
                    }
                    
                    if (!initialized) {
                        
                        initState = -1;
                    } else {
                        
                        initState = 1;
                        AudienceNetworkAds.initialize(context.getApplicationContext());
                    }
                } else {
                    
                    // An SDK already initialized before this call also yields -1, so this method
                    // then reports false.
                    initState = -1;
                }
            } else {
                
                initState = -1;
            }
        }
        return initState == 1;
    }
}
