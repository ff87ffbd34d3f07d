package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PersonBean;

import java.util.List;

/**
 * Emergency contacts; a tap on a row deletes it.
 */
public class AmbulanceAdapter extends BaseAdapter {
    private final Context context;
    private final List<PersonBean> list;

    public AmbulanceAdapter(Context context, List<PersonBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_ambulance, null);
        }
        TextView phoneTv = convertView.findViewById(R.id.ambulance_phone_tv);
        phoneTv.setText(list.get(position).getPhone());
        return convertView;
    }
}
