/*
 * Callbacks for the outcome of a share attempt, each given the channel that was used.
 */
package com.cyvolin.selfieplus.decorate;

import com.lemon.share.ShareChannel;

/**
 * 分享按钮点击的后的回调
 */
public interface ShareStatusListener {
    void onShareSuccess(ShareChannel shareChannel);

    void onShareCancel(ShareChannel shareChannel);

    void onShareFail(ShareChannel shareChannel);
}
