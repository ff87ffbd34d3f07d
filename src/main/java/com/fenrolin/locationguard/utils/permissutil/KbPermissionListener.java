package com.fenrolin.locationguard.utils.permissutil;

/**
 * Answer to a KbPermission request.
 */
public interface KbPermissionListener {

    /**
     * All the asked permissions are granted.
     */
    String onPermit(int requestCode, String... permission);

    /**
     * At least one of them was refused.
     */
    void onCancel(int requestCode, String... permission);
}
