/*
 * Abstract AlertDialog that keeps public references to its table rows, icon, three step images,
 * title and description; each subclass binds these fields from the inflated layout in initView
 * before using them.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public abstract class GuideDialogBase extends AlertDialog {

    public TableRow rowTop;
    public TableRow rowBottom;

    public ImageView ivIcon;
    public ImageView ivStep1;
    public ImageView ivStep2;
    public ImageView ivStep3;

    public TextView tvTitle;
    public TextView tvDesc;

    protected GuideDialogBase(Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract void initView(View view);
}
