// Stand-in for the AMap track SDK's HistoryTrackResponse (com.amap.api.track.query.model).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// Success means the query was answered; a window with no stored position gives an empty track.
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.HistoryTrack;

public class HistoryTrackResponse {
    private final boolean success;
    private final HistoryTrack historyTrack;
    private final String errorMsg;

    public HistoryTrackResponse(boolean success, HistoryTrack historyTrack, String errorMsg) {
        this.success = success;
        this.historyTrack = historyTrack;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public HistoryTrack getHistoryTrack() {
        return historyTrack;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
