/*
 * Maps each share target to two values: the label reported with a share's outcome and the package
 * of the app that receives it. WECHAT and MOMENTS use the same package, as do QQ and QZONE, so
 * only the label tells them apart.
 */
package com.lemon.share;

/**
 * The apps a picture or a link can be shared to, with the package that receives it.
 */
public enum ShareChannel {
    WECHAT("wechat", "com.tencent.mm"),
    MOMENTS("circle", "com.tencent.mm"),
    QQ("qq", "com.tencent.mobileqq"),
    QZONE("qzone", "com.tencent.mobileqq"),
    WEIBO("weibo", "com.sina.weibo");

    private final String label;
    private final String packageName;

    ShareChannel(String label, String packageName) {
        this.label = label;
        this.packageName = packageName;
    }

    /** The name reported with a share's outcome. */
    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }
}
