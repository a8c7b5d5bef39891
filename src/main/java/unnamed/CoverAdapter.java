/*
 * Supplies square grid tiles for picking a cover: positions 0 and 1 are camera and gallery pick
 * tiles, and each later position shows a drawable id from the shared EditorState cover list. Tiles
 * are sized so four fit across the screen width, and the pick icon fills half a tile.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrobex.share_lib.ShareLibRes;

public class CoverAdapter extends BaseAdapter {

    Context context;
    int itemSize;

    public CoverAdapter(Context context) {
        this.context = context;
        // Screen width minus 20dp of spacing (5dp × 4), split into four; e.g. 1080px at density 3
        // gives (1080 − 60) / 4 = 255px per side.
        itemSize = (int) (context.getResources().getDisplayMetrics().widthPixels - 5 * context.getResources().getDisplayMetrics().density * 4) / 4;

    }

    @Override
    public int getCount() {
        // Two extra slots for the pick tiles, so an empty cover list still shows both.
        return EditorState.getInstance().coverIds.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so every tile starts from the layout's defaults before the
        // branch below sets visibility.
        View view = LayoutInflater.from(context).inflate(ShareLibRes.LayoutRes.share_select_cover_item, null);
        ImageView preview_view = (ImageView) view.findViewById(ShareLibRes.IdRes.share_cover_preview);
        view.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));

        ImageView pickImageView = (ImageView) view.findViewById(ShareLibRes.IdRes.share_pick_photo);
        pickImageView.setLayoutParams(new LinearLayout.LayoutParams(itemSize / 2, itemSize / 2));

        // Cover indices are shifted by the two pick tiles; position 2 shows coverIds.get(0).
        if (position < 2) {
            preview_view.setImageDrawable(null);
            preview_view.setVisibility(View.GONE);
            pickImageView.setVisibility(View.VISIBLE);
            pickImageView.setImageResource(position == 0 ? ShareLibRes.DrawableRes.share_icon_pick_photo_camera : ShareLibRes.DrawableRes.share_icon_pick_photo_gallery);
        } else {
            pickImageView.setImageDrawable(null);
            pickImageView.setVisibility(View.GONE);
            preview_view.setVisibility(View.VISIBLE);
            preview_view.setImageResource(EditorState.getInstance().coverIds.get(position - 2));
        }


        return view;
    }


}
