/*
 * Shows a horizontally scrolling row of dates in a RecyclerView backed by DateAdapter and moves
 * the chosen date to a fixed offset in the row. When a scroll settles, snapToCenter picks the
 * middle fully visible item, caps it at maxDate's position, scrolls there and selects it. A tap
 * selects the tapped date unless it lies after maxDate. scrollToCenter detaches the scroll
 * listener around each programmatic jump, and the public setters forward date bounds, the max
 * date, the selection and the change listener to the adapter.
 */
package steptracker.stepcounter.pedometer.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.jiu.bjjbstep.R;

import java.util.Date;

import steptracker.stepcounter.pedometer.utils.DensityUtils;

import unnamed.DateAdapter;
import unnamed.ItemClickSupport;

/**
 * A horizontal date picker implemented using a RecyclerView
 */
public class HorizontalDatePicker extends LinearLayout {

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Latest selectable date, the current time by default. Taps on later dates are ignored and
     * snapping never goes past its position.
     */
    private Date maxDate = new Date();

    public HorizontalDatePicker(Context context) {
        super(context);
        initViews();
    }

    public HorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public HorizontalDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates the layout into this view; it must contain a RecyclerView with id
        // recycler_view.
        inflater.inflate(R.layout.horizontal_date_picker, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        DateAdapter adapter = new DateAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Starts the list at the adapter's selected date, offset by half the RecyclerView's
        // current measured width.
        layoutManager.scrollToPositionWithOffset(adapter.getPositionOf(adapter.getSelectedDate()),recyclerView.getMeasuredWidth()/2);
        scrollListener = new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Once a drag or fling comes to rest, the list snaps to an item and selects it.
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Log.d("HorizontalDatePicker", "Scroll state dragging");
                }
                else if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.d("HorizontalDatePicker", "Scroll state idle");
                    snapToCenter(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView rv, int position, View v) {
                DateAdapter adapter = (DateAdapter) rv.getAdapter();
                Date item = adapter.getDateAt(position);
                // Dates after maxDate cannot be chosen by tapping.
                if (item.after(maxDate)) {
                    return;
                }
                adapter.setSelectedDate(item);
                rv.removeOnScrollListener(scrollListener);
                Log.d("HorizontalDatePicker", "Click:"+position);
                scrollToCenter(rv,position);
                rv.addOnScrollListener(scrollListener);
            }
        });
    }

    private void snapToCenter(RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        // Only fully visible items count. E.g. first 3 and last 8 give a span of 5, made even as
        // 4, so the center is 3 + 2 = 5; first 3 and last 7 also give 3 + 4/2 = 5.
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        Log.e("HorizontalDatePicker", "First:"+first+"Last:"+last);
        int center = last - first;
        if((center&1)!=0) {
            //center is not a integer
            center--;
        }
        center = first + center / 2;
        // Snapping never goes past the max date's position.
        int maxPosition = adapter.getPositionOf(maxDate);
        if(center > maxPosition) {
            center = maxPosition;
        }
        scrollToCenter(recyclerView, center);
        Log.e("HorizontalDatePicker", "NewCenter:"+center);
        // Selection follows the snap, so stopping a scroll changes the selected date.
        adapter.setSelectedDate(adapter.getDateAt(center));
    }

    private void scrollToCenter(RecyclerView recyclerView, int center) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Half of 250dp in pixels is the offset, so the target item's start edge lands 125dp from
        // the list's start.
        int itemWidth = DensityUtils.dpToPx(250.0F, getContext());
        // Detaches the listener from the field recyclerView during the jump so it does not react
        // to this programmatic scroll.
        this.recyclerView.removeOnScrollListener(scrollListener);
        layoutManager.scrollToPositionWithOffset(center, itemWidth / 2);
        this.recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Changes the adapter's bounds and rebinds every item; the selection is not moved.
     */
    public void setDateRange(Date start, Date end) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setStartDate(start);
        adapter.setEndDate(end);
        adapter.notifyDataSetChanged();
    }

    public void setEndDate(Date end) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setEndDate(end);
        adapter.notifyDataSetChanged();
    }

    /**
     * The same date caps taps and snapping here and is also passed to the adapter through
     * setToday.
     */
    public void setMaxDate(Date max) {
        maxDate = max;
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setToday(max);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the selected date back from the adapter after setting it and scrolls to that position;
     * no notifyDataSetChanged is issued here.
     */
    public void setSelectedDate(Date selection) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setSelectedDate(selection);
        final int position = adapter.getPositionOf(adapter.getSelectedDate());
        scrollToCenter(recyclerView,position);
    }

    public void setSelectedDateChangeListener(DateAdapter.DateChangeListener listener) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setSelectionListener(listener);
    }

    public void setStartDate(Date start) {
        DateAdapter adapter = (DateAdapter) recyclerView.getAdapter();
        adapter.setStartDate(start);
        adapter.notifyDataSetChanged();
    }
}
