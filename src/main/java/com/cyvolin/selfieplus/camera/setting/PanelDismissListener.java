/*
 * Called by the setting controller before it opens content; the manager then closes both panels.
 */
package com.cyvolin.selfieplus.camera.setting;

public interface PanelDismissListener {
    void dismissPanel();
}
