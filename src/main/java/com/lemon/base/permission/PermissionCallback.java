/*
 * Declares how a permission request reports back: either a granted or denied result, or a retry
 * when the request ended without an answer.
 */
package com.lemon.base.permission;

/**
 * The outcome of a runtime permission request: onResult(true) when every permission asked for is
 * granted, onResult(false) when one is denied, onRetry() when the system cancelled the request
 * (it gave no answer) so that it may be asked again.
 */
public interface PermissionCallback {

    void onResult(boolean granted);

    void onRetry();
}
