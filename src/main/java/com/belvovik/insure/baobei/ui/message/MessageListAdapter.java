/*
 * Adapter for the message list. It keeps its own list, which setListData fills by copying, and it
 * binds each message's read-state dot, text and time into a recycled row view.
 */
package com.belvovik.insure.baobei.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvovik.insure.baobei.R;
import com.belvovik.insure.baobei.bean.MessageBean;

import java.util.ArrayList;

public class MessageListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * This list is created once and never replaced, so getCount, getItem and getView always read
     * the same instance.
     */
    private ArrayList<MessageBean> listData;

    public MessageListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        listData = new ArrayList<>();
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
        // The position is used as the id, so ids are not stable across calls to setListData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused, which avoids calling findViewById on every scroll.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.message_list_item, parent, false);
            holder.point = (ImageView) convertView.findViewById(R.id.msg_item_point);
            holder.content = (TextView) convertView.findViewById(R.id.msg_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.msg_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageBean msg = listData.get(position);
        // Only 1 selects the read dot; 0 or any other value shows the unread one. Both branches
        // set an image because a recycled row still holds the last image it showed.
        if (msg.isNewsType() == 1) {
            holder.point.setImageResource(R.mipmap.ic_msg_list_point_read);
        } else {
            holder.point.setImageResource(R.mipmap.ic_msg_list_point_unread);
        }
        holder.content.setText(msg.getMsgContent());
        holder.time.setText(msg.getSysTime());
        return convertView;
    }

    /**
     * The passed elements are copied in after clear, so later changes to the caller's list are not
     * shown until the next call.
     */
    public void setListData(ArrayList<MessageBean> listData) {
        this.listData.clear();
        this.listData.addAll(listData);
        if (this.listData != null) {
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private ImageView point;
        private TextView content;
        private TextView time;
    }
}
