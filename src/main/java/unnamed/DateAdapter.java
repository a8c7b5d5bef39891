/*
 * Supplies a RecyclerView with one row per day, starting at startDate and running to endDate. Each
 * row shows the day of the month, plus either a weekday name or a "today" label. Positions and
 * dates convert through day offsets from startDate: getDateAt adds days, and getPositionOf asks
 * TimeUtils.daysBetweenDates. setSelectedDate is the path for moving the highlight. It redraws the
 * old and new rows, then tells the DateChangeListener. startDate, selectedDate and today are read
 * by both binding and position lookups, so setting them changes what later binds show.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiu.bjjbstep.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateAdapter extends RecyclerView.Adapter {
    /**
     * Position 0; every position and the item count are measured in days from this date.
     */
    private Date startDate;
    private Date endDate;
    /**
     * Matched by day, not by instant, both when choosing the highlight color and when
     * setSelectedDate decides whether anything changed.
     */
    private Date selectedDate;
    /**
     * Unselected rows after this instant get the lighter gray; the "today" label instead compares
     * with the live clock.
     */
    private Date today;

    private Context context;
    private SimpleDateFormat dayFormat;

    private DateChangeListener selectionListener;

    public DateAdapter(Context context) {
        initDates(context);
    }

    /**
     * The same Calendar moves +1 year, then -2 years. So endDate is one year after now and
     * startDate one year before, and both keep the current time of day. selectedDate and today
     * both start at the construction instant.
     */
    private void initDates(Context context) {
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.YEAR, 1);
        Date endDate = calendar.getTime();

        calendar.add(Calendar.YEAR, -2);
        Date startDate = calendar.getTime();

        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        this.selectedDate = new Date();
        this.today = new Date();
        // Pattern "E" gives the abbreviated weekday name in the configuration locale; it labels
        // every row except the current day.
        dayFormat = new SimpleDateFormat("E", context.getResources().getConfiguration().locale);
    }

    public DateViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.date_item, parent, false);
        return new DateViewHolder(v);
    }

    public Date  getSelectedDate() {
        return selectedDate;
    }

    /**
     * Position 3 yields startDate plus three days, at startDate's time of day.
     */
    public Date getDateAt(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DATE, position);
        return calendar.getTime();
    }

    /**
     * Recomputes the row's date the same way getDateAt does.
     */
    public void bindDateItem(DateViewHolder viewHolder, int position) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.DATE, position);

        // 日期
        int date = cal.get(Calendar.DATE);
        viewHolder.valueText.setText(date + "");

        // 星期
        if (TimeUtils.isSameDay(cal.getTime(), Calendar.getInstance().getTime())) {
            viewHolder.label.setText(context.getResources().getString(R.string.today));
        } else {
            viewHolder.label.setText(dayFormat.format(cal.getTime()));
        }

        // One color serves both texts of the row: selected, after today, or otherwise past.
        int color;
        Calendar currentSelected = Calendar.getInstance();
        currentSelected.setTime(selectedDate);
        if (TimeUtils.isSameDay(cal.getTime(), currentSelected.getTime())) {
            color = R.color.date_selected;
            viewHolder.valueText.setTextColor(context.getResources().getColor(color));
        } else {
            if(cal.getTime().after(today)){
                color = R.color.gray_d6;
                viewHolder.valueText.setTextColor(context.getResources().getColor(color));
            } else {
                color = R.color.gray_6d;
                viewHolder.valueText.setTextColor(context.getResources().getColor(color));
            }
        }
        viewHolder.label.setTextColor(context.getResources().getColor(color));
    }

    public void setSelectionListener(DateChangeListener listener) {
        this.selectionListener = listener;
    }

    public void setToday(Date d) {
        this.today = d;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * A date on the already selected day returns without redraws or a callback, so the listener
     * only hears real changes. Otherwise both rows are redrawn: the old one loses the highlight
     * and the new one gains it.
     */
    public void setSelectedDate(Date newDate) {
        if (TimeUtils.isSameDay(selectedDate, newDate)) return;

        Date oldDate = this.selectedDate;
        int oldDatePosition = getPositionOf(this.selectedDate);

        this.selectedDate = newDate;
        notifyItemChanged(oldDatePosition);
        notifyItemChanged(getPositionOf(this.selectedDate));

        if (this.selectionListener != null) {
            this.selectionListener.onDateChanged(oldDate, this.selectedDate);
        }
    }

    /**
     * Bindings and notifications depend on this result agreeing with the offsets that getDateAt
     * adds.
     */
    public int getPositionOf(Date d) {
        return TimeUtils.daysBetweenDates(startDate, d);
    }

    @Override
    public int getItemCount() {
        // The +1 gives endDate its own row, in addition to the distance from startDate.
        return TimeUtils.daysBetweenDates(startDate, endDate) + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDateItem((DateViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Holds the day-number text and the weekday label from date_item.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView valueText;
        public TextView label;

        public DateViewHolder(View itemView) {
            super(itemView);
            valueText = (TextView) itemView.findViewById(R.id.value_text);
            label = (TextView) itemView.findViewById(R.id.tv_weekday);
        }
    }

    public interface DateChangeListener {
        void onDateChanged(Date oldDate, Date newDate);
    }
}
