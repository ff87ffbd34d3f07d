package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.KanBean;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;

import java.util.List;

/**
 * The people who can see the user's position; a tap offers removal.
 */
public class CanKanAdapter extends BaseAdapter {
    private final Context context;
    private final List<KanBean> list;

    public CanKanAdapter(Context context, List<KanBean> list) {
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
            convertView = View.inflate(context, R.layout.item_cankan, null);
        }
        KanBean bean = list.get(position);
        TextView nameTv = convertView.findViewById(R.id.cankan_name_tv);
        TextView phoneTv = convertView.findViewById(R.id.cankan_phone_tv);
        nameTv.setText(StringUtil.toVoidNull(bean.getName()));
        phoneTv.setText(StringUtil.toVoidNull(bean.getPhone()));
        return convertView;
    }
}
