package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrolin.locationguard.R;

import java.util.List;

/**
 * The days a guard may see the user's position, for the accept dialog's spinner.
 */
public class GuanDateAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> days;

    public GuanDateAdapter(Context context, List<String> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_guan_date, null);
        }
        TextView dayTv = convertView.findViewById(R.id.guan_date_tv);
        dayTv.setText(days.get(position) + "天");
        return convertView;
    }
}
