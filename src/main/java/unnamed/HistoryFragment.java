/*
 * Shows the step history as week sections with sticky headers and lets the user select days and
 * delete them. buildWeekSections walks the stored records, deletes any day whose key is in the
 * given list, groups the kept days by week key and hands each group to buildSection for a title.
 * reloadHistory and the confirm branch of onOptionsItemSelected pass the sections to the adapter.
 * A context-registered status receiver reloads the list when data changes, and a local leave
 * receiver ends selection mode. Both receivers are registered in onCreateView and released in
 * onDestroyView, so the view-bound fields are only usable between those calls.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jiu.bjjbstep.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;

import steptracker.stepcounter.pedometer.utils.Analytics;
import steptracker.stepcounter.pedometer.utils.AchievementUtils;
import steptracker.stepcounter.pedometer.view.stickyheaders.StickyHeaderLayoutManager;

/**
 * Editing state lives in the adapter's selection mode, and editItem mirrors it: a confirm icon
 * while selecting and a delete icon otherwise.
 */
public class HistoryFragment extends ResultFragment {
    RecyclerView historyList = null;
    HistoryDayAdapter adapter = null;
    ImageView noDataView = null;
    /**
     * Both receiver fields are set in onCreateView and set back to null in onDestroyView, which is
     * how onDestroyView knows whether an unregister is still due.
     */
    StatusReceiver statusReceiver = null;
    LeaveReceiver leaveReceiver = null;

    /**
     * Assigned each time the options menu is built; the edit handlers change its icon, so they
     * need the menu to have been created first.
     */
    MenuItem editItem = null;

    /**
     * Builds one week section with its title and items
     **/
    private LinkedHashMap<String,Object> buildSection(SimpleDateFormat sameYearFormat,
                                             SimpleDateFormat normalFormat,
                                             long weekBegin,
                                             long weekEnd,
                                             ArrayList<UsageTracker> stepItems) {
        // The map holds a "title" string and the week's record list under "list", in that
        // insertion order.
        LinkedHashMap<String, Object> sectionMap = new LinkedHashMap<>();
        Calendar c = Calendar.getInstance();
        int currentYear = c.get(Calendar.YEAR);
        // c first gives the current year from now, then moves to weekEnd, the midnight key shared
        // by every day of this group's week.
        c.setTimeInMillis(weekEnd);
        String title;
        // A group whose key equals the current week's key (weekBegin) is titled as this week;
        // every other group gets a date range.
        if (weekBegin == c.getTimeInMillis()) {
            title = getString(R.string.this_week);
        } else {
            int thisYear = c.get(Calendar.YEAR);
            // thisYear is the year of the key day; adding six days gives the last day of the
            // seven-day span, despite the variable name weekStart, and Calendar.add moves into the
            // next year when needed.
            c.add(Calendar.DAY_OF_YEAR, 6);
            long weekStart = c.getTimeInMillis();
            int endThisYear = c.get(Calendar.YEAR);
            // sameYearFormat is used only when both ends lie in the current year. For example, a
            // span from 29 Dec to 4 Jan crosses a year, so normalFormat formats both ends.
            if (thisYear == endThisYear && thisYear == currentYear) {
                title = sameYearFormat.format(weekEnd) + " - " + sameYearFormat.format(weekStart);
            } else {
                title = normalFormat.format(weekEnd) + " - " + normalFormat.format(weekStart);
            }
        }
        sectionMap.put("title", title);
        sectionMap.put("list", stepItems);
        return sectionMap;
    }

    /***
     * 当数据变化的时候首先刷新界面
     */
    private void reloadHistory(ArrayList<Long> deletes) {
        // Used for the first fill and for data-change broadcasts, both with an empty list, so
        // nothing is deleted on this path. The options menu is hidden when no week has data,
        // because there is nothing to edit.
        ArrayList<LinkedHashMap<String, Object>> sections = buildWeekSections(deletes);
        adapter.setData(sections);
        if(sections.size() == 0){
            noDataView.setVisibility(View.VISIBLE);
            setHasOptionsMenu(false);
        } else {
            noDataView.setVisibility(View.GONE);
            setHasOptionsMenu(true);
        }
        // The section list is replaced as a whole, so every section is announced as changed.
        adapter.notifyAllSectionsChanged();
    }

    private void setupRecycler(){
        final Context context = getContext();
        historyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true));
        adapter = new HistoryDayAdapter(context, new ArrayList<LinkedHashMap<String, Object>>());
        // The sticky-header layout manager set here replaces the linear one set two lines above
        // and takes its two colors from resources.
        historyList.setLayoutManager(new StickyHeaderLayoutManager(
                ContextCompat.getColor(context, R.color.history_week_title),
                ContextCompat.getColor(context, R.color.white_10)
        ));
        historyList.setAdapter(adapter);

        // The first fill uses an empty delete list and also sets the empty view and the menu
        // visibility.
        reloadHistory(new ArrayList<Long>());
    }

    private ArrayList<LinkedHashMap<String, Object>> buildWeekSections(ArrayList<Long> deletes) {
        Context context = getContext();
        // 周的分段
        ArrayList<LinkedHashMap<String, Object>> sections = new ArrayList<>();


        long weekStartTimeInMillis;

        Calendar curCalendar;
        curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(System.currentTimeMillis());
        // Today's midnight shifted by the week-start offset gives the current week's key, which
        // buildSection compares against to title a group as this week.
        curCalendar.set(Calendar.HOUR_OF_DAY, 0);
        curCalendar.set(Calendar.MINUTE, 0);
        curCalendar.set(Calendar.SECOND, 0);
        curCalendar.set(Calendar.MILLISECOND, 0);
        int weekStartOffset = TimeUtils.getWeekStartOffset(context, curCalendar.getTimeInMillis());
        curCalendar.add(Calendar.DAY_OF_YEAR, weekStartOffset);
        weekStartTimeInMillis = curCalendar.getTimeInMillis();

        SimpleDateFormat sameYearFormat = TimeUtils.getYearFormat(context);
        SimpleDateFormat normalFormat = TimeUtils.getDateFormat(context);

        // One timestamp serves every reset in this pass and the achievement update, so they all
        // carry the same time.
        long currentMillis = System.currentTimeMillis();

        // 当前分组所在周的时间
        long weekEnd = 0;

        // weekEnd stays 0 until the first kept record opens a group; stepItems collects the
        // records of the open group.
        ArrayList<UsageTracker> stepItems = new ArrayList<>();
        // getRecords() is read again on each pass, and records are handled in the order it returns
        // them.
        for (int j = 0; j < StepHistoryManager.getRecords().size(); j++) {
            UsageTracker listItem = (UsageTracker) StepHistoryManager.getRecords().get(j);
            Calendar c = TimeUtils.dayKeyToCalendar(listItem.periodKey);
            // Each record's day key becomes midnight of that day and is then shifted by the
            // week-start offset, so all days of one week get the same key.
            curCalendar.setTimeInMillis(c.getTimeInMillis());
            curCalendar.set(Calendar.HOUR_OF_DAY, 0);
            curCalendar.set(Calendar.MINUTE, 0);
            curCalendar.set(Calendar.SECOND, 0);
            curCalendar.set(Calendar.MILLISECOND, 0);
            int weekOffset = TimeUtils.getWeekStartOffset(context, curCalendar.getTimeInMillis());
            curCalendar.add(Calendar.DAY_OF_YEAR, weekOffset);

            // 包含在需要删除的列表
            if(Collections.binarySearch(deletes, listItem.periodKey) >= 0){
                // 直接删除
                listItem.buckets.clear();
                // Collections.binarySearch above only works if deletes is sorted ascending. A
                // matched day has just had its buckets cleared, is then refreshed and stamped with
                // currentMillis, and joins no section.
                listItem.refresh(context);
                listItem.setResetTime(currentMillis);
            } else {
                // Days with no samples are skipped and never open or close a group.
                if(listItem.getSampleCount() == 0){
                    // 不加入
                    continue;
                }
                // 创建新的分组
                if (weekEnd != 0 && weekEnd != curCalendar.getTimeInMillis()) {
                    // 同周内的跳过，不同周的创建section，并且加入新的分组
                    sections.add(buildSection(sameYearFormat, normalFormat, weekStartTimeInMillis, weekEnd, stepItems));

                    weekEnd = curCalendar.getTimeInMillis();
                    stepItems = new ArrayList<>();
                    stepItems.add(listItem);
                } else {
                    // This branch handles the first kept record or another day of the same week:
                    // the open group is extended.
                    weekEnd = curCalendar.getTimeInMillis();
                    stepItems.add(listItem);
                }
            }
        }

        // 加入最后一个分组
        if (stepItems.size() > 0) {
            // The loop closes a group only when the next week begins, so the last open group is
            // added here.
            sections.add(buildSection(sameYearFormat, normalFormat, weekStartTimeInMillis, weekEnd, stepItems));
        }

        // 如果有要删除的记录，重新加载下当前列表。
        if(deletes.size() > 0){
            // Only after deletions are the history manager refreshed and the achievement records
            // updated with the deleted keys and the shared timestamp.
            StepHistoryManager.getInstance(context).refresh(context);
            AchievementUtils.updateRecordsInList(context, deletes, currentMillis);
        }
        return sections;
    }

    /**
     * 发送离开消息
     *
     * @param context
     */
    public static void sendLeaveBroadcast(Context context) {
        // Any HistoryFragment whose view is alive receives this through its LeaveReceiver and
        // leaves selection mode; the action must match the one registered in onCreateView.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                "TimeLineFragment_in_pager_leave_fragment"
        ));
    }

    private void bindViews(View v) {
        historyList = (RecyclerView) v.findViewById(R.id.history_list);
        noDataView = (ImageView) v.findViewById(R.id.no_data_view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        View v = inflater.inflate(R.layout.fragment_time_line, container, false);
        bindViews(v);
        // bindViews has to run first, because setupRecycler uses historyList and noDataView.
        setupRecycler();
        statusReceiver = new StatusReceiver();
        IntentFilter filter = new IntentFilter(
                "com.jiu.bjjbstep.BROADCAST_STATUS");
        // The status receiver is registered on the context and the leave receiver on
        // LocalBroadcastManager. onDestroyView() unregisters each through the same mechanism and nulls the
        // field so it is not unregistered twice.
        context.registerReceiver(statusReceiver, filter);

        leaveReceiver = new LeaveReceiver();

        filter = new IntentFilter(
                "TimeLineFragment_in_pager_leave_fragment");

        LocalBroadcastManager.getInstance(context).registerReceiver(leaveReceiver, filter);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit, menu);
        editItem = menu.findItem(R.id.menu_edit);
        // If the menu is rebuilt while selection mode is on, the icon is set back to confirm so it
        // matches the adapter.
        if(isEditing()){
            editItem.setIcon(R.drawable.ic_check_confirm);
        }
    }

    public boolean isEditing(){
        // Returns false before the adapter exists, so callers may ask before the view is created.
        return adapter != null && adapter.isSelectionMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_edit:
                if(adapter != null){
                    if(adapter.isSelectionMode()){
                        // Confirm: leaving selection mode returns the selected day keys, and
                        // rebuilding the sections with them carries out the deletion. If nothing
                        // remains, the empty view shows and the menu is hidden; otherwise the icon
                        // goes back to delete.
                        ArrayList<Long> deletes = adapter.setSelectionMode(false, false);
                        ArrayList<LinkedHashMap<String, Object>> sections = buildWeekSections(deletes);
                        adapter.setData(sections);
                        if(sections.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            setHasOptionsMenu(false);
                        } else {
                            editItem.setIcon(R.drawable.ic_delete);
                        }
                        Analytics.logEventSample1WithValue(getContext(), "点击", "锻炼列表", "确认修改", null);
                        result.resultData = false;
                    } else {
                        Analytics.logEventSample1WithValue(getContext(), "点击", "锻炼列表", "编辑按钮", null);
                        // Entering selection mode deletes nothing; the keys are collected only on
                        // confirm.
                        adapter.setSelectionMode(true, false);
                        editItem.setIcon(R.drawable.ic_check_confirm);
                        result.resultData = true;
                    }
                    // resultData holds the new editing state (false after confirm, true after
                    // entering), and the result is sent with code 256 in both cases.
                    result.resultCode = 256;
                    listener.onResult(result);
                }
                return true;
            // Home first leaves selection mode and consumes the event; when not editing, this case
            // falls through to default and the superclass handles it.
            case android.R.id.home:
                // 先取消编辑模式
                if(isEditing()) {
                    exitEditMode();
                    return true;
                }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean canGoBack() {
        // Returns true only when back was consumed by leaving selection mode.
        if(isEditing()){
            exitEditMode();
            return true;
        }
        return false;
    }

    public void exitEditMode() {
        if(adapter != null && adapter.isSelectionMode()){
            // Nothing is passed to buildWeekSections on this path, so selected days are not
            // deleted.
            adapter.setSelectionMode(false, true);
            editItem.setIcon(R.drawable.ic_delete);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment is still attached after super.onDestroyView(), so getContext() is available
        // for the unregister calls.
        Context context = getContext();
        // 取消注册广播接收器，不需要广播的时候
        if (statusReceiver != null) {
            context.unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }

        if(leaveReceiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(leaveReceiver);
            leaveReceiver = null;
        }
    }

    /**
     * 接收TimeLineFragment离开的广播
     */
    class LeaveReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action == null) {
                return;
            }
            if("TimeLineFragment_in_pager_leave_fragment".equals(action)){
                // 离开该fragment需要消除选择状态
                if(isEditing()){
                    exitEditMode();
                }
            }
        }
    }

    /**
     * 接收数据变化通知，需要重新绑定数据
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if ("com.jiu.bjjbstep.BROADCAST_STATUS".equals(action)) {
                // Only a true bundle_key_db_changed extra triggers a reload, and a missing extra
                // counts as false; the reload uses an empty delete list.
                boolean changed = intent.getBooleanExtra("bundle_key_db_changed", false);
                if (changed) {
                    reloadHistory(new ArrayList<Long>());
                }
            }
        }
    }

}
