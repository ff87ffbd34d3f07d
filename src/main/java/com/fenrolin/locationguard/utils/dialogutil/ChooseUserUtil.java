/*
 * Shows the dialog at once with only the "me" row, then asks the server for the guarded people and
 * appends one row for each. The list therefore grows while it is open. A tap on row 0 reports the
 * user themself. A tap on any other row reports the person stored for it. If the request fails,
 * only "me" stays.
 */
package com.fenrolin.locationguard.utils.dialogutil;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PersonBean;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick whose track to look at: "me" first, then the people the user guards, which
 * are fetched when the list opens.
 */
public class ChooseUserUtil {

    public interface CallListener {
        void checkSelf();

        void checkOther(PersonBean personBean);
    }

    private final Activity activity;
    private CallListener callListener;
    /**
     * Filled in onSuccess in the same order as the adapter rows, so the click handler can find the
     * person behind a row.
     */
    private final List<PersonBean> persons = new ArrayList<>();

    public ChooseUserUtil(Activity activity) {
        this.activity = activity;
    }

    public void setCallListener(CallListener callListener) {
        this.callListener = callListener;
    }

    public void showAllPerson() {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_choose_user, null);
        ListView listView = view.findViewById(R.id.choose_user_list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
                R.layout.dialog_choose_user_item, R.id.choose_user_item_tv);
        // Row 0 is always the user, which is why the click handler subtracts one for other rows.
        adapter.add(activity.getString(R.string.dialogs_choose_self));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                dialog.dismiss();
                if (callListener == null) {
                    return;
                }
                // Row n (n ≥ 1) maps to persons entry n − 1; for example, the second row reports
                // the first person fetched.
                if (position == 0) {
                    callListener.checkSelf();
                } else {
                    callListener.checkOther(persons.get(position - 1));
                }
            }
        });
        view.findViewById(R.id.choose_user_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // Runs after show, so the dialog appears before the answer arrives; rows added later
        // appear in the open list.
        getShouHuList(adapter);
    }

    private void getShouHuList(final ArrayAdapter<String> adapter) {
        Map<String, String> map = new HashMap<>();
        // Sends the cached user id, which is "" if nobody has logged in.
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        // Sets the base address on the shared manager instance before the request is built, so it
        // also stays set for later requests through that instance.
        managers.setHEADER_URL("https://api.example/jike/");
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getShouHuList(map), new RxObserverListener<List<PersonBean>>() {
            @Override
            public void onSuccess(List<PersonBean> result) {
                // A null result adds no rows.
                if (result == null) {
                    return;
                }
                for (PersonBean person : result) {
                    persons.add(person);
                    // A person with no name is listed under their phone number.
                    adapter.add(TextUtils.isEmpty(person.getName()) ? person.getPhone() : person.getName());
                }
            }

            // Errors are dropped without a message; the dialog keeps whatever rows it has.
            @Override
            public void onStatus(ErrorBean errorBean) {
            }
        }));
    }
}
