/*
 * Lists the cached user's contacts from getCanKans and lets a tapped row be deleted after a
 * confirm dialog. The tap stores the row's bean in kanBean, and the dialog's delete button sends
 * its uuid to deleteContracts. Every status reply to the delete then calls getContracts, which
 * replaces datas and rebuilds the adapter. Both requests add their subscriptions to one RxManager,
 * which onDestroy clears.
 */
package com.fenrolin.locationguard.activity.addcontract;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.adapter.CanKanAdapter;
import com.fenrolin.locationguard.bean.KanBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看紧急联系人
 */
public class UserKanActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    private ListView mView;
    private TextView tvEmpty;
    /**
     * Replaced as a whole by each successful load; row positions from the list view index into it.
     */
    private List<KanBean> datas = new ArrayList<>();
    private Dialog dialogs;
    /**
     * Set by a row tap and read when the delete button is pressed.
     */
    private KanBean kanBean;
    /**
     * Shared by getContracts and deleteContracts so that onDestroy can clear both requests'
     * subscriptions at once.
     */
    private RxManager manager = new RxManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_kan);
        activity = this;
        AppUtil.setStatusBarColor(this, R.color.bgMain);
        AppUtil.setBarTextColor(this, true);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        mView = findViewById(R.id.cankan_listview);
        tvEmpty = findViewById(R.id.empty_view);
        backLay.setOnClickListener(this);
        getContracts();
    }

    /**
     * A null or empty list, a failed request and status "1002" all show the empty text; any other
     * status leaves the views as they were.
     */
    private void getContracts() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.backend.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().getCanKans(map), new RxObserverListener<List<KanBean>>() {
            @Override
            public void onSuccess(List<KanBean> data) {
                if (null == data || data.isEmpty()) {
                    mView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                } else {
                    mView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                    datas = data;
                    setData();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                mView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                if ("1002".equals(errorBean.getStatus())) {
                    mView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }

            }
        }));
    }

    /**
     * Builds a new adapter and click listener over the current datas; the guard skips this when
     * there are no rows.
     */
    private void setData() {
        if (null == datas || datas.isEmpty()) return;
        CanKanAdapter adapter = new CanKanAdapter(activity, datas);
        mView.setAdapter(adapter);
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                kanBean = datas.get(i);
                showDelete();
            }
        });
    }

    /**
     * A new non-cancelable dialog is built per tap; its buttons go to the click field rather than
     * the activity's onClick.
     */
    private void showDelete() {
        dialogs = new Dialog(activity, R.style.Dialog);
        View view = View.inflate(activity, R.layout.dialog_delete_lay, null);
        TextView tvDelete = view.findViewById(R.id.delete_user_confirm);
        TextView tvThink = view.findViewById(R.id.think_user_btn);
        tvDelete.setOnClickListener(click);
        tvThink.setOnClickListener(click);
        dialogs.setCancelable(false);
        dialogs.setContentView(view);
        dialogs.show();
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.delete_user_confirm:
                    // The uuid is read when the button is pressed, so the request targets the row
                    // tapped last.
                    deleteContracts(kanBean.getUuid());
                    dialogs.dismiss();
                    break;
                case R.id.think_user_btn:
                    dialogs.dismiss();
                    break;
            }
        }
    };

    private void deleteContracts(String uuid) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL("https://api.backend.example/jike/");
        manager.addObserver(managers.doRequest(managers.getRequestService().deleteContracts(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Every status reply triggers a reload, so the list is rebuilt from what the
                // server now returns; only 1001 is reported as removed.
                if ("1001".equals(errorBean.getStatus())) {
                    ToastHelper.showCenterToast("移除成功");
                } else {
                    ToastHelper.showCenterToast(ExampleUtil.isEmpty(errorBean.getMessage()) ? "移除失败" : errorBean.getMessage());
                }
                getContracts();
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        manager.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
        }
    }
}
