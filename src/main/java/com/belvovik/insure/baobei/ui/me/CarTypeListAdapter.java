/*
 * Adapter for the car series list: updateData replaces its own copy of the CarTypeBean entries and
 * redraws, and getView shows each series name in a car_type_list row, reusing a holder stored in
 * the row's tag.
 */
package com.belvovik.insure.baobei.ui.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.CarTypeBean;

import java.util.ArrayList;

/**
 * 车系列表，行布局与品牌列表共用 car_type_list（车系没有图标，只显示名称）
 */
public class CarTypeListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<CarTypeBean> listData = new ArrayList<>();

    public CarTypeListAdapter(Context context) {
        super();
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
        // The row position doubles as the id, so ids are not stable across updates.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            holder = new viewHolder();
            convertView = inflater.inflate(R.layout.car_type_list, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.car_name);
            convertView.setTag(holder);
        } else {
            // A recycled row brings its holder back from the tag, which avoids another
            // findViewById.
            holder = (viewHolder) convertView.getTag();
        }
        holder.name.setText(listData.get(position).getName());

        return convertView;
    }

    public void updateData(ArrayList<CarTypeBean> data) {
        // A null or empty result is ignored, so the rows from the previous call stay on screen
        // rather than being cleared; only a non-empty list replaces them.
        if (null != data && data.size() > 0) {
            listData.clear();
            listData.addAll(data);
            notifyDataSetChanged();
        }
    }

    private class viewHolder {
        private TextView name;
    }
}
