package com.cyvolin.selfieplus.stats.report;

/**
 * Where an analytics event goes. A report with no channel goes to the default one.
 */
public enum AnalyticsChannel {
    /** The app-log (TOUTIAO) channel, code 1; the default. */
    TOUTIAO(1);

    public final int code;

    AnalyticsChannel(int code) {
        this.code = code;
    }

    /** The channel of this code, or the default one when no channel has it. */
    public static AnalyticsChannel fromCode(int code) {
        for (AnalyticsChannel channel : values()) {
            if (channel.code == code) {
                return channel;
            }
        }
        return TOUTIAO;
    }
}
