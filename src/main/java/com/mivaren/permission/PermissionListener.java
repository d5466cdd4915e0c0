package com.mivaren.permission;

/**
 * Told of a permission's grant state: once on registering, then on each change.
 */
public interface PermissionListener {
    void onPermissionUpdate(PermissionManager permissionManager, boolean newState);
}
