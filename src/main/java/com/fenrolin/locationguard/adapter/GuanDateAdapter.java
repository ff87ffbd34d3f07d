package com.fenrolin.locationguard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fenrolin.locationguard.R;

import java.util.List;

/**
 * The days a guard may see the user's position, for the accept dialog's spinner.
 */
public class GuanDateAdapter extends ListItemAdapter<String> {
    public GuanDateAdapter(Context context, List<String> days) {
        super(context, R.layout.item_guan_date, days);
    }

    @Override
    protected void bind(View view, String item, int position) {
        TextView dayTv = view.findViewById(R.id.guan_date_tv);
        dayTv.setText(item + "天");
    }
}
