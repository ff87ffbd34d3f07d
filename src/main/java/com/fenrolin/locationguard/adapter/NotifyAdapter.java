/*
 * Binds message rows from the shared adapter base. Each row shows the comment text and time, and
 * an accept label whose state depends on the item's is_effective flag and on the position set with
 * setSelect.
 */
package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.NotifyBean;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;

import java.util.List;

/**
 * Message center rows: the message and its time; a waiting guard request (is_effective 1) shows
 * the accept control, and the row accepted last (setSelect) shows that it was accepted.
 */
public class NotifyAdapter extends ListItemAdapter<NotifyBean> {
    /**
     * -1 marks no row, so no row shows the accepted label until setSelect is called.
     */
    private int select = -1;

    public NotifyAdapter(Context context, List<NotifyBean> list) {
        super(context, R.layout.item_notify, list);
    }

    /**
     * Stores the position and redraws the whole list, so the previously marked row loses its
     * label.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }

    @Override
    protected void bind(View view, NotifyBean bean, int position) {
        TextView infoTv = view.findViewById(R.id.notify_comments_tv);
        TextView timeTv = view.findViewById(R.id.notify_time_tv);
        TextView acceptTv = view.findViewById(R.id.notify_accept_tv);
        infoTv.setText(bean.getComments());
        timeTv.setText(StringUtil.toVoidNull(bean.getTime()));
        // is_effective 1 comes first. With select 2, a row 2 that still has is_effective 1 shows
        // the accept text, not the accepted one.
        if (bean.getIs_effective() == 1) {
            acceptTv.setVisibility(View.VISIBLE);
            acceptTv.setText("同意");
        } else if (position == select) {
            acceptTv.setVisibility(View.VISIBLE);
            acceptTv.setText("已同意");
        } else {
            // Hidden explicitly, because a recycled row may still be visible from an earlier item.
            acceptTv.setVisibility(View.GONE);
        }
    }
}
