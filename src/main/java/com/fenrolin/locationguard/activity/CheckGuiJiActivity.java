/*
 * Shows one person's track for today on an AMap map. onCreate picks the track service id and
 * terminal name, either from the intent's PersonBean or from the cached login, then starts
 * queryTrack. queryTrack makes two asynchronous calls in a chain: a terminal lookup by name that
 * yields the tid, then a history-track query for midnight until now. The result either shows the
 * empty label or goes to drawTrackOnMap, which adds markers and a polyline and fits the camera.
 * The MapView gets every lifecycle call of the activity, forwarded to it in the overrides at the
 * end.
 */
package com.fenrolin.locationguard.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.track.AMapTrackClient;
import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.TrackPoint;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;
import com.fenrolin.locationguard.R;
import com.fenrolin.locationguard.bean.PersonBean;
import com.fenrolin.locationguard.utils.commonutil.AppUtil;
import com.fenrolin.locationguard.utils.commonutil.SharePManager;
import com.fenrolin.locationguard.utils.maputil.SimpleOnTrackListener;
import com.fenrolin.locationguard.utils.netutil.DateUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Today's track (00:00 to now) of one person: "come" "0" trial entry and "1" own track use the
 * cached sid and user id; "2" uses the PersonBean in "model".
 */
public class CheckGuiJiActivity extends AppCompatActivity implements View.OnClickListener {
    private MapView mMapView;
    private AMap mAMap;
    private TextView emptyTv;
    private AMapTrackClient aMapTrackClient;
    /**
     * Track service id; with terminalName it addresses the terminal lookup and the history query.
     */
    private long serviceId;
    /**
     * A user id string, used as the terminal's name in the lookup.
     */
    private String terminalName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkguiji);
        AppUtil.setStatusBarColor(this, R.color.white);
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView titleTv = findViewById(R.id.checkguiji_title);
        emptyTv = findViewById(R.id.checkguiji_empty_tv);
        backLay.setOnClickListener(this);

        // Any other "come" value, or none at all, falls to the cached login values.
        if ("2".equals(getIntent().getStringExtra("come"))) {
            PersonBean personBean = (PersonBean) getIntent().getSerializableExtra("model");
            serviceId = personBean.getSid();
            terminalName = personBean.getId_user();
            titleTv.setText(personBean.getName() + "的今日轨迹");
        } else {
            serviceId = SharePManager.getCachedSid();
            terminalName = SharePManager.getCachedUserid();
            titleTv.setText("我的今日轨迹");
        }

        mMapView = findViewById(R.id.checkguiji_map);
        // The saved state has to reach MapView.onCreate before getMap is called; the lifecycle
        // overrides below complete this pairing.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        // Zoom level 13 is the starting view. It stays in place when there is no track, and is
        // replaced by the bounds fit when points are drawn.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(13));
        aMapTrackClient = new AMapTrackClient(getApplicationContext());
        // Runs last, because both query callbacks use aMapTrackClient and mAMap.
        queryTrack();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_lay) {
            finish();
        }
    }

    /**
     * The history query needs the terminal's tid, which only the terminal lookup returns. That is
     * why the second call is made from inside the first one's callback.
     */
    private void queryTrack() {
        Calendar calendar = Calendar.getInstance();
        // The end time is captured before the calendar is moved back. At 14:35:20.123, for
        // example, the window runs from 00:00:00.000 to 14:35:20.123 of the same local day.
        final long endSys = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long startSys = calendar.getTimeInMillis();

        aMapTrackClient.queryTerminal(new QueryTerminalRequest(serviceId, terminalName), new SimpleOnTrackListener() {
            @Override
            public void onQueryTerminalCallback(QueryTerminalResponse queryTerminalResponse) {
                // Both checks are needed. A successful response for a name with no terminal also
                // ends in the empty label.
                if (queryTerminalResponse.isSuccess() && queryTerminalResponse.isTerminalExist()) {
                    long tid = queryTerminalResponse.getTid();
                    // The window from startSys to endSys is fixed when queryTrack runs. The other
                    // arguments are constants, the same on every call.
                    HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest(serviceId, tid, startSys, endSys,
                            0, 0, 5 * 1000, 0, 1, 100, "");
                    aMapTrackClient.queryHistoryTrack(historyTrackRequest, new SimpleOnTrackListener() {
                        @Override
                        public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                            // A failed response is treated the same as a missing track, so errors
                            // and empty days both show the empty label.
                            HistoryTrack historyTrack = historyTrackResponse.isSuccess() ? historyTrackResponse.getHistoryTrack() : null;
                            // Together these checks make sure drawTrackOnMap gets at least one
                            // point to build the camera bounds from.
                            if (historyTrack == null || historyTrack.getCount() == 0
                                    || historyTrack.getPoints() == null || historyTrack.getPoints().isEmpty()) {
                                showEmpty();
                            } else {
                                drawTrackOnMap(historyTrack.getPoints(), historyTrack.getStartPoint(), historyTrack.getEndPoint());
                            }
                        }
                    });
                } else {
                    showEmpty();
                }
            }
        });
    }

    /**
     * Only shows the label; drawTrackOnMap is what hides it again.
     */
    private void showEmpty() {
        emptyTv.setVisibility(View.VISIBLE);
    }

    /**
     * Runs in the history callback, only with a non-empty point list. It adds the start and end
     * markers when they have a location, then draws every raw point as one blue line of width 10.
     */
    private void drawTrackOnMap(List<Point> rawPoints, TrackPoint startPoint, TrackPoint endPoint) {
        emptyTv.setVisibility(View.GONE);
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.color(Color.BLUE).width(10);

        // Each marker is skipped on its own when its point or its location is null; the snippet
        // shows the point's locatetime, formatted.
        if (startPoint != null && startPoint.getLocation() != null) {
            LatLng latLng = new LatLng(startPoint.getLocation().getLat(), startPoint.getLocation().getLng());
            mAMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("开始")
                    .snippet(DateUtils.getDateToStringYYYYMMDDHHMM(startPoint.getLocatetime()))
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_position_start)));
        }
        if (endPoint != null && endPoint.getLocation() != null) {
            LatLng latLng = new LatLng(endPoint.getLocation().getLat(), endPoint.getLocation().getLng());
            mAMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title("结束")
                    .snippet(DateUtils.getDateToStringYYYYMMDDHHMM(endPoint.getLocatetime()))
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_position_end)));
        }

        // Each point goes into both the polyline and the bounds. The camera is fitted to the raw
        // points only, not to the two marker positions.
        for (Point p : rawPoints) {
            LatLng latLng = new LatLng(p.getLat(), p.getLng());
            polylineOptions.add(latLng);
            boundsBuilder.include(latLng);
        }
        mAMap.addPolyline(polylineOptions);
        // Animates to the box around all the points, with 30 of padding on each side.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30));
    }

    /**
     * This override and the ones after it pass the activity's lifecycle on to the MapView, which
     * needs onResume, onPause, onSaveInstanceState and onDestroy in step with the activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
