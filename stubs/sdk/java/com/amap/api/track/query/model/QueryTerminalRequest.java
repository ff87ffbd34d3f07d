// Stand-in for the AMap track SDK's QueryTerminalRequest (com.amap.api.track.query.model).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.amap.api.track.query.model;

public class QueryTerminalRequest {
    private final long sid;
    private final String terminalName;

    public QueryTerminalRequest(long sid, String terminalName) {
        this.sid = sid;
        this.terminalName = terminalName;
    }

    public long getSid() {
        return sid;
    }

    public String getTerminalName() {
        return terminalName;
    }
}
