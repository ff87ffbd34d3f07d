/*
 * Loads the people the user guards into a spinner once, when the screen opens. On save it checks
 * the selected person and the typed place, then sends both to the server. Both requests use the
 * shared RetrofitManagers instance: its base address is set first, then the call is sent through
 * doRequest, with a new RxManager holding the observer. For the save, the server's status message
 * is shown as a toast; only status 1001 closes the screen.
 */
package com.fenrolin.locationguard.activity.address;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PersonBean;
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
 * Place alert (members): pick one guarded person, type a place and save it on the server. The
 * server turns the person's arrival there into a message that the home tab's polling shows.
 */
public class AddressWarnActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Base address set on the shared RetrofitManagers before each request from this screen.
     */
    private static final String BASE_URL_JIKETIANXIA = "https://api.example/jike/";

    private Spinner personSpinner;
    private EditText addressEt;
    private TextView emptyTv;
    /**
     * Kept in step with the spinner's entries, so the spinner's selected position indexes straight
     * into this list.
     */
    private List<PersonBean> persons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresswarn);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView saveTv = findViewById(R.id.addresswarn_save_tv);
        personSpinner = findViewById(R.id.addresswarn_person_spinner);
        addressEt = findViewById(R.id.addresswarn_address_et);
        emptyTv = findViewById(R.id.addresswarn_empty_tv);
        backLay.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        // The list is fetched once per screen creation and is not reloaded afterwards.
        getShouHuList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.addresswarn_save_tv:
                // The place is trimmed before the emptiness check.
                String address = addressEt.getText().toString().trim();
                int position = personSpinner.getSelectedItemPosition();
                // The person check comes before the place check, and the range test keeps
                // persons.get from going out of bounds. An empty list or no selection shows the
                // prompt to pick a friend first.
                if (persons.isEmpty() || position < 0 || position >= persons.size()) {
                    ToastHelper.showCenterToast("请先选择守护的好友");
                } else if (ExampleUtil.isEmpty(address)) {
                    ToastHelper.showCenterToast("请输入地点");
                } else {
                    addAddressWarn(persons.get(position), address);
                }
                break;
        }
    }

    /**
     * Asks the server for the people this user guards. On success the spinner is filled; status
     * 1002 empties it; other statuses leave it as it was.
     */
    private void getShouHuList() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        // The app version from resources is sent with both requests.
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().getShouHuList(map), new RxObserverListener<List<PersonBean>>() {
            @Override
            public void onSuccess(List<PersonBean> result) {
                // Clearing first keeps a second load from adding duplicate entries. A null result
                // leaves the list empty, which shows the empty label.
                persons.clear();
                if (result != null) {
                    persons.addAll(result);
                }
                setPersons();
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Only status 1002 clears the list. Other statuses leave the current entries, if
                // there are any.
                if ("1002".equals(errorBean.getStatus())) {
                    persons.clear();
                    setPersons();
                }
            }
        }));
    }

    /**
     * Rebuilds the spinner from persons. Each entry reads "name phone", in the same order as the
     * list, and a new adapter is set each time.
     */
    private void setPersons() {
        List<String> names = new ArrayList<>();
        for (PersonBean bean : persons) {
            names.add(bean.getName() + " " + bean.getPhone());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        personSpinner.setAdapter(adapter);
        emptyTv.setVisibility(persons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the current user id, the chosen person's id_user, the place and the version. The
     * outcome is handled only in onStatus.
     */
    private void addAddressWarn(PersonBean person, String address) {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("id_user_other", person.getId_user());
        map.put("address", address);
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());

        RxManager rxManager = new RxManager();
        RetrofitManagers managers = RetrofitManagers.getInstance();
        managers.setHEADER_URL(BASE_URL_JIKETIANXIA);
        rxManager.addObserver(managers.doRequest(managers.getRequestService().addAddressWarn(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onStatus(ErrorBean errorBean) {
                // Any status shows its message, or an empty toast when there is none. Only 1001
                // closes the screen; otherwise the user stays on it and can save again.
                ToastHelper.showCenterToast(errorBean.getMessage() == null ? "" : errorBean.getMessage());
                if ("1001".equals(errorBean.getStatus())) {
                    finish();
                }
            }
        }));
    }
}
