package com.fenrolin.locationguard.utils.permissutil;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Runtime permission request: KbPermission.with(activity).requestCode(n).permission(...)
 * .callBack(listener).send(). When everything is granted already the listener hears onPermit at
 * once; otherwise the system asks, and the activity forwards its onRequestPermissionsResult to
 * onRequestPermissionResult, which answers onPermit or onCancel.
 */
public class KbPermission {
    // Requests waiting for the system's answer; several screens may ask with the same code.
    private static final List<KbPermission> pending = new ArrayList<>();

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];
    private KbPermissionListener listener;

    private KbPermission(Activity activity) {
        this.activity = activity;
    }

    public static KbPermission with(Activity activity) {
        return new KbPermission(activity);
    }

    public KbPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public KbPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public KbPermission callBack(KbPermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public void send() {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (denied.isEmpty()) {
            listener.onPermit(requestCode, permissions);
            return;
        }
        pending.add(this);
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    /**
     * Takes the result the activity got. Each waiting request with this code whose permissions all
     * appear in the result (or were granted already) is answered: onPermit when every one of them
     * is granted, else onCancel.
     */
    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> asked = Arrays.asList(permissions);
        List<KbPermission> permitted = new ArrayList<>();
        List<KbPermission> cancelled = new ArrayList<>();
        Iterator<KbPermission> it = pending.iterator();
        while (it.hasNext()) {
            KbPermission req = it.next();
            if (req.activity.isDestroyed()) {
                // its screen is gone; nobody waits for this answer any more
                it.remove();
                continue;
            }
            if (req.requestCode != requestCode) continue;
            boolean answered = true;
            boolean granted = true;
            for (String p : req.permissions) {
                if (ContextCompat.checkSelfPermission(req.activity, p) == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                int i = asked.indexOf(p);
                if (i < 0) {
                    answered = false;
                } else if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (answered) {
                it.remove();
                (granted ? permitted : cancelled).add(req);
            }
        }
        for (KbPermission req : permitted) {
            req.listener.onPermit(requestCode, req.permissions);
        }
        for (KbPermission req : cancelled) {
            req.listener.onCancel(requestCode, req.permissions);
        }
    }
}
