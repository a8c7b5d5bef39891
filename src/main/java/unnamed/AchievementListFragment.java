/*
 * Shows the levels of one achievement, picked by the "type" argument, as a three-column grid and
 * lets the user share the grid as an image. loadItems refills the single list that both the
 * adapter and SpanLookup read, and it runs on creation, on a matching local broadcast and around
 * each share. The share menu opens SharePopupDialog with the handler. Per-target messages then
 * either build a separate share view, or switch the list into share mode and, after a short delay,
 * measure the whole grid and hand it to ScreenShotHelper. When the 8192 message brings back the
 * image path, the image goes to the chosen target and finishLoading restores the normal list.
 */
package unnamed;

import android.content.Context;

import com.jiu.bjjbstep.R;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaldadex.stepcounter.achievement.activity.GetAchievementActivity;
import com.zaldadex.stepcounter.common.helper.ActBroadCastReceiver;
import com.zaldadex.stepcounter.common.helper.ScreenShotHelper;
import com.zaldadex.stepcounter.common.helper.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public class AchievementListFragment extends AchievementFragment2 implements ActBroadCastReceiver.ActionListener,
        WeakHandler.MessageCallback,
        ItemClickListener {


    /**
     * Message what codes handled in handleMessage2. prepareShare posts MSG_CREATE_SNAPSHOT with
     * the share code in arg1, and the four per-target codes choose how the share image is built.
     */
    public static final int MSG_CREATE_SNAPSHOT = 256;
    public static final int MSG_CREATE_SNAPSHOT_FACEBOOK = 1280;
    public static final int MSG_CREATE_SNAPSHOT_INSTAGRAM = 1281;
    public static final int MSG_CREATE_SNAPSHOT_TWITTER = 1282;
    public static final int MSG_CREATE_SNAPSHOT_OTHER = 1283;
    /**
     * Created in onCreateView and passed to the share dialog and to ScreenShotHelper; prepareShare
     * posts through it and expects its message back in handleMessage2.
     */
    WeakHandler<AchievementListFragment> handler;

    /**
     * Achievement index read from the arguments. 0 to 4 select an entry of Achievement.getAll; any
     * other value leaves the list unset.
     */
    int type = 0;

    RecyclerView recyclerView;
    AchievementGridAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * The one list instance shared with the adapter and SpanLookup, so loadItems must refill it in
     * place rather than replace it.
     */
    List<AchievementItem> items;

    Achievement achievement;

    /**
     * True from prepareShare until finishLoading, while the list is in share mode; it stops the
     * share menu from opening another dialog.
     */
    private boolean loading;

    ActBroadCastReceiver<AchievementListFragment> receiver;
    /**
     * Broadcast action this fragment listens for. It stays empty until onCreateView sets it, so
     * onAction matches nothing before then.
     */
    String action = "";

    /**
     * Holds the most recent screenshot helper so that a permission result with request code 4096
     * can reach it.
     */
    ScreenShotHelper shareHelper;

    @Override
    public int getTitleRes() {
        // Types 1 to 4 have their own titles; 0 and any other value fall back to the level title.
        switch (type) {
            case 1:
                return R.string.daily_steps;
            case 2:
                return R.string.combo_days;
            case 3:
                return R.string.total_days;
            case 4:
                return R.string.total_distance_2;
            default:
                return R.string.level;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        handler = new WeakHandler<>(this);
        Bundle bundle = getArguments();
        // type has to be read before initRecyclerView, which uses it to choose the achievement.
        if (null != bundle) {
            type = bundle.getInt("type", 0);
        }

        View view = inflater.inflate(R.layout.fragment_list, container, false);

        bindViews(view);
        initRecyclerView(context);

        setHasOptionsMenu(true);

        // Registered on each view creation and unregistered in onDestroyView.
        receiver = new ActBroadCastReceiver<AchievementListFragment>(this);
        action = SettingsUtils.getBroadcastAction(context, 1, 16785408);
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 4096 is the request code handled by the screenshot helper
        if (requestCode == 4096 && shareHelper != null) {
            shareHelper.onPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onAction(Context context, String action, Intent intent) {
        // Only the action stored in onCreateView triggers a reload. When setup was skipped for an
        // unknown type, adapter, achievement and items stay null and the method returns early.
        if (this.action.equals(action)) {
            if (adapter == null) {
                return;
            }
            if (achievement == null) {
                return;
            }
            if (items == null) return;
            // Reloads in normal mode and refreshes the grid. The achievement screen opens only
            // when the fragment is resumed, so a broadcast received in the background just updates
            // the data.
            loadItems(items, false);
            adapter.notifyDataSetChanged();
            if (isResumed()) {
                GetAchievementActivity.openAchievement(context, achievement.getType());
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        switch (msg.what) {
            case MSG_CREATE_SNAPSHOT:
                // Measures at the current width with an unspecified height, then lays out at that
                // size, so the snapshot can cover all rows and not only the visible ones. msg.arg1
                // carries the share code from prepareShare on to the helper.
                recyclerView.measure(
                        View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
                shareHelper = new ScreenShotHelper(this, activity, handler, recyclerView, "", msg.arg1);
                break;
            case MSG_CREATE_SNAPSHOT_FACEBOOK:
                // These two targets get a view built from a dedicated share layout and the saved
                // level, so the list stays in normal mode and loading stays false.
                shareHelper = new ScreenShotHelper(this, activity, handler,
                        GetAchievementActivity.createAchievementView(activity, R.layout.share_achievement_fb,
                                achievement, achievement.savedLevel(activity)), "", 8194);
                break;
            case MSG_CREATE_SNAPSHOT_INSTAGRAM:
                shareHelper = new ScreenShotHelper(this, activity, handler,
                        GetAchievementActivity.createAchievementView(activity, R.layout.share_achievement_ins,
                                achievement, achievement.savedLevel(activity)), "", 8195);
                break;
            case MSG_CREATE_SNAPSHOT_TWITTER:
                prepareShare(8196);
                break;
            case MSG_CREATE_SNAPSHOT_OTHER:
                prepareShare(8197);
                break;
            case 8192:
                // the screenshot file is ready, msg.obj holds its path
                String shareTitle = getString(R.string.share_with);
                String shareSummary = getString(R.string.share_with_your_friends);
                // msg.arg1 picks the target and must match the share code given to
                // ScreenShotHelper. A non-String obj or an unknown code shares nothing, yet
                // finishLoading below still runs and restores the list.
                if (msg.obj instanceof String) {
                    switch (msg.arg1) {
                        case 8194:
                            ShareUtils.shareToApp(activity, "com.facebook.katana", (String) msg.obj, shareTitle,
                                    shareSummary, SettingsUtils.getShareText(activity, 3));
                            break;
                        case 8196:
                            ShareUtils.shareToApp(activity, "com.twitter.android", (String) msg.obj, shareTitle,
                                    shareSummary, SettingsUtils.getShareText(activity, 5));
                            break;
                        case 8195:
                            ShareUtils.shareToApp(activity, "com.instagram.android", (String) msg.obj, shareTitle,
                                    shareSummary, SettingsUtils.getShareText(activity, 4));
                            break;
                        case 8197:
                            ShareUtils.shareFile(activity, (String) msg.obj, shareTitle, shareSummary, SettingsUtils.getShareText(activity, 2));
                            break;
                    }
                }
                finishLoading();
                break;
        }
    }

    /**
     * Undoes prepareShare: it clears loading, reloads the normal items and removes the share
     * background.
     */
    private void finishLoading() {
        if (getContext() == null || adapter == null || recyclerView == null) return;
        loading = false;
        loadItems(items, false);
        adapter.notifyDataSetChanged();
        // Setting the layout params again asks for a fresh full-size layout, which replaces the
        // manual measure and layout done for the snapshot.
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.setLayoutParams(lp);
        recyclerView.setBackground(null);
    }

    /**
     * Switches the list into share mode (header, reached levels only, footer) on a share
     * background, then posts MSG_CREATE_SNAPSHOT with the share code as arg1.
     */
    private void prepareShare(int shareType) {
        Context context = getContext();
        if (context == null || adapter == null || recyclerView == null) return;
        loading = true;
        loadItems(items, true);
        adapter.notifyDataSetChanged();
        recyclerView.setBackgroundResource(SettingsUtils.getSoundResource(context, 33562625));
        // The 100 ms delay lets the changed adapter content lay out before the grid is measured
        // and captured.
        Message message = Message.obtain(handler, MSG_CREATE_SNAPSHOT, shareType, 0);
        handler.sendMessageDelayed(message, 100L);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, int position, Object item) {
        // Only reached cells with code 11, the per-level cells built in loadItems, open the detail
        // screen, using their type and group. The summary row and the share rows do nothing when
        // clicked.
        if (position < 0) return;
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        AchievementItem mItem = items.get(position);
        switch (mItem.getIconRes()) {
            case 11:
                if (mItem.isReached()) {
                    GetAchievementActivity.launchDetailed(activity, mItem.type, mItem.group, 1);
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_share, menu);
    }

    /**
     * Refills the given list in place from the achievement and the stored preferences, in normal
     * or share mode. The list is left untouched when the activity or the achievement is null.
     */
    void loadItems(List<AchievementItem> items, boolean share) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (achievement == null) return;
        items.clear();
        // In share mode a header row (code 8) comes first, but only when the achievement's current
        // level is at least 0.
        if (share && achievement.currentLevel >= 0) {
            AchievementItem item = new AchievementItem();
            item.setIconRes(8);
            items.add(item);
        }

        AchievementItem item = null;

        int type = achievement.getType();

        SharedPreferences sp = SettingsUtils.getPreferences(activity);

        int storedLevel = achievement.loadLevel(sp, null, false);
        item = new AchievementItem();
        // Summary row: code 12 for achievement type 2, otherwise 10, and both span the full row.
        // Progress is -1 in share mode. The detail is the rating label when sharing and that label
        // is not null; otherwise it is the goal label.
        item.setIconRes(type == 2 ? 12 : 10);
        item.setValue(achievement.valueAt(storedLevel));
        item.setReached(storedLevel >= 0);
        item.setProgress(share ? -1 : achievement.progressAt(storedLevel));
        CharSequence text = achievement.ratingLabel(activity, storedLevel);
        item.setDetail(share && text != null ? text : achievement.goalLabel(activity, storedLevel));
        item.setRank(achievement.threshold(storedLevel, true));
        item.setSteps(achievement.threshold(storedLevel, false));

        items.add(item);


        // In normal mode, a stored level above the "_source_shine" level is passed to updateSource
        // for that key, and the edit is applied only when updateSource returns true. sharedLevel
        // keeps the value read before that call, so this pass still marks the levels above it as
        // best: with shared 1 and stored 3, levels 2 and 3 get the mark.
        int sharedLevel = achievement.loadLevel(sp, "_source_shine", true);
        if (false == share && sharedLevel < storedLevel) {
            SharedPreferences.Editor editor = sp.edit();
            if (achievement.updateSource(sp, editor, "_source_shine", storedLevel, -1)) {
                editor.apply();
            }
        }
        // One cell per level text. In share mode the loop stops after the stored level once one is
        // reached: a stored level of 2 gives cells 0, 1 and 2. When nothing is reached (stored
        // level below 0), every level is shown.
        for (int i = 0; i < achievement.levelTexts.length; i++) {
            if (share) {
                if (storedLevel >= 0 && i > storedLevel) {
                    break;
                }
            }
            item = new AchievementItem();
            item.type = type;
            item.group = i;
            item.setIconRes(11);
            item.setReached(storedLevel >= i);
            if (!share) {
                item.setBest(storedLevel >= i && sharedLevel < i);
            }
            item.setValue(achievement.valueAt(i));
            item.setRank(achievement.threshold(i, true));
            // Unreached cells show threshold(-1, false) as their steps instead of their own value.
            item.setSteps(i > storedLevel ? achievement.threshold(-1, false) : achievement.threshold(i, false));

            int leftValue = 0;
            int rightValue = 0;
            String unit = null;
            // Only achievement type 1 gets a count badge. The count is weeklyUnlocked[i] plus
            // stepUnlocked[i], or plus 0 when that array is null or too short.
            if (type == 1 && AchievementUtils.weeklyUnlocked != null
                    && i < AchievementUtils.weeklyUnlocked.length) {
                long times = AchievementUtils.weeklyUnlocked[i] + (AchievementUtils.stepUnlocked != null
                        && i < AchievementUtils.stepUnlocked.length ? AchievementUtils.stepUnlocked[i] : 0);
                // A count of 1 or less shows no badge. Counts 2 to 9 show "nX" (3 gives "3X"), 10
                // to 99 show the bare number (42 gives "42"), and 100 or more show a star drawable
                // with no text. Every badge gets the corner background.
                if (times > 1) {
                    leftValue = R.drawable.ic_badge_corner_bg;
                    if (times >= 10) {
                        if (times >= 100) {
                            rightValue = R.drawable.vector_ic_badge_corner_star;
                            unit = null;
                        } else {
                            unit = times + "";
                        }
                    } else {
                        unit = times + "X";
                    }
                }
            }

            item.setLeftValue(leftValue);
            item.setRightValue(rightValue);
            item.setUnit(unit);
            items.add(item);
        }
        // Share mode ends with a full-row footer (code 9) built from market_desc with a fire
        // drawable.
        if (share) {
            item = new AchievementItem();
            item.setIconRes(9);
            item.setDetail(SpanUtils.buildSpan(activity, R.string.market_desc,
                    new Drawable[]{android.support.v4.content.ContextCompat.getDrawable(activity, R.drawable.ic_emoji_fire)}, 13));
            items.add(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context context = getContext();
        if (context == null) return false;
        int id = item.getItemId();
        if (id == R.id.menu_share) {
            SettingsUtils.logEvent(getContext(), 1, "点击", "成就页面", "分享");
            // The event is logged on each tap, but the dialog opens only when no share is running.
            // True is returned either way, so the menu event counts as handled.
            if (!loading) {
                SharePopupDialog sharePopupDialog = new SharePopupDialog(context, handler);
                sharePopupDialog.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void initRecyclerView(Context context) {
        // Types 0 to 4 index straight into Achievement.getAll. Other types become 5, which skips
        // all setup and leaves adapter, achievement and items null.
        int index = type;
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                index = 5;
                break;
        }
        if (index < 5) {
            achievement = Achievement.getAll(context)[index];
            items = new ArrayList<>();
            loadItems(items, false);
            adapter = new AchievementGridAdapter(context, items);
            adapter.setOnItemClickListener(this);
            recyclerView.setAdapter(adapter);
            // Three columns. SpanLookup reads the same items list, so rows with full-row codes
            // stretch across all three.
            layoutManager = new GridLayoutManager(context, 3);
            layoutManager.setSpanSizeLookup(new SpanLookup(items));
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
    }

    /**
     * Maps item codes to column spans for the three-column grid; positions outside the list get
     * one column.
     */
    static class SpanLookup extends GridLayoutManager.SpanSizeLookup {
        List<AchievementItem> items;

        public SpanLookup(List<AchievementItem> items) {
            this.items = items;
        }

        @Override
        public int getSpanSize(int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return 1;
            }
            // these item types take the full row
            switch (items.get(position).getIconRes()) {
                case 10:
                case 12:
                case 8:
                case 9:
                case 7:
                case 6:
                    return 3;
                default:
                    return 1;
            }
        }
    }

    /**
     * Replaces the arguments with a bundle holding type, and must run before onCreateView reads
     * them.
     */
    public void setType(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Context context = getContext();
        // Without a context the receiver is not unregistered, and the field keeps its value.
        if (context == null) {
            return;
        }

        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
