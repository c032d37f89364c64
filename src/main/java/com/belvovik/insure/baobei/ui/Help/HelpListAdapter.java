/*
 * Feeds a ListView with rescue log rows: updateListData replaces the adapter's own copy of the
 * entries and triggers a redraw, and getView binds each entry's time and state into a
 * help_list_item row.
 */
package com.belvovik.insure.baobei.ui.Help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.HelpLogBean;

import java.util.ArrayList;

/**
 * 救援记录的处理日志：每行一个时间和状态
 */
public class HelpListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<HelpLogBean> listData = new ArrayList<>();

    public HelpListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The TextView lookups happen only when a row is first inflated; a recycled row gets its
        // holder back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.help_list_item, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.help_item_time);
            holder.state = (TextView) convertView.findViewById(R.id.help_item_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HelpLogBean log = listData.get(position);
        holder.time.setText(log.getCreateTime());
        holder.state.setText(log.getState());
        return convertView;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list don't
     * show until this is called again; an empty list clears the rows, and a null one throws from
     * addAll.
     */
    public void updateListData(ArrayList<HelpLogBean> data) {
        listData.clear();
        listData.addAll(data);
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private TextView time;
        private TextView state;
    }
}
