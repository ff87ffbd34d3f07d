/*
 * A list adapter for the item_cankan row layout. Each row shows the person's name and phone, each
 * passed through StringUtil.toVoidNull before display.
 */
package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.KanBean;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;

import java.util.List;

/**
 * The people who can see the user's position; a tap offers removal.
 */
public class CanKanAdapter extends ListItemAdapter<KanBean> {
    public CanKanAdapter(Context context, List<KanBean> list) {
        super(context, R.layout.item_cankan, list);
    }

    @Override
    protected void bind(View view, KanBean bean, int position) {
        TextView nameTv = view.findViewById(R.id.cankan_name_tv);
        TextView phoneTv = view.findViewById(R.id.cankan_phone_tv);
        // Both fields are set on every bind, because recycled rows keep whatever text they showed
        // last.
        nameTv.setText(StringUtil.toVoidNull(bean.getName()));
        phoneTv.setText(StringUtil.toVoidNull(bean.getPhone()));
    }
}
