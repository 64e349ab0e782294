/*
 * Binds map POI items into rows inflated from the route-input layout, with the title in
 * tvProjectName and the snippet in tvAddress. An icon shows only on the row whose position equals
 * selectedPosition. setSelectedPosition does not notify the list, so a new selection appears only
 * once rows are bound again.
 */
package com.hyphenate.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.hyphenate.easeui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * POI search results of the map picker (title over address), with the selected row remembered.
 */
public class SearchResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<PoiItem> data = new ArrayList<>();
    /**
     * Starts at 0, so the first row is marked until a caller changes it.
     */
    private int selectedPosition = 0;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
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
        // A recycled row is reused as it is; every field is set again below, including the icon's
        // visibility.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.layout_route_inputs, parent, false);
        PoiItem item = data.get(position);
        ((TextView) view.findViewById(R.id.tvProjectName)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.tvAddress)).setText(item.getSnippet());
        view.findViewById(R.id.ivRouteIcon).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        return view;
    }
}
