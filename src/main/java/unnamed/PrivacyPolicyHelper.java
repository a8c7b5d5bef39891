/*
 * Opens a MaterialDialog with the policy text, puts the email into that text's format argument,
 * and adds a single confirm button.
 */
package unnamed;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jiu.bjjbstep.R;

/**
 * Shows the privacy policy: the given title in the given colour, the policy text and the contact
 * address.
 */
public class PrivacyPolicyHelper {

    public static void openPrivacyPolicy(Context context, String title, int color, String email) {
        // The dialog is shown right away. Nothing is returned, so callers cannot dismiss it
        // themselves.
        new MaterialDialog.Builder(context)
                .title(title)
                .titleColor(color)
                .content(context.getString(R.string.privacy_policy_content, email))
                .positiveText(R.string.btn_confirm_ok)
                .show();
    }
}
