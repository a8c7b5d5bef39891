/*
 * An AlertDialog subclass that holds a builder whose dialogs all use the library's own alert
 * dialog theme.
 */
package unnamed;

import android.content.Context;

public class RateDialog extends android.support.v7.app.AlertDialog
{
    protected RateDialog()
    {
        super(null);
    }

    public static class RateDialogBuilder
            extends android.support.v7.app.AlertDialog.Builder
    {
        public RateDialogBuilder(Context context)
        {
            super(context, RateResources.style.lib_v7_alert_dialog_theme);
        }

    }

}
