/*
 * Adapter for a timeline of drive records. Each row shows a time range, score, distance, duration
 * and top speed. A row shows its date header only when its start date differs from the previous
 * row's, so records on the same date must be next to each other in the list for that date to get a
 * single header. The vertical connector line is hidden on the last row, and rows for today show a
 * "today" marker. updateData replaces the contents and ignores null.
 */
package com.belvovik.insure.baobei.ui.travel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.DriveRecordBean;
import com.belvovik.insure.baobei.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 行程记录列表数据适配器
 */
public class RecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<DriveRecordBean> data;

    public RecordAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        data = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.record_list_item, parent, false);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.layout_record_date);
            holder.isToday = (TextView) convertView.findViewById(R.id.record_item_date_today);
            holder.date = (TextView) convertView.findViewById(R.id.record_item_date);
            holder.time = (TextView) convertView.findViewById(R.id.record_item_time);
            holder.score = (TextView) convertView.findViewById(R.id.record_item_score);
            holder.distance = (TextView) convertView.findViewById(R.id.text_record_item_distance);
            holder.driveTime = (TextView) convertView.findViewById(R.id.text_record_item_time);
            holder.speed = (TextView) convertView.findViewById(R.id.text_record_item_speed);
            holder.endline = (TextView) convertView.findViewById(R.id.end_vertical_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility, because a recycled view may come from the last row. For
        // example, with 3 records, only position 2 hides the line.
        if (position == data.size() - 1) {
            holder.endline.setVisibility(View.INVISIBLE);
        } else {
            holder.endline.setVisibility(View.VISIBLE);
        }
        DriveRecordBean record = data.get(position);
        String fullDate = DateUtil.getRecordDate(record.getStartTime());
        // Example: records at positions 0 and 1 share a date and position 2 has the next one, so
        // the headers are visible, gone and visible. Position 0 has no previous row and always
        // shows its header.
        if (position > 0) {
            DriveRecordBean previousRecord = data.get(position - 1);
            if (fullDate.equals(DateUtil.getRecordDate(previousRecord.getStartTime()))) {
                holder.dateLayout.setVisibility(View.GONE);
            } else {
                holder.dateLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.dateLayout.setVisibility(View.VISIBLE);
        }
        // The current date, formatted by getFullDate, is compared as a string with the row's
        // getRecordDate text. The marker shows only when the two strings are equal.
        if (DateUtil.getFullDate(new Date()).equals(fullDate)) {
            holder.isToday.setVisibility(View.VISIBLE);
        } else {
            holder.isToday.setVisibility(View.INVISIBLE);
        }
        // This is the same value as fullDate, computed again.
        holder.date.setText(DateUtil.getRecordDate(record.getStartTime()));
        holder.time.setText(DateUtil.getRecordTime(record.getStartTime()) + " - " + DateUtil.getRecordTime(record.getEndTime()));
        holder.score.setText(record.getScore());
        // Mileage goes through String.valueOf, while the other values are passed to setText
        // unchanged.
        holder.distance.setText(String.valueOf(record.getMileage()));
        holder.driveTime.setText(record.getDuration());
        holder.speed.setText(record.getSpeedMax());
        return convertView;
    }

    /**
     * A null argument leaves the current rows and the list view unchanged. Otherwise the elements
     * are copied in, so the caller's list is not kept.
     */
    public void updateData(ArrayList<DriveRecordBean> listData) {
        if (listData != null) {
            data.clear();
            data.addAll(listData);
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private LinearLayout dateLayout;
        private TextView isToday;
        private TextView date;
        private TextView time;
        private TextView endline;
        private TextView score;
        private TextView distance;
        private TextView driveTime;
        private TextView speed;
    }
}
