// Stand-in for the AMap track SDK's AMapTrackClient (com.amap.api.track).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// It asks the stub backend, whose base URL is the system property locationguard.server:
//   POST {server}track/terminal  form sid, name              -> 1001 data {"tid": long}, else 1002
//   POST {server}track/history   form sid, tid, start, end   -> 1001 data [{"lat","lng","time"}...], else 1002
// on a background thread, and answers the OnTrackListener on the main thread. Without the setting,
// or when the backend cannot be reached, the answer is a failed query.
package com.amap.api.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.entity.HistoryTrack;
import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.model.HistoryTrackRequest;
import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.QueryTerminalRequest;
import com.amap.api.track.query.model.QueryTerminalResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMapTrackClient {
    public static final String SERVER_PROPERTY = "locationguard.server";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The context is not used in this stub and no AMap key is read; both queries go only to the
     * backend named by SERVER_PROPERTY, never to the AMap track service.
     */
    public AMapTrackClient(Context context) {
    }

    public void queryTerminal(final QueryTerminalRequest request, final OnTrackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                QueryTerminalResponse response;
                try {
                    Map<String, String> form = new LinkedHashMap<>();
                    form.put("sid", String.valueOf(request.getSid()));
                    form.put("name", request.getTerminalName() == null ? "" : request.getTerminalName());
                    JSONObject answer = post("track/terminal", form);
                    if ("1001".equals(answer.optString("status"))) {
                        JSONObject data = answer.optJSONObject("data");
                        long tid = data == null ? 0 : data.optLong("tid");
                        response = new QueryTerminalResponse(true, true, tid, "");
                    } else {
                        response = new QueryTerminalResponse(true, false, 0, answer.optString("message"));
                    }
                } catch (Exception e) {
                    response = new QueryTerminalResponse(false, false, 0, String.valueOf(e.getMessage()));
                }
                final QueryTerminalResponse result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryTerminalCallback(result);
                    }
                });
            }
        }, "track-terminal").start();
    }

    public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HistoryTrackResponse response;
                try {
                    Map<String, String> form = new LinkedHashMap<>();
                    // Only the ids and the time window are sent; the request's correction, recoup,
                    // gap and order settings have no effect in this stub.
                    form.put("sid", String.valueOf(request.getSid()));
                    form.put("tid", String.valueOf(request.getTid()));
                    form.put("start", String.valueOf(request.getStartTime()));
                    form.put("end", String.valueOf(request.getEndTime()));
                    JSONObject answer = post("track/history", form);
                    List<Point> all = new ArrayList<>();
                    if ("1001".equals(answer.optString("status"))) {
                        JSONArray data = answer.optJSONArray("data");
                        for (int i = 0; data != null && i < data.length(); i++) {
                            JSONObject p = data.getJSONObject(i);
                            all.add(new Point(p.getDouble("lat"), p.getDouble("lng"), p.optLong("time")));
                        }
                    }
                    response = new HistoryTrackResponse(true, new HistoryTrack(page(all, request)), "");
                } catch (Exception e) {
                    response = new HistoryTrackResponse(false, null, String.valueOf(e.getMessage()));
                }
                final HistoryTrackResponse result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHistoryTrackCallback(result);
                    }
                });
            }
        }, "track-history").start();
    }

    /** The request's page (1-based) of the points; a page size of 0 or less means all of them. */
    private static List<Point> page(List<Point> all, HistoryTrackRequest request) {
        // Paging is done here on the client over every point the backend returned, not by the
        // service; for example, page size 100 and page 3 give points 200 to 299, page 0 or less
        // counts as page 1, and a page past the end gives an empty list.
        int size = request.getPageSize();
        if (size <= 0) {
            return all;
        }
        int from = Math.max(0, (Math.max(1, request.getPage()) - 1) * size);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JSONObject post(String path, Map<String, String> form) throws Exception {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.trim().isEmpty()) {
            throw new IllegalStateException("no track server set (" + SERVER_PROPERTY + ")");
        }
        base = base.trim();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.toString().getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IllegalStateException("track server answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                text.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
