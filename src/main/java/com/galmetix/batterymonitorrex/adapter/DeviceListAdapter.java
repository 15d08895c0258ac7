/*
 * Feeds a ListView with one row per MAC string from the given list, and shows a hook image on the
 * row at selectedItem only. Rows are recycled: getView inflates the layout only when Android
 * passes no old row, and it keeps that row's two views in a ViewHolder tag so later binds skip
 * findViewById.
 */
package com.galmetix.batterymonitorrex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    private static final String LOGTAG = DeviceListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    /**
     * The caller's own list, not a copy, so the caller's changes show once the list view is
     * refreshed.
     */
    private ArrayList<String> mArrayList_macs;
    private int selectedItem = -1; // -1: no item selected

    public DeviceListAdapter(Context context, ArrayList<String> macs) {
        mInflater = LayoutInflater.from(context);
        mArrayList_macs = macs;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Only stores the index. The hook moves the next time getView runs, for example after
     * notifyDataSetChanged. An index that matches no row, such as -1, hides every hook.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getCount() {
        return mArrayList_macs.size();
    }

    @Override
    public Object getItem(int position) {
        return mArrayList_macs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a row only until the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_device, parent, false);
            holder = new ViewHolder();
            holder.mTextView_mac = (TextView) convertView.findViewById(R.id.textView_listview_item_device_id);
            holder.mImageView_hook = (ImageView) convertView.findViewById(R.id.imageView_listview_item_device_hook);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTextView_mac.setText(mArrayList_macs.get(position));
        // INVISIBLE rather than GONE keeps room for the hook in every row, so selecting a row
        // leaves its layout unchanged.
        holder.mImageView_hook.setVisibility(position == selectedItem ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    private static class ViewHolder {
        TextView mTextView_mac;
        ImageView mImageView_hook;
    }
}
