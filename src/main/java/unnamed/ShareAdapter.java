/*
 * Builds a fixed list of seven share targets and binds each to a RecyclerView row showing icon and
 * title, with a width computed from the screen. Each row's view id is set to its list position, so
 * a click reports that position to the registered ItemClickListener, and share takes the same
 * index to look the item up and dispatch on its type to ShareHelper. setEnabled stores one flag
 * for all rows and rebinds them so it takes effect.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrobex.share_lib.ShareLibRes;

import java.util.ArrayList;

public class ShareAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<ShareItem> items;
    private int itemWidth;
    private Context context;
    ItemClickListener clickListener;
    private boolean enabled = true;

    public ShareAdapter(Context context) {
        this.context = context;
        // Base row width is 80dp in pixels, e.g. 240px at density 3.
        itemWidth = (int) (context.getResources().getDisplayMetrics().density * 80);
        items = buildShareItems(context);
    }

    public int calcItemWidth(Context context, int originWidth, int itemCount) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // screenWidth / originWidth is integer division before the 0.5 is added, so 1080 / 240 = 4
        // gives a coefficient of 4.5.
        float coefficient = (float) (screenWidth / originWidth + 0.5);
        // Keeps the base width when every item fits; otherwise divides the screen into coefficient
        // slots, e.g. 7 items with coefficient 4.5 gives 1080 / 4.5 = 240px.
        if (itemCount < coefficient) return originWidth;
        return (int) (screenWidth / coefficient);
    }

    public ShareViewHolder createShareViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ShareViewHolder(LayoutInflater.from(context).inflate(ShareLibRes.LayoutRes.share_type_item, parent, false));
    }

    public ArrayList<ShareItem> buildShareItems(Context context) {
        ArrayList<ShareItem> items = new ArrayList<>();
        Resources res = context.getResources();
        // The first argument is the type that share switches on and getItemId returns; the last is
        // the target app package, with "other" and an empty string on the two entries not routed
        // by package.
        items.add(new ShareItem(1, ShareLibRes.DrawableRes.icon_share, res.getString(ShareLibRes.StringRes.share_lib_share_other), "other"));
        items.add(new ShareItem(2, ShareLibRes.DrawableRes.icon_instagram, res.getString(ShareLibRes.StringRes.share_lib_share_instagram), "com.instagram.android"));
        items.add(new ShareItem(3, ShareLibRes.DrawableRes.icon_whatsapp, res.getString(ShareLibRes.StringRes.share_lib_share_whatsapp), "com.whatsapp"));
        items.add(new ShareItem(4, ShareLibRes.DrawableRes.icon_facebook, res.getString(ShareLibRes.StringRes.share_lib_share_facebook), "com.facebook.katana"));
        items.add(new ShareItem(5, ShareLibRes.DrawableRes.icon_messanger, res.getString(ShareLibRes.StringRes.share_lib_share_messenger), "com.facebook.orca"));
        items.add(new ShareItem(6, ShareLibRes.DrawableRes.icon_twitter, res.getString(ShareLibRes.StringRes.share_lib_share_twitter), "com.twitter.android"));
        items.add(new ShareItem(7, ShareLibRes.DrawableRes.icon_email, res.getString(ShareLibRes.StringRes.share_lib_share_email), ""));
        return items;
    }

    public void share(Activity activity, int id, String path) {
        // id is a list index, matching the view id set in bindItem, not the item's type; index 0
        // holds type 1.
        ShareItem item = items.get(id);
        // type 1 is the generic share entry, type 7 is e-mail, the rest target an app package
        switch (item.getType()) {
            case 1:
                ShareHelper.shareImage(activity, path);
                break;
            case 7:
                ShareHelper.shareByEmail(activity, path);
                break;
            default:
                // All other types go to the app named by the item's package.
                ShareHelper.shareImageWithFallback(activity, item.getPackageName(), path);
                break;
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindItem(ShareViewHolder holder, int position) {
        ShareItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.label.setText(item.getTitle());
        holder.itemView.setEnabled(enabled);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The width is recomputed on every bind from the current item count.
        params.width = calcItemWidth(context, itemWidth, getItemCount());
        holder.itemView.setLayoutParams(params);
        // The view id carries the position that onClick reports to the listener.
        holder.itemView.setId(position);
        holder.itemView.setOnClickListener(this);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the item's type (1–7) rather than its position.
        return items == null ? -1 : items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((ShareViewHolder) viewHolder, position);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no listener has been set.
        if (clickListener != null) clickListener.onClick(v.getId());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createShareViewHolder(parent, viewType);
    }

    public interface ItemClickListener {
        void onClick(int id);
    }

    public class ShareViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView icon;
        private TextView label;

        public ShareViewHolder(View v) {
            super(v);
            icon = (AppCompatImageView) v.findViewById(ShareLibRes.IdRes.share_image);
            label = (TextView) v.findViewById(ShareLibRes.IdRes.share_text);
        }
    }
}
