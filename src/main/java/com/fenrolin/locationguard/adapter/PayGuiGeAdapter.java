package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PayBean;

import java.util.List;

/**
 * Membership price tiers; the tier set by setSelect shows checked.
 */
public class PayGuiGeAdapter extends BaseAdapter {
    private final Context context;
    private final List<PayBean> list;
    private int select = -1;

    public PayGuiGeAdapter(Context context, List<PayBean> list) {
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
            convertView = View.inflate(context, R.layout.item_pay_guige, null);
        }
        PayBean bean = list.get(position);
        TextView nameTv = convertView.findViewById(R.id.guige_name_tv);
        TextView priceTv = convertView.findViewById(R.id.guige_price_tv);
        ImageView checkIv = convertView.findViewById(R.id.guige_check_iv);
        nameTv.setText(bean.getGuige_name());
        priceTv.setText("¥" + bean.getPrice());
        checkIv.setImageResource(position == select ? R.mipmap.ic_choose_blue : R.mipmap.ic_choose_grey);
        return convertView;
    }
}
