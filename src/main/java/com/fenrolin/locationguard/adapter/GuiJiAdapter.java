package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PersonBean;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;

import java.util.List;

/**
 * The people the user guards: name and phone, and whether the licence ran out (is_daoqi 1: a tap
 * asks again) or the track can be viewed.
 */
public class GuiJiAdapter extends ListItemAdapter<PersonBean> {
    public GuiJiAdapter(Context context, List<PersonBean> list) {
        super(context, R.layout.item_guiji, list);
    }

    @Override
    protected void bind(View view, PersonBean bean, int position) {
        TextView nameTv = view.findViewById(R.id.guiji_name_tv);
        TextView phoneTv = view.findViewById(R.id.guiji_phone_tv);
        TextView stateTv = view.findViewById(R.id.guiji_state_tv);
        nameTv.setText(StringUtil.toVoidNull(bean.getName()));
        phoneTv.setText(StringUtil.toVoidNull(bean.getPhone()));
        if (bean.getIs_daoqi() == 1) {
            stateTv.setText("已到期，点击重新申请");
            stateTv.setTextColor(0xFFE53935);
        } else {
            stateTv.setText("查看轨迹");
            stateTv.setTextColor(0xFF2D7BF6);
        }
    }
}
