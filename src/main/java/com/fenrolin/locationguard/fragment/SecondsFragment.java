/*
 * Shows a track-history map tab: the user picks a person and a time window inside one local day,
 * and the query looks up that person's terminal on the track service and draws the returned path
 * with start and end markers and a marker that slides along it. Setup in onActivityCreated wires
 * the views, sets the default window from local midnight to now, points the target at the cached
 * own sid and user id, and requests the guarded-person list. It then creates the map behind a
 * location-permission request, which also starts a one-shot location fix that places a pulsing
 * marker. One click listener routes every tappable view, including the error dialog's buttons. The
 * query button sends users with a member flag of 0 to the VIP screen, and signed-out users go
 * through quick login, whose token exchange, login request and member check share one progress
 * dialog. serviceId, terminalName, startSys, endSys and page are the state that the pickers, the
 * chooser and the query all read and write.
 */
package com.fenrolin.locationguard.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.AlphaAnimation;
import com.amap.api.maps.model.animation.AnimationSet;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.MovingPointOverlay;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.TrackPoint;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.fenrolin.locationguard.QuickLoginUiConfig;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.activity.LoginActivity;
import com.fenrolin.locationguard.activity.VipServiceActivity;
import com.fenrolin.locationguard.activity.set.AllH5Activity;
import com.fenrolin.locationguard.base.MyApp;
import com.fenrolin.locationguard.bean.PersonBean;
import com.fenrolin.locationguard.bean.UserBean;
import com.fenrolin.locationguard.bean.VipBean;
import com.fenrolin.locationguard.utils.commonutil.ExampleUtil;
import com.fenrolin.locationguard.utils.commonutil.LogUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.commonutil.StringUtil;
import com.fenrolin.locationguard.utils.commonutil.ToastHelper;
import com.fenrolin.locationguard.utils.commonutil.UUIDUtils;
import com.fenrolin.locationguard.utils.dialogutil.ChooseUserUtil;
import com.fenrolin.locationguard.utils.maputil.SimpleOnTrackListener;
import com.fenrolin.locationguard.utils.netutil.DateUtils;
import com.fenrolin.locationguard.utils.netutil.EncryDataUtils;
import com.fenrolin.locationguard.utils.netutil.ErrorBean;
import com.fenrolin.locationguard.utils.netutil.RetrofitManagers;
import com.fenrolin.locationguard.utils.netutil.RxManager;
import com.fenrolin.locationguard.utils.netutil.RxObserverListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermission;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionListener;
import com.fenrolin.locationguard.utils.permissutil.KbPermissionUtils;
import com.fenrolin.locationguard.view.pickerview.TimePickerView;
import com.fenrolin.locationguard.view.pickerview.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements the location listener itself, so init() can register this fragment as the callback of
 * the one-shot location client.
 */
public class SecondsFragment extends Fragment implements AMapLocationListener {
    /**
     * Boxed coordinates of the last successful fix; onLocationChanged sets them just before
     * setHuXi reads them, and they stay null until then.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Pulsing ring and the icon drawn above it at the first fix; setHuXi creates them once and
     * this class never moves them afterwards.
     */
    Marker breatheMarker, breatheMarker_center;
    private MapView mMapView;
    private AMap mAMap;
    private Activity activity;
    /**
     * Overlays added by drawTrackOnMap: the polyline goes into polylines and the start and end
     * markers into endMarkers, so clearTracksOnMap can remove them before the next query.
     */
    private List<Polyline> polylines = new LinkedList<>();
    private List<Marker> endMarkers = new LinkedList<>();
    /**
     * Track service id and terminal name that searchGuiJiDian queries; they come from the cached
     * own account at startup and on reset, or from the chosen person.
     */
    public long serviceId;
    private AMapTrackClient aMapTrackClient;
    public String terminalName = "shouhu";
    private TextView startTime, endTime;
    private LinearLayout startLay, endLay, switchLay, openVipLay;
    /**
     * Query window in epoch milliseconds; setInitTime, the pickers, getSelectEnd and setEndTime
     * keep it within one local day, and the query button requires startSys < endSys.
     */
    private long startSys, endSys;
    private TextView checkTv, noInfoTv, warnTv1, warnTv2;
    private RelativeLayout chooseLay;
    /**
     * Page number passed to the history request; every assignment in this class sets it to 1, on a
     * new window, a new target, a failure or a pause.
     */
    private int page = 1;
    private TextView nameTv;
    private ImageView ivShowVip;
    /**
     * Error dialog built by showError; while it is non-null no second one opens, and its buttons
     * null it again when they dismiss it.
     */
    Dialog dialogs;
    /**
     * Created in init() and destroyed in onDestroy; stays null if setView never reached init.
     */
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Built on the first track with more than two points and reused, with its marker, for every
     * later track; the marker is not in endMarkers, so clearTracksOnMap leaves it on the map.
     */
    MovingPointOverlay smoothMarker;
    private Marker marker;
    /**
     * Created lazily on the main thread by showDialog and reused by later showDialog and
     * dismissDialog calls.
     */
    private ProgressDialog waitingDialog;
    /**
     * Set by onPause; until then onHiddenChanged does not repeat the permission check and list
     * request that onActivityCreated already made.
     */
    private boolean isSecondLoad;

    /**
     * Shared by the five views wired in initView and the two buttons of showError's dialog, so it
     * dispatches on view id.
     */
    View.OnClickListener click = new View.OnClickListener() {
        // Reused across clicks; the help and tutorial cases assign it before starting their page,
        // while the query case uses its own local intent.
        Intent intent;

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.choose_lay:
                    // The chooser reports back through the listener set below; each choice resets
                    // page to 1 and updates the name header.
                    ChooseUserUtil userUtil = new ChooseUserUtil(activity);
                    userUtil.showAllPerson();
                    userUtil.setCallListener(new ChooseUserUtil.CallListener() {
                        @Override
                        public void checkSelf() {
                            // Going back to oneself restores the target from the cached own sid
                            // and user id, the same values set at startup.
                            serviceId = SharePManager.getCachedSid();
                            terminalName = SharePManager.getCachedUserid();
                            page = 1;
                            nameTv.setText("我自己");
                        }

                        @Override
                        public void checkOther(PersonBean personBean) {
                            // A guarded person's sid and id_user become the service and terminal
                            // for the next query, from its first page.
                            serviceId = personBean.getSid();
                            terminalName = personBean.getId_user();
                            page = 1;
                            nameTv.setText(personBean.getName());
                        }
                    });
                    break;
                // Opens the web page activity with type 2; the tutorial button below uses type 1.
                case R.id.kefu_info:
                    intent = new Intent(activity, AllH5Activity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                    break;
                // Clearing the field after dismissing lets showError open a fresh dialog on the
                // next failure.
                case R.id.know_usersec_btn:
                    if (dialogs != null) {
                        dialogs.dismiss();
                        dialogs = null;
                    }
                    break;
                case R.id.check_usersec_jiaocheng:
                    intent = new Intent(activity, AllH5Activity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                    if (dialogs != null) {
                        dialogs.dismiss();
                        dialogs = null;
                    }
                    break;
                case R.id.start_guiji_lay:
                    // The picker returns text in the given pattern, and DateUtils.getSysTime turns
                    // that text into epoch milliseconds.
                    Util.alertTimerPicker(activity,
                            TimePickerView.Type.ALL, "yyyy-MM-dd HH:mm:ss", new Util.TimerPickerCallBack() {
                                @Override
                                public void onTimeSelect(String date) {
                                    //开始时间必须比现在早
                                    startSys = DateUtils.getSysTime(date);
                                    // A start in the future is clamped to the current time; the
                                    // else branch parses the same text again and gets the same
                                    // value.
                                    if (startSys > System.currentTimeMillis()) {
                                        startSys = System.currentTimeMillis();
                                    } else {
                                        startSys = DateUtils.getSysTime(date);
                                    }
                                    page = 1;
                                    startTime.setText(DateUtils.getDateToYMDHMS(startSys));
                                    // A new start always resets the end to 23:59 of the start's
                                    // local day, so this must run after startSys is assigned.
                                    endSys = setEndTime();
                                    endTime.setText(DateUtils.getDateToYMDHMS(endSys));
                                }
                            });
                    break;
                case R.id.end_guiji_lay:
                    Util.alertTimerPicker(activity,
                            TimePickerView.Type.ALL, "yyyy-MM-dd HH:mm:ss", new Util.TimerPickerCallBack() {
                                @Override
                                public void onTimeSelect(String date) {
                                    // The end is first forced into the start's local day by
                                    // getSelectEnd and then clamped to now. Example: with a start
                                    // of 08:00, picking 06:00 the next day shows a toast and gives
                                    // 23:59 of the start day, and if that is still ahead of now
                                    // the end becomes now.
                                    endSys = DateUtils.getSysTime(date);
                                    //开始时间和结束时间要在同一天内
                                    endSys = getSelectEnd(endSys);
                                    page = 1;
                                    if (endSys > System.currentTimeMillis()) {
                                        endSys = System.currentTimeMillis();
                                    }
                                    endTime.setText(DateUtils.getDateToYMDHMS(endSys));
                                }
                            });
                    break;

                // Query button: a blank cached user id means not logged in, and a cached member
                // flag of 0 opens the VIP screen; any other flag runs the query.
                case R.id.open_huiyuan_vip:
                    if (!ExampleUtil.isEmpty(SharePManager.getCachedUserid())) {
                        if (SharePManager.getCachedVip() == 0) {
                            Intent intent = new Intent(activity, VipServiceActivity.class);
                            startActivity(intent);
                        } else {
                            // Equal start and end times also fail this check and show the toast.
                            if (startSys < endSys) {
                                searchGuiJiDian();
                            } else {
                                ToastHelper.showCenterToast("所选开始时间不能晚于结束时间");
                            }
                        }
                    } else {
                        //未登录时先登录
                        loginAuth();//一键登录
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; the views are found and wired later in onActivityCreated
        // through the host activity.
        return inflater.inflate(R.layout.afragment_second, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Everything below needs the host activity, because views are looked up with
        // activity.findViewById rather than on the fragment's own view.
        if (getActivity() != null) {
            activity = getActivity();
            // initView must run before setInitTime, which writes into startTime and endTime.
            initView();
            setInitTime();
            serviceId = SharePManager.getCachedSid();
            terminalName = SharePManager.getCachedUserid();
            // The list request starts before the map exists; its status callback may reset the
            // target to the own account set just above.
            getList();

            //获取地图控件引用
            mMapView = activity.findViewById(R.id.second_map);
            // The map view needs onCreate before setPermission, because setView reads the map from
            // mMapView.
            mMapView.onCreate(savedInstanceState);
            aMapTrackClient = new AMapTrackClient(MyApp.getContext());
            setPermission();
        }
    }

    private void setInitTime() {
        // Default window runs from local midnight today to now.
        endSys = System.currentTimeMillis();
        String endData = DateUtils.getDateToYMDHMS(endSys);
        long now = System.currentTimeMillis();
        // Adding the zone's raw offset moves UTC into local time before taking the remainder of a
        // day. Example at UTC+8 (offset 28,800,000 ms) and local 10:30: the remainder is
        // 37,800,000 ms, and subtracting it gives local 00:00 today. The raw offset leaves out
        // daylight saving.
        startSys = now - (now + TimeZone.getDefault().getRawOffset()) % (24 * 60 * 60 * 1000);
        String startData = DateUtils.getDateToYMDHMS(startSys);
        startTime.setText(startData);
        endTime.setText(endData);
    }

    private void setPermission() {
        // Location permission gates map setup: setView runs at once when no request is needed, or
        // from onPermit once granted; a cancel leaves the map and the location fix unset on the
        // first visit.
        if (KbPermissionUtils.needRequestPermission()) {
            KbPermission.with(getActivity())
                    .requestCode(100)//请求码
                    .permission(Manifest.permission.ACCESS_COARSE_LOCATION)//权限组
                    .callBack(new KbPermissionListener() {
                        @Override
                        public String onPermit(int requestCode, String... permission) {
                            setView();
                            return null;
                        }

                        @Override
                        public void onCancel(int requestCode, String... permission) {

                        }
                    }).send();
        } else {
            setView();
        }
    }

    private void setView() {
        //1是会员，0是非会员
        if (1 == SharePManager.getCachedVip()) {
            // The null check skips the update if any initView lookup found nothing.
            if (warnTv1 != null && warnTv2 != null && ivShowVip != null && checkTv != null) {
                warnTv1.setVisibility(View.GONE);
                warnTv2.setVisibility(View.GONE);
                ivShowVip.setImageResource(R.mipmap.icon_location_trace);
                checkTv.setTextColor(Color.parseColor("#4088FF"));
            }
        } else {
            if (warnTv1 != null && warnTv2 != null && ivShowVip != null && checkTv != null) {
                warnTv1.setVisibility(View.VISIBLE);
                warnTv2.setVisibility(View.VISIBLE);
                ivShowVip.setImageResource(R.mipmap.icon_open_vip);
                checkTv.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        // The mAMap == null guard makes map setup and init() run once, although setView runs again
        // after each return to this tab.
        if (mAMap == null && mMapView != null) {
            mAMap = mMapView.getMap();
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(13));//地图缩放级别13
            mAMap.getUiSettings().setZoomControlsEnabled(false); //取消缩放按钮
            mAMap.setMyLocationEnabled(true);
            MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            // The location marker style refreshes every 10 minutes (10 * 60 * 1000 ms); the fully
            // transparent stroke and fill hide the accuracy circle.
            myLocationStyle.interval(10 * 60 * 1000);
            myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_position_start));
            myLocationStyle.myLocationType(2);//定位蓝点展示模式
            mAMap.setMyLocationStyle(myLocationStyle);

            // Starts the one-shot fix only after mAMap exists, because the fix callback adds
            // markers to it.
            init();
        }
    }

    //绘制轨迹
    private void drawTrackOnMap(List<Point> rawPoints, final TrackPoint startPoint, final TrackPoint endPoint) {
        // Draws one query result. The camera is fitted to all points; with more than two points it
        // is refitted to the first and second-to-last point and a marker moves along the path.
        // With two points or fewer the line and end markers stay drawn, but page is reset and the
        // error dialog opens.
        final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.BLUE).width(10);

        // Either end point may be missing, so each marker is added only when its point and
        // location exist.
        if (startPoint != null && startPoint.getLocation() != null) {
            LatLng latLng = new LatLng(startPoint.getLocation().getLat(), startPoint.getLocation().getLng());
            MarkerOptions startOptions = new MarkerOptions()
                    .position(latLng)
                    .title("开始")
                    .snippet(DateUtils.getDateToStringYYYYMMDDHHMM(startPoint.getLocatetime()))
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_position_start));
            Marker startMarker = mAMap.addMarker(startOptions);
            endMarkers.add(startMarker);
        }

        if (endPoint != null && endPoint.getLocation() != null) {
            LatLng latLng = new LatLng(endPoint.getLocation().getLat(), endPoint.getLocation().getLng());
            MarkerOptions endOption = new MarkerOptions()
                    .position(latLng)
                    .title("结束")
                    .snippet(DateUtils.getDateToStringYYYYMMDDHHMM(endPoint.getLocatetime()))
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_position_end));
            Marker endMarker = mAMap.addMarker(endOption);
            endMarkers.add(endMarker);
        }

        //把轨迹点加入折线并计算显示范围
        List<LatLng> mapList = new ArrayList<>();
        // Each raw point feeds the polyline, the bounds and mapList, which the moving marker uses
        // below.
        for (Point p : rawPoints) {
            LatLng mapLatLng = new LatLng(p.getLat(), p.getLng());
            polylineOptions.add(mapLatLng);
            mapList.add(mapLatLng);
            boundsBuilder.include(mapLatLng);
        }
        Polyline mTrackMatchPolyline = mAMap.addPolyline(polylineOptions);
        polylines.add(mTrackMatchPolyline);
        // The 30 px padding keeps the line off the map edges.
        mAMap.animateCamera(CameraUpdateFactory
                .newLatLngBounds(boundsBuilder.build(), 30));

        //将轨迹平滑移动
        if (mapList.size() > 2) {
            LatLngBounds.Builder boundsBuilder1 = new LatLngBounds.Builder();
            boundsBuilder1.include(mapList.get(0));
            boundsBuilder1.include(mapList.get(mapList.size() - 2));
            mAMap.animateCamera(CameraUpdateFactory
                    .newLatLngBounds(boundsBuilder1.build(), 50));
            // The moving marker is made once, and each later track only replaces its point list.
            if (smoothMarker == null) {
                marker = mAMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.point6)).anchor(0.5f, 0.5f));
                smoothMarker = new MovingPointOverlay(mAMap, marker);
            }
            //获取轨迹坐标点
            LatLng drivePoint = mapList.get(0);
            // calShortestDistancePoint returns an index and the point on the path nearest to
            // drivePoint. The list is cut at that index and the element there is replaced by
            // drivePoint, so the motion starts exactly at it. subList is a view backed by mapList.
            Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(mapList, drivePoint);
            mapList.set(pair.first, drivePoint);
            List<LatLng> subList = mapList.subList(pair.first, mapList.size());
            //点的集合，只需要经纬度
            smoothMarker.setPoints(subList);
            //整体动画时间
            smoothMarker.setTotalDuration(40);
            //设置监听
            smoothMarker.setMoveListener(
                    new MovingPointOverlay.MoveListener() {
                        @Override
                        public void move(final double distance) {

                        }
                    });
            smoothMarker.startSmoothMove();
        } else {
            // Resets paging and shows the error dialog, the same as for an empty result.
            page = 1;
            showError();
        }
    }

    //此方法为清除上一次的轨迹相关覆盖物
    private void clearTracksOnMap() {
        // Removes every overlay drawn by earlier queries, then empties both lists so the next
        // query starts from none.
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        for (Marker marker : endMarkers) {
            marker.remove();
        }
        endMarkers.clear();
        polylines.clear();
    }

    @Override
    public void onPause() {
        // Marks the tab as left, so the next return reloads, and resets the page.
        super.onPause();
        page = 1;
        isSecondLoad = true;
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // Destroys the map view and the location client only when they were created.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        if (mMapView != null) {
            mMapView.onResume();
        }
        // A resume while visible counts as showing the tab again, so it goes through
        // onHiddenChanged(false).
        if (isVisible()) {
            onHiddenChanged(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only after a pause: the permission check refreshes the member look (and builds
        // the map if it is still missing), and the guarded list is fetched again.
        if (!hidden && isSecondLoad) {
            setPermission();
            getList();
        }
    }

    private void loginAuth() {
        // Operator type 5 goes straight to the normal login screen; otherwise the number is
        // prefetched and the one-pass screen is opened.
        if (MyApp.quickLogin.getOperatorType(activity) == 5) { //判断运营商类型，无法使用一键登录时走普通登录
            //采用我们自己的登录方式
            toIntent(LoginActivity.class);
        } else {
            // Stored in a static field of QuickLoginUiConfig before the login UI is requested.
            QuickLoginUiConfig.activity = getActivity();
            MyApp.quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {

                @Override
                public void onGetMobileNumberSuccess(String YDToken, final String mobileNumber) {
                    //预取号成功，加载一键登录界面
                    MyApp.quickLogin.onePass(new QuickLoginTokenListener() {
                        @Override
                        public void onGetTokenSuccess(String YDToken, String accessToken) {
                            // Both tokens go to the server, which answers with the phone number
                            // used by toLogin.
                            getphonebytoken(YDToken, accessToken);
                        }

                        @Override
                        public void onGetTokenError(String YDToken, String msg) {
                            // Any failure in the quick-login path falls back to the normal login
                            // screen.
                            toIntent(LoginActivity.class);
                        }
                    });
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    toIntent(LoginActivity.class);
                }

                @Override
                public boolean onExtendMsg(JSONObject json) {
                    return super.onExtendMsg(json);
                }
            });
        }
    }

    /**
     * The loading dialog opened here is closed by toLogin's status and error callbacks, or here
     * when no number comes back.
     */
    private void getphonebytoken(String token, String accessToken) {
        showDialog();
        // Request map: the app version and channel from resources, plus the two tokens.
        Map<String, String> map = new HashMap<>();
        map.put("versions", getString(R.string.update_version));
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("token", token);
        map.put("accessToken", accessToken);
        RxManager rxManager = new RxManager();
        // The shared request manager's base address is set before each request in this class.
        RetrofitManagers.getInstance().setHEADER_URL("https://service.example/api/");
        rxManager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance().getRequestService().getphonebytoken(map), new RxObserverListener<String>() {
            @Override
            public void onSuccess(String phone) {

                // A null phone ends the flow here; the dialog closes and no message is shown.
                if (phone != null) {
                    toLogin(phone);
                } else {
                    dismissDialog();
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }

            @Override
            public void onStatus(ErrorBean bean) {
                // Only status 1002 opens the login screen. Every status but 1001 closes the dialog.
                if (!"1001".equals(bean.getStatus())) {
                    dismissDialog();
                }
                if ("1002".equals(bean.getStatus())) {
                    toIntent(LoginActivity.class);
                }
            }
        }));
    }

    private void toLogin(String phone) {
        // Logs in with the phone number from the token exchange; on success it caches the account
        // fields, closes the quick-login screen and refreshes the member flag.
        String phoneModel = UUIDUtils.getDeviceBrand() + UUIDUtils.getSystemModel();
        String mac = UUIDUtils.getMac(activity);
        String androidId = UUIDUtils.getAndroidId(activity);
        //双卡分别取两个卡槽的IMEI
        String imei = UUIDUtils.getIMEI(activity, 0);
        String imei2 = UUIDUtils.getIMEI(activity, 1);
        Map<String, String> map = new HashMap<>();

        map.put("phone", phone);
        map.put("code", "");
        map.put("login_method", "2");
        map.put("versions", getString(R.string.update_version));
        // Seconds since the epoch, from millis / 1000.
        map.put("date_time", String.valueOf(System.currentTimeMillis() / 1000));
        // The key is computed from the map as it stands at this point, so only phone, code,
        // login_method, versions and date_time go into it. Fields put after this line are sent but
        // are not part of the key, and moving a put across this line changes the key.
        String key = EncryDataUtils.encryData(ExampleUtil.formatUrlMap(map, true, true), "user_Login");
        map.put("key", key);
        map.put("qudao", getString(R.string.youmeng_channel));
        map.put("device", "android");
        map.put("imei", StringUtil.toVoidNull(imei));
        map.put("imei1", StringUtil.toVoidNull(imei2));
        map.put("device_id", StringUtil.toVoidNull(imei));
        map.put("androidid", StringUtil.toVoidNull(androidId));
        map.put("mac", StringUtil.toVoidNull(mac));
        map.put("phone_model", StringUtil.toVoidNull(phoneModel));
        map.put("oaid", "");
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://service.example/api/");
        rxManager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance().getRequestService().toLogin(map), new RxObserverListener<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    // These cached sid and uuid values are what startup, checkSelf and getList's
                    // reset later read as the own target.
                    SharePManager.setCachedSid(userBean.getGd_web_api_sid());
                    SharePManager.setCachedUserid(userBean.getUuid());
                    SharePManager.setCachedPhone(userBean.getPhone());
                    SharePManager.setCachedUserName(userBean.getNick_name());
                    MyApp.quickLogin.quitActivity();
                    getIsVip();
                } else {
                    ToastHelper.showCenterToast("登录失败！请使用其他方式登录");
                }
            }

            @Override
            public void onStatus(ErrorBean bean) {
                // The dialog opened in getphonebytoken is closed here or in onError, not in
                // onSuccess.
                dismissDialog();
                if ("1001".equals(bean.getStatus())) {
                    ToastHelper.showCenterToast("登录成功");
                } else {
                    ToastHelper.showCenterToast(bean.getMessage() == null ? "" : bean.getMessage());
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissDialog();
            }
        }));

    }

    private void toIntent(Class clazz) {
        Intent tokenLoginIntent = new Intent(activity, clazz);
        startActivity(tokenLoginIntent);
    }

    private synchronized void showDialog() {

        // 子线程更新ui
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Built once and not cancelable, so only dismissDialog closes it.
                if (waitingDialog == null) {
                    waitingDialog = new ProgressDialog(activity);
                    waitingDialog.setIndeterminate(true);
                    waitingDialog.setCancelable(false);
                }
                if (waitingDialog != null) {
                    // Skipped while it is already showing or once the activity is destroyed.
                    if (!waitingDialog.isShowing() && !activity.isDestroyed()) {
                        waitingDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 取消加载对话框
     */
    private synchronized void dismissDialog() {

        // 子线程更新ui
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog was ever created or it is not showing.
                if (waitingDialog != null) {
                    if (waitingDialog.isShowing()) {
                        if (!activity.isDestroyed()) {
                            waitingDialog.dismiss();
                        }
                    }
                }
            }
        });
    }

    private void getIsVip() {
        // Asks the server whether the cached user is a member and stores is_member as the cached
        // flag, which setView and the query button read on their next run; a status response
        // changes nothing.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://service.example/api/");
        rxManager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance().getRequestService().isVip(map), new RxObserverListener<VipBean>() {
            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null) {
                    SharePManager.setCachedVip(vipBean.getIs_member());

                }
            }

            @Override
            public void onStatus(ErrorBean bean) {

            }
        }));

    }

    private void initView() {
        // Finds views in the host activity and wires the five clickable ones to the shared
        // listener; checkTv and nameTv only have their text or color changed elsewhere.
        checkTv = activity.findViewById(R.id.chakan_guiji);
        noInfoTv = activity.findViewById(R.id.kefu_info);
        chooseLay = activity.findViewById(R.id.choose_lay);
        switchLay = activity.findViewById(R.id.user_switch_lay);
        nameTv = activity.findViewById(R.id.check_name_tv);
        warnTv1 = activity.findViewById(R.id.vip_show_warn1);
        warnTv2 = activity.findViewById(R.id.vip_show_warn2);
        startLay = activity.findViewById(R.id.start_guiji_lay);
        startTime = activity.findViewById(R.id.guiji_start_time);
        endLay = activity.findViewById(R.id.end_guiji_lay);
        endTime = activity.findViewById(R.id.guiji_end_time);
        openVipLay = activity.findViewById(R.id.open_huiyuan_vip);
        ivShowVip = activity.findViewById(R.id.open_vip_show_iv);


        startLay.setOnClickListener(click);
        endLay.setOnClickListener(click);
        openVipLay.setOnClickListener(click);
        chooseLay.setOnClickListener(click);
        noInfoTv.setOnClickListener(click);
    }

    private void init() {
        // One-shot, high-accuracy fix reported to onLocationChanged; any exception during setup is
        // printed, and the map then gets no pulsing marker.
        try {
            mlocationClient = new AMapLocationClient(MyApp.getContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setOnceLocation(true);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only error code 0 counts as a fix; other codes and a null result are only logged.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                setHuXi();
            } else {
                //显示错误信息
                Log.i("denies", aMapLocation.getErrorInfo());
            }
        } else {
            Log.i("denies", "location为空");
        }
    }

    private void setHuXi() {
        //在当前位置显示呼吸动画
        if (breatheMarker == null) {
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions markerOptions1 = new MarkerOptions()
                    .position(latLng)//设置位置，必填项。
                    .zIndex(1)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.marker_circle_64));
            breatheMarker = mAMap.addMarker(markerOptions1);//动画marker

            MarkerOptions markerOptions2 = new MarkerOptions()
                    .position(latLng)//设置位置，必填项。
                    .zIndex(2)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.icon_position_start));
            breatheMarker_center = mAMap.addMarker(markerOptions2);//中间点marker

        }
        // Every 2000 ms the ring fades from 0.5 to 0 alpha while growing from 1x to 3.5x,
        // repeating forever with linear timing.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 0f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 3.5f, 1, 3.5f);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new LinearInterpolator());
        breatheMarker.setAnimation(animationSet);
        breatheMarker.startAnimation();
    }

    private void searchGuiJiDian() {
        // Two-step query: the terminal is looked up by serviceId and terminalName to get its tid,
        // then the history from startSys to endSys at the current page is requested and drawn. Old
        // overlays are cleared first, so a failed query leaves an empty track area plus the error
        // dialog.
        clearTracksOnMap();
        aMapTrackClient.queryTerminal(new QueryTerminalRequest(serviceId, terminalName), new SimpleOnTrackListener() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                // A failed lookup, a missing terminal, a failed history call and an empty track
                // each show the error dialog and reset page to 1.
                if (queryTerminalResponse.isSuccess()) {
                    if (queryTerminalResponse.isTerminalExist()) {
                        // 当前terminal已经创建
                        long tid = queryTerminalResponse.getTid();
                        LogUtil.log("tid" + tid);
                        //轨迹查询
                        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(serviceId, tid, startSys, endSys,
                                0, 0, 5 * 1000, 0, page, 100, "");
                        aMapTrackClient.queryHistoryTrack(historyTrackRequest, new SimpleOnTrackListener() {
                            @Override
                            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                                if (historyTrackResponse.isSuccess()) {
                                    HistoryTrack historyTrack = historyTrackResponse.getHistoryTrack();

                                    // A null track or a zero count is handled like a failure and
                                    // stops before drawing.
                                    if (null == historyTrack || historyTrack.getCount() == 0) {
                                        showError();
                                        page = 1;
                                        return;
                                    }

                                    ArrayList<Point> points = historyTrack.getPoints();
                                    drawTrackOnMap(points, historyTrack.getStartPoint(), historyTrack.getEndPoint());
                                } else {
                                    showError();
                                    page = 1;
                                }
                            }

                        });
                    } else {
                        showError();
                        page = 1;
                    }
                } else {
                    showError();
                    page = 1;
                }
            }
        });
    }

    /**
     * 获取被守护端列表
     */
    private void getList() {
        // Requests the people guarded by the cached user; a null or empty list hides the person
        // switch row, and any entry shows it.
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager rxManager = new RxManager();
        RetrofitManagers.getInstance().setHEADER_URL("https://service.example/api/");
        rxManager.addObserver(RetrofitManagers.getInstance().doRequest(RetrofitManagers.getInstance().getRequestService().getShouHuList(map), new RxObserverListener<List<PersonBean>>() {
            @Override
            public void onSuccess(List<PersonBean> list) {
                if (list == null || list.isEmpty()) {
                    switchLay.setVisibility(View.GONE);
                } else {
                    switchLay.setVisibility(View.VISIBLE);
                }
            }

            // Any status response puts the target back to the own cached sid and user id, and the
            // header with it. Only 1002 hides the switch row.
            @Override
            public void onStatus(ErrorBean bean) {
                serviceId = SharePManager.getCachedSid();
                terminalName = SharePManager.getCachedUserid();
                nameTv.setText("我自己");
                if ("1002".equals(bean.getStatus())) {
                    switchLay.setVisibility(View.GONE);
                }
            }
        }));

    }

    private void showError() {
        // Shows at most one error dialog at a time. It can't be cancelled by back or outside taps,
        // so it closes only through its two buttons, which click handles.
        if (dialogs != null) {
            return;
        }
        dialogs = new Dialog(activity, R.style.Dialog);
        View view1 = View.inflate(activity, R.layout.dialog_locerrorsec_lay, null);
        TextView jiaocheng = view1.findViewById(R.id.check_usersec_jiaocheng);
        TextView knowbtn = view1.findViewById(R.id.know_usersec_btn);
        jiaocheng.setOnClickListener(click);
        knowbtn.setOnClickListener(click);
        dialogs.setCancelable(false);
        dialogs.setContentView(view1);
        dialogs.show();
    }

    //开始时间和结束时间在同一天内
    private long getSelectEnd(long selectTime) {
        // Keeps an end time inside the local day of startSys, ending at 23:59:00. Example with a
        // start of 08:00: a pick at 15:00 the same day is kept, a pick before that day's midnight
        // becomes 23:59, and a pick at or after 23:59, such as 10:00 the next day, shows a toast
        // and becomes 23:59. An end before the start on the same day is kept.
        long SysTime = startSys + TimeZone.getDefault().getRawOffset();
        // Same midnight arithmetic as setInitTime, based on startSys instead of now.
        long startDay = startSys - SysTime % (24 * 60 * 60 * 1000);
        // 23 h 59 min after midnight: 82,800,000 + 3,540,000 = 86,340,000 ms.
        long endDay = startDay + 23 * 60 * 60 * 1000 + 59 * 60 * 1000;
        if (endDay > selectTime) {
            if (startDay > selectTime)//结束时间早于开始当天的零点，则取当天的结束时间
            {
                selectTime = endDay;
            }
        } else {
            ToastHelper.showCenterToast("开始时间和结束时间要在同一天内");
            selectTime = endDay;
        }
        return selectTime;
    }

    //开始时间设置当天的结束时间点 23:59
    private long setEndTime() {
        // Returns 23:59:00 on the local day of startSys with the same arithmetic as getSelectEnd;
        // the start picker uses it as the default end.
        long SysTime = startSys + TimeZone.getDefault().getRawOffset();
        long startDay = startSys - SysTime % (24 * 60 * 60 * 1000);
        long endDay = startDay + 23 * 60 * 60 * 1000 + 59 * 60 * 1000;
        return endDay;
    }
}
