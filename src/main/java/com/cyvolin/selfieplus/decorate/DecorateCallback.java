/*
 * Callback contract through which a decorate page hands back its result or signals that it closed.
 */
package com.cyvolin.selfieplus.decorate;

/**
 * 可装饰页面回调结果接口
 */
public interface DecorateCallback {
    void onResult(int mode, String text, String currentEffect);

    void onClose();
}
