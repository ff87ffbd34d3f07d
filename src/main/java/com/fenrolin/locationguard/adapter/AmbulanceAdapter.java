/*
 * A list adapter for the item_ambulance row layout. Each row shows only the contact's phone
 * number.
 */
package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PersonBean;

import java.util.List;

/**
 * Emergency contacts; a tap on a row deletes it.
 */
public class AmbulanceAdapter extends ListItemAdapter<PersonBean> {
    public AmbulanceAdapter(Context context, List<PersonBean> list) {
        super(context, R.layout.item_ambulance, list);
    }

    @Override
    protected void bind(View view, PersonBean item, int position) {
        TextView phoneTv = view.findViewById(R.id.ambulance_phone_tv);
        // Phone is the only field bound; the name is not shown.
        phoneTv.setText(item.getPhone());
    }
}
