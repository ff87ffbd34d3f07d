package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.NotifyBean;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;

import java.util.List;

/**
 * Message center rows: the message and its time; a waiting guard request (is_effective 1) shows
 * the accept control, and the row accepted last (setSelect) shows that it was accepted.
 */
public class NotifyAdapter extends BaseAdapter {
    private final Context context;
    private final List<NotifyBean> list;
    private int select = -1;

    public NotifyAdapter(Context context, List<NotifyBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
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
            convertView = View.inflate(context, R.layout.item_notify, null);
        }
        NotifyBean bean = list.get(position);
        TextView infoTv = convertView.findViewById(R.id.notify_comments_tv);
        TextView timeTv = convertView.findViewById(R.id.notify_time_tv);
        TextView acceptTv = convertView.findViewById(R.id.notify_accept_tv);
        infoTv.setText(bean.getComments());
        timeTv.setText(StringUtil.toVoidNull(bean.getTime()));
        if (bean.getIs_effective() == 1) {
            acceptTv.setVisibility(View.VISIBLE);
            acceptTv.setText("同意");
        } else if (position == select) {
            acceptTv.setVisibility(View.VISIBLE);
            acceptTv.setText("已同意");
        } else {
            acceptTv.setVisibility(View.GONE);
        }
        return convertView;
    }
}
