/*
 * Binds price-tier rows, each with a name, a price and a check icon. The position given to
 * setSelect picks the single row that shows the blue icon.
 */
package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PayBean;

import java.util.List;

/**
 * Membership price tiers; the tier set by setSelect shows checked.
 */
public class PayGuiGeAdapter extends ListItemAdapter<PayBean> {
    /**
     * -1 leaves every row grey until setSelect is called.
     */
    private int select = -1;

    public PayGuiGeAdapter(Context context, List<PayBean> list) {
        super(context, R.layout.item_pay_guige, list);
    }

    /**
     * Redraws all rows, so at most one row is checked at any time.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View view, PayBean bean, int position) {
        TextView nameTv = view.findViewById(R.id.guige_name_tv);
        TextView priceTv = view.findViewById(R.id.guige_price_tv);
        ImageView checkIv = view.findViewById(R.id.guige_check_iv);
        nameTv.setText(bean.getGuige_name());
        // The price is shown after a "¥" sign, as the bean returns it.
        priceTv.setText("¥" + bean.getPrice());
        // Every row sets its icon on each bind, so recycled rows never keep an old check mark.
        checkIv.setImageResource(position == select ? R.mipmap.ic_choose_blue : R.mipmap.ic_choose_grey);
    }
}
