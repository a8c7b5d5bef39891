/*
 * Singleton that answers issue questions by asking the PermissionGuideManager singleton, so it
 * holds no issue state of its own.
 */
package steptracker.stepcounter.pedometer.utils;

import android.content.Context;

/**
 * Tells whether this phone has a background-counting issue (a protect-app or auto-start setting)
 * that a permission guide can fix, and whether that guide has been shown in this run.
 */
public class IssueChecker {
    private static IssueChecker instance;
    private final Context context;

    private IssueChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized IssueChecker getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept, as its application context when there is
            // one; later calls get this same object whatever context they pass.
            instance = new IssueChecker(context);
        }
        return instance;
    }

    /** With navigateCheck, a downloaded guidance page counts as a fix too. */
    public boolean hasIssue(Context context, boolean navigateCheck) {
        // Uses the caller's context, not the stored one, both to look up the manager and to run
        // the check.
        return PermissionGuideManager.getInstance(context).checkGuideStatus(context, navigateCheck);
    }

    public boolean isIssueHandled() {
        return PermissionGuideManager.getInstance(context).isGuideShown();
    }
}
