// Stand-in for the AMap track SDK's OnTrackListener (com.amap.api.track).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.amap.api.track;

import com.amap.api.track.query.model.HistoryTrackResponse;
import com.amap.api.track.query.model.QueryTerminalResponse;

public interface OnTrackListener {
    void onQueryTerminalCallback(QueryTerminalResponse response);

    void onHistoryTrackCallback(HistoryTrackResponse response);
}
