/*
 * Feeds coupon entries to a ListView. setData copies the given entries into the adapter's own
 * list, so later changes to the caller's list are not seen, and removeItem drops one entry; both
 * then call notifyDataSetChanged so the list redraws. getView fills each row's name and money
 * text, finding the layout and ids by resource name.
 */
package com.valnonor.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.domain.CouponListResult.CBean.DataBean;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    public final List<DataBean> data = new ArrayList<DataBean>();
    public ListView listView;

    /**
     * The old entries are cleared before adding, so repeated calls replace the list rather than
     * append to it.
     */
    public void setData(List<DataBean> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * DataBean declares no equals, so removal matches the very object taken from getItem; an item
     * not present leaves the list unchanged.
     */
    public void removeItem(DataBean item) {
        data.remove(item);
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DataBean getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one and inflates item_coupon only for
        // new rows.
        View view = convertView != null ? convertView : View.inflate(parent.getContext(),
                MResource.getIdByName(parent.getContext(), "layout", "item_coupon"), null);
        ((TextView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "coupon_name"))).setText(getItem(position).getName());
        ((TextView) view.findViewById(MResource.getIdByName(parent.getContext(), "id", "coupon_money"))).setText(getItem(position).getMoney());
        return view;
    }
}
