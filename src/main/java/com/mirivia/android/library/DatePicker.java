/*
 * Wraps a calendar view from the material calendar library in an AlertDialog. The layout is
 * inflated in the constructor, so events, listeners and the selected date can be set before or
 * after the first show. The dialog and its cancel and today button handlers are built on the first
 * show and reused by every later show. close only dismisses the dialog, so show can display the
 * same dialog again.
 */
package com.mirivia.android.library;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.mirivia.android.R;

import java.util.Calendar;
import java.util.List;

public class DatePicker {

    private final Context mContext;
    private final View mView;

    private AlertDialog mAlertDialog;
    private final CalendarView mCalendarView;
    private AppCompatButton mCancelButton;
    private AppCompatButton mTodayButton;

    private OnTodayClickListener mTodayClickListener;

    public DatePicker(Context context) {
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.custom_date_picker_dialog, null);
        mCalendarView = mView.findViewById(R.id.calendarView);
    }

    public DatePicker show(){
        // Built only on the first call; later calls reuse the same dialog and button listeners, so
        // setView runs once.
        if(mAlertDialog == null) {
            mCancelButton = mView.findViewById(R.id.negative_button);
            mTodayButton = mView.findViewById(R.id.today_button);
            mAlertDialog = new AlertDialog.Builder(mContext).create();
            mAlertDialog.setView(mView);
            mCancelButton.setOnClickListener(view -> mAlertDialog.cancel());
            mTodayButton.setOnClickListener(view -> todayButtonClicked());
        }
        mAlertDialog.show();
        return  this;
    }

    public void setCalendarEvents(List<EventDay> events) {
        mCalendarView.setEvents(events);
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        mCalendarView.setOnDayClickListener(onDayClickListener);
    }


    public void setOnPreviousPageChangeListener(
            OnCalendarPageChangeListener onPreviousPageChangeListener) {
        mCalendarView.setOnPreviousPageChangeListener(onPreviousPageChangeListener);
    }

    public void setOnForwardPageChangeListener(
            OnCalendarPageChangeListener onForwardPageChangeListener) {
        mCalendarView.setOnForwardPageChangeListener(onForwardPageChangeListener);
    }

    public void setOnTodayClickListener(OnTodayClickListener onTodayClickListener) {
        mTodayClickListener = onTodayClickListener;
    }

    public void close() {
        // Does nothing if show was never called.
        if(mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
    }

    public void setSelectedDate(Calendar calendarDay) {
        // Exceptions thrown by setDate are caught and dropped, so this method never throws to its
        // caller.
        try {
            mCalendarView.setDate(calendarDay);
        } catch (Exception e) {

        }
    }

    /**
     * Moves the calendar to the current month and then notifies the optional listener. The dialog
     * stays open.
     */
    private void todayButtonClicked() {
        mCalendarView.showCurrentMonthPage();
        if(mTodayClickListener != null) {
            mTodayClickListener.onClick();
        }
    }

    public interface OnTodayClickListener {
        void onClick();
    }
}
