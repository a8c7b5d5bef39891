/*
 * Builds a settings-style list from DialogOptions. Each item's getStyle() value is both the
 * RecyclerView view type and the key that picks the row's layout and binding. onCreateViewHolder
 * inflates the layout chosen for that style and hands it to the subclass's newViewHolder.
 * onBindViewHolder fills the common height and background, then the fields for known styles, and
 * passes any other style to bindItemDetails. PrefViewHolder attaches listeners according to its
 * style and forwards user events to the shared ItemClickListener as adapter, position and a
 * payload that depends on the style.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.util.List;

import steptracker.stepcounter.pedometer.utils.DensityUtils;

/**
 * Subclasses create the holder in newViewHolder, may add layouts through resolveLayoutId, and must
 * bind styles not handled here in bindItemDetails.
 */
public abstract class PrefAdapter<VH extends PrefAdapter.PrefViewHolder> extends
		RecyclerView.Adapter {
	List<DialogOptions> items;
	ItemClickListener listener;

	/**
	 * context is not stored. The list is kept by reference and must not be null, since
	 * getItemCount reads its size directly.
	 */
	public PrefAdapter(Context context, List<DialogOptions> dialogs) {
		items = dialogs;
	}

	/**
	 * p is 100dp in pixels. When limitedWidth is set and the text is wider than p, the view wraps
	 * its content (-2 is WRAP_CONTENT); otherwise the width is fixed at p. For a p of 300px, a
	 * 420px text wraps when the flag is set and is held at 300px when it is not.
	 */
	private void setTextWidth(TextView v, CharSequence text,
			boolean limitedWidth) {
		float textWidth = v.getPaint().measureText(String.valueOf(text));
		int p = DensityUtils.dpToPx(100f, v.getContext());
		if (limitedWidth && textWidth > p) {
			v.getLayoutParams().width = -2;
		} else {
			v.getLayoutParams().width = p;
		}
	}

	/**
	 * Sizes the view to its widest entry, with an 80dp floor, so it does not change width when
	 * another entry is shown. For a 240px floor, widths 180.5 and 260.8 give 260 after the int
	 * cast; if every width is below 240, the result is 240. list must not be null.
	 */
	private void setLongestTextWidth(TextView v, String[] list) {
		float textWidth = 0;
		TextPaint paint = v.getPaint();
		for (String text : list) {
			float w = paint.measureText(text);
			if (w > textWidth) {
				textWidth = w;
			}
		}
		int minWidth = DensityUtils.dpToPx(80f, v.getContext());
		if (textWidth > minWidth) {
			v.getLayoutParams().width = (int) textWidth;
		} else {
			v.getLayoutParams().width = minWidth;
		}
	}

	/**
	 * Hook for styles without a case in inflateViewHolder; by default all such styles get
	 * item_pref_item.
	 */
	public int resolveLayoutId(int style, int defValue) {
		return defValue;
	}


	/**
	 * bindItem and the holder's listener setup both switch on vh.viewType, so the style passed
	 * here decides how the row behaves.
	 */
	public abstract VH newViewHolder(View view, int style);

	/**
	 * 根据样式创建视图Holder
	 */
	public VH inflateViewHolder(ViewGroup parent, int style) {
		// Styles 6 and 10 share the drop-down layout but are bound differently. The style travels
		// on to newViewHolder.
		int layoutId;
		switch (style) {
		case 2:
			layoutId = R.layout.item_pref_switch;
			break;
		case 5:
			layoutId = R.layout.item_pref_category_title;
			break;
		case 6:
		case 10:
			layoutId = R.layout.item_pref_drop_down;
			break;
		case 7:
			layoutId = R.layout.item_pref_divider;
			break;
		case 8:
			layoutId = R.layout.item_pref_padding;
			break;
		case 11:
			layoutId = R.layout.item_pref_instruction;
			break;
		case 12:
			layoutId = R.layout.item_version;
			break;
		case 14:
			layoutId = R.layout.item_pref_drive_sync;
			break;
		case 19:
			layoutId = R.layout.item_pref_divider2;
			break;
		case 20:
			layoutId = R.layout.common_training_top;
			break;
		case 21:
			layoutId = R.layout.item_setting_volume;
			break;
		case 22:
			layoutId = R.layout.item_setting_music;
			break;
		default:
			layoutId = resolveLayoutId(style, R.layout.item_pref_item);
			break;
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId,
				parent, false);
		return newViewHolder(view, style);
	}

	public void setListener(ItemClickListener l) {
		listener = l;
	}

	/**
	 * 重置VH
	 */

	public void bindItem(VH vh, final int position) {
		final Context context = vh.itemView.getContext();
		final DialogOptions dialog = items.get(position);

		// getRadius is used as a minimum height in dp. A zero leaves the view's current minimum
		// untouched, which on a recycled view is the value from its earlier item.
		int itemHeight = dialog.getRadius();
		if (itemHeight != 0) {
			// 为该Item项设定指定高度
			vh.itemView.setMinimumHeight(DensityUtils.dpToPx(itemHeight, vh.itemView.getContext()));
		}

		// 设置背景颜色
		Integer background = dialog.getDuration();
		// getDuration is the background color: null clears it to transparent, zero keeps whatever
		// background the view has, and any other value is applied.
		if (background == null) {
			vh.itemView.setBackgroundColor(0); // 透明
		} else if (background != 0) {
			vh.itemView.setBackgroundColor(dialog.getDuration());
		}

		// vh.viewType equals this item's getStyle(), because the style was the view type when the
		// holder was created.
		switch (vh.viewType) {
		case 2:
			vh.title.setText(dialog.getTitle()); // 名称
			// The switch shows isDimmed(). The track tint from getTint() is applied only while
			// isBusy() is true.
			vh.switchButton.setChecked(dialog.isDimmed());
			if(dialog.isBusy())
				vh.switchButton.setTrackTintList(dialog.getTint());
			// getMinWidth is the left icon resource. Zero hides the icon; otherwise getScale sets
			// its alpha. Styles 0, 6, 10, 11 and 14 repeat this rule.
			int iconId = dialog.getMinWidth(); // 样式2左侧图标
			if (iconId != 0) {
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setAlpha(dialog.getScale());
				vh.icon.setImageResource(iconId); // 左侧图标
			} else {
				vh.icon.setVisibility(View.GONE);
			}
			// Layouts without tv_description leave description null, hence the check. A non-null
			// footer is shown, and binding ends at once.
			if (vh.description != null) {
				CharSequence tip = dialog.getFooter();
				if (tip != null) {
					vh.description.setText(tip);
					vh.description.setVisibility(View.VISIBLE);
					return;
				}
				vh.description.setVisibility(View.GONE);
			}
			break;
		case 5:
			vh.title.setText(dialog.getTitle()); // 名称
			break;
		case 6:
			vh.title.setText(dialog.getTitle()); // 名称
			// An empty or null message hides both the value and the drop-down arrow; the width
			// rule runs either way.
			CharSequence message = dialog.getMessage();
			if (TextUtils.isEmpty(message)) {
				vh.value.setVisibility(View.GONE);
				vh.dropDown.setVisibility(View.GONE);
			} else {
				vh.value.setText(message); // 标签值
				vh.value.setVisibility(View.VISIBLE);
				vh.dropDown.setVisibility(View.VISIBLE);
			}
			setTextWidth(vh.value, message, dialog.isAutoWidth());
			iconId = dialog.getMinWidth();
			if (iconId != 0) {
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setAlpha(dialog.getScale());
				vh.icon.setImageResource(iconId); // 左侧图标
			} else {
				vh.icon.setVisibility(View.GONE);
			}
			if (vh.description != null) {
				CharSequence tip = dialog.getFooter();
				if (tip != null) {
					vh.description.setText(tip);
					vh.description.setVisibility(View.VISIBLE);
					return;
				}
				vh.description.setVisibility(View.GONE);
			}
			break;
		case 0: // 一般模式
			// A row whose getGravity equals SettingItem.REMOVE_AD's ordinal calls
			// UvNotifier.markOnce with the remove-ad show labels each time it binds.
			if (dialog.getGravity() == SettingItem.REMOVE_AD.ordinal()) {
				UvNotifier.markOnce(context, IapTrackingLabel.IAP_RemoveAdPay,
						IapAction.IAP_RemoveAdPay_Show);
			}
			vh.title.setText(dialog.getTitle()); // 名称
			iconId = dialog.getMinWidth();
			if (iconId != 0) {
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setAlpha(dialog.getScale());
				vh.icon.setImageResource(iconId); // 左侧图标
			} else {
				vh.icon.setVisibility(View.GONE);
			}
			// getMinLines is the marker image and getMaxLines the right-side action icon; a zero
			// hides each one.
			int markerId = dialog.getMinLines();
			if (markerId != 0) {
				vh.marker.setImageResource(markerId); // Marker图标
				vh.marker.setVisibility(View.VISIBLE);
			} else {
				vh.marker.setVisibility(View.GONE);
			}
			iconId = dialog.getMaxLines();
			if (iconId != 0) {
				vh.actionIcon.setImageResource(iconId); // 右侧图标
				vh.actionIcon.setVisibility(View.VISIBLE);
			} else {
				vh.actionIcon.setVisibility(View.GONE);
			}
			break;
		case 14:
			markerId = dialog.getMinLines();
			iconId = dialog.getMinWidth();
			if (iconId != 0) {
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setAlpha(dialog.getScale());
				vh.icon.setImageResource(iconId); // 左侧图标
			} else {
				vh.icon.setVisibility(View.GONE);
			}
			// With a marker the title is limited to one line; without one it may take three.
			if (markerId != 0) {
				vh.marker.setImageResource(markerId); // Marker图标
				vh.marker.setVisibility(View.VISIBLE);
				vh.title.setMaxLines(1);
			} else {
				vh.marker.setVisibility(View.GONE);
				vh.title.setMaxLines(3);
			}

            vh.title.setText(dialog.getTitle());

			vh.title.requestLayout();
			CharSequence tip = dialog.getFooter();
			if (!TextUtils.isEmpty(tip)) {
				vh.description.setText(tip); // 提示
				vh.description.setVisibility(View.VISIBLE);
			} else {
				vh.description.setVisibility(View.GONE);
			}

			// 右侧图标动画
			Animation anim = dialog.getEnterAnimation();
			if (anim != null) {
				vh.actionIcon.setAnimation(anim);
				vh.actionIcon.invalidate();
			} else {
				vh.actionIcon.clearAnimation();
			}

			break;
		case 11:
			vh.title.setText(dialog.getTitle()); // 名称
			vh.value.setText(dialog.getMessage()); // 标签值
			iconId = dialog.getMinWidth(); // 样式11左侧图标
			// getDimAmount is the title text size; zero keeps the size from the layout.
			float fontSize = dialog.getDimAmount();
			if (iconId != 0) {
				vh.icon.setImageResource(iconId); // 左侧图标
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setAlpha(dialog.getScale());
				vh.holder.setVisibility(View.VISIBLE);
			} else {
				vh.icon.setVisibility(View.GONE);
				vh.holder.setVisibility(View.GONE);
			}

			if (fontSize != 0) {
				vh.title.setTextSize(fontSize);
			}
			// getSubtitle fills the action text; null hides it.
			tip = dialog.getSubtitle();
			if (tip == null) {
				vh.action.setVisibility(View.GONE);
			} else {
				vh.action.setText(tip);
				vh.action.setVisibility(View.VISIBLE);
			}
			// isChecked selects the expanded state: the fold image comes from getOffsetX and the
			// content is shown. Otherwise the image comes from getOffsetY and the content is
			// hidden.
			if (dialog.isChecked()) {
				vh.fold.setImageResource(dialog.getOffsetX());
				vh.content.setVisibility(View.VISIBLE);
			} else {
				vh.fold.setImageResource(dialog.getOffsetY());
				vh.content.setVisibility(View.GONE);
			}
			break;
		// Version, divider and padding rows return early; dividers and padding have nothing to
		// bind.
		case 12: // 版本信息
			TextView version = vh.title;
			CharSequence version2 = dialog.getTitle();
			version.setText(version2);

			return;
		case 7:
		case 8:
		case 19:
			return;
		case 10: // 列表选择
			vh.title.setText(dialog.getTitle());
			// A null or empty message falls back to getSelectedItem() as the shown value.
			if (dialog.getMessage() == null
					|| dialog.getMessage().equals("")) {
				vh.value.setText(dialog.getSelectedItem());
			} else {
				vh.value.setText(dialog.getMessage());
			}
			iconId = dialog.getMinWidth();
			if (iconId != 0) {
				vh.icon.setVisibility(View.VISIBLE);
				vh.icon.setAlpha(dialog.getScale());
				vh.icon.setImageResource(iconId); // 左侧图标
			} else {
				vh.icon.setVisibility(View.GONE);
			}

			// The width follows the longest of all options from getItems(), not just the one
			// shown.
			setLongestTextWidth(vh.value, (dialog.getItems()));

			if (vh.description != null) {
				tip = dialog.getFooter();
				if (tip != null) {
					vh.description.setText(tip);
					vh.description.setVisibility(View.VISIBLE);
					return;
				}
				vh.description.setVisibility(View.GONE);
			}
			break;
        case 21:
            // Sets the bar's position without reporting it; only onStopTrackingTouch reports this
            // bar.
            vh.volume.setProgress(dialog.getElevation());
            break;
        case 22:{
            vh.image.setImageDrawable(dialog.getIcon());
            break;
        }

        case 20: {
            vh.trainingType.setOnCheckedChangeListener(null);
            // The listener is removed around check() so that binding does not report a selection
            // to the ItemClickListener. getBackgroundColor holds the id of the RadioButton to
            // check.
            vh.trainingType.check(dialog.getBackgroundColor());
            vh.trainingType.setOnCheckedChangeListener(vh);
            vh.description.setText(dialog.getFooter());
            break;
        }
		default:
			// Styles without a case above are bound entirely by the subclass.
			bindItemDetails(vh, dialog, position);
		}
	}

	public abstract void bindItemDetails(VH vh, DialogOptions dialog,
			int position);

	@Override
	public int getItemCount() {
		// The list must not be null.
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The style doubles as the view type, so RecyclerView reuses holders only between items of
		// the same style.
		return items.get(position).getStyle();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The cast holds because every holder comes from newViewHolder.
		bindItem((VH) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	/**
	 * Looks up every known child id. Ids missing from the inflated layout leave null fields, so
	 * each style may use only the views its own layout has.
	 */
	public class PrefViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
			AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
		final int viewType;
		final TextView title;
		final TextView distance;
		final TextView calorie;
		final TextView distanceLabel;
		final TextView value;
		final View holder;
		final TextView action;
		final LinearLayout content;
		final ImageView actionIcon;
		final ImageView marker;
		final ImageView fold;
		final SwitchCompat switchButton;
		final TextView description;
		final ImageView icon;
        final ImageView dropDown;
		final RadioGroup trainingType;
        final SeekBar volume;
        final ImageView image;

		public PrefViewHolder(View v, int viewType) {
			super(v);
			this.viewType = viewType;
			title = (TextView)v.findViewById(R.id.tv_title);
			value = (TextView)v.findViewById(R.id.tv_value);
			holder = v.findViewById(R.id.v_holder);
			action = (TextView)v.findViewById(R.id.tv_action);
			content = (LinearLayout)v.findViewById(R.id.ll_content);
			actionIcon = (ImageView)v.findViewById(R.id.iv_action);
			marker = (ImageView)v.findViewById(R.id.iv_marker);
			switchButton = (SwitchCompat)v.findViewById(R.id.sc_button);
            // The switch ignores direct taps. The row tap handles it, and onClick reports the
            // switch's current checked state.
            if (switchButton != null)
                switchButton.setClickable(false);

			description = (TextView)v.findViewById(R.id.tv_description);
			icon =  (ImageView)v.findViewById(R.id.iv_icon);
			fold = (ImageView)v.findViewById(R.id.iv_fold);
			distance = (TextView)v.findViewById(R.id.data_distance);
			calorie = (TextView)v.findViewById(R.id.data_calorie);
			distanceLabel = (TextView)v.findViewById(R.id.tv_label_distance);
            trainingType = (RadioGroup)v.findViewById(R.id.rg_training_type);
            volume = (SeekBar)v.findViewById(R.id.sb_volume);
            image = (ImageView)v.findViewById(R.id.iv_img);
            dropDown = (ImageView)v.findViewById(R.id.iv_drop_down);

            // Style 11 has no break: it registers the content view, then falls into the row-tap
            // group. Styles without a case get no listeners here.
            switch (viewType){
                case 11:
                    content.setOnClickListener(this);
                case 0:
                case 2:
                case 5:
                case 6:
                case 10:
                case 12:
                case 22:
                    itemView.setOnClickListener(this);
                    break;
                case 20:
                    trainingType.setOnCheckedChangeListener(this);
                    break;
                case 21:
                    volume.setOnSeekBarChangeListener(this);
                    break;
                case 14:
                    itemView.setOnClickListener(this);
                    content.setOnClickListener(this);
                    actionIcon.setOnClickListener(this);
                    break;
			}

		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The payload is the id of the checked RadioButton.
			if (listener != null)
				listener.onItemClick(PrefAdapter.this, getAdapterPosition(), checkedId);
		}

		@Override
		public void onClick(View v) {
			if (listener == null)
				return;
			// The payload depends on the style. A plain row tap sends null. Style 14 sends the
			// tapped content or action icon, style 11 sends content, 22 the image, 2 the switch's
			// checked Boolean, and 10 the value view. Other styles report nothing.
			switch (getItemViewType()) {
			case 14:
				if (v == itemView) {
					listener.onItemClick(PrefAdapter.this,
							getAdapterPosition(), null);
				} else {
					listener.onItemClick(PrefAdapter.this,
							getAdapterPosition(), v);
				}
				break;
			case 11:
				if (v == itemView) {
					listener.onItemClick(PrefAdapter.this,
							getAdapterPosition(), null);
				} else {
					listener.onItemClick(PrefAdapter.this,
							getAdapterPosition(), content);
				}
				break;
			case 22:
				listener.onItemClick(PrefAdapter.this,
						getAdapterPosition(), image);
				break;
			case 2:
				listener.onItemClick(PrefAdapter.this,
						getAdapterPosition(), switchButton.isChecked());
				break;
            case 10:
                    listener.onItemClick(PrefAdapter.this,
                            getAdapterPosition(), value);
                break;
            case 0:
            case 5:
            case 6:
            case 12:
                listener.onItemClick(PrefAdapter.this,
                        getAdapterPosition(), null);
                break;
			}
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Sends the selected entry's position as the payload; onNothingSelected sends null.
			if (listener != null)
				listener.onItemClick(PrefAdapter.this,
						getAdapterPosition(), position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

			if (listener != null)
                listener.onItemClick(PrefAdapter.this,
                        getAdapterPosition(), null);
		}

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the end of a drag is reported, with the bar's final progress; changes along the
            // way are ignored.
            if (listener != null)
                listener.onItemClick(PrefAdapter.this,
                        getAdapterPosition(), seekBar.getProgress());
        }
    }

}
