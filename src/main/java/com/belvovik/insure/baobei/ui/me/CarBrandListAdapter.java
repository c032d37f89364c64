/*
 * Backs a list of car brands, one row per CarBrandBean showing its logo and name. Rows are
 * recycled through a holder kept in each view's tag, and logos are loaded through the xUtils image
 * binder; updateData replaces the whole list and asks the view to redraw.
 */
package com.belvovik.insure.baobei.ui.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.CarBrandBean;

import java.util.ArrayList;

import org.xutils.x;

public class CarBrandListAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ArrayList<CarBrandBean> listData = new ArrayList<>();

    public CarBrandListAdapter(Context context) {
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
        // The row position doubles as its id, so ids do not follow a brand across updateData
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // A new row is inflated and its child views looked up once; recycled rows reuse the holder
        // from their tag, so only the bound data changes.
        if (convertView == null) {
            holder = new viewHolder();
            convertView = inflater.inflate(R.layout.car_type_list, parent, false);
            holder.logo = (ImageView) convertView.findViewById(R.id.car_img);
            holder.name = (TextView) convertView.findViewById(R.id.car_name);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        CarBrandBean bean = listData.get(position);
        x.image().bind(holder.logo, bean.getLogo());
        holder.name.setText(bean.getName());

        return convertView;
    }

    public void updateData(ArrayList<CarBrandBean> data) {
        // A null or empty list is ignored and the current rows stay; otherwise the old rows are
        // replaced as a whole rather than merged.
        if (null != data && data.size() > 0) {
            listData.clear();
            listData.addAll(data);
            notifyDataSetChanged();
        }
    }

    private class viewHolder {
        private ImageView logo;
        private TextView name;
    }
}
