/*
 * Turns each share outcome into a "pictures_share_status" event. Its params pair the channel label
 * with a fixed status word: success, cancel or fail.
 */
package com.cyvolin.selfieplus.decorate;

import java.util.Map;

import com.lemon.share.ShareChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;

import analytics.params.ParamsBuilder;

/**
 * 上报分享按钮点击后的状况
 */
public class ShareStatusReporter implements ShareStatusListener {
    @Override
    public void onShareSuccess(ShareChannel shareChannel) {
        AnalyticsReporter.report("pictures_share_status", buildShareParams(shareChannel, "success"));
    }

    @Override
    public void onShareCancel(ShareChannel shareChannel) {
        AnalyticsReporter.report("pictures_share_status", buildShareParams(shareChannel, "cancel"));
    }

    @Override
    public void onShareFail(ShareChannel shareChannel) {
        AnalyticsReporter.report("pictures_share_status", buildShareParams(shareChannel, "fail"));
    }

    /**
     * All three callbacks route through here and differ only in the status string.
     */
    private Map<String,String> buildShareParams(ShareChannel channel, String status) {
        // The returned map carries the channel and the status.
        ParamsBuilder builder = ParamsBuilder.create(2);
        // A null channel is reported with an empty label instead of failing.
        builder.put("channel", channel == null ? "" : channel.getLabel());
        builder.put("status", status);
        return builder.build();
    }
}
