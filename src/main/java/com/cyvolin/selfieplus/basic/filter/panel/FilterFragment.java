/*
 * Filter panel page that uses the default simple pattern and, when the face model manager reports
 * it enabled, keeps the face model view's level in step with the filter. On each filter selection
 * the level is reread from that item's JSON and its region. On init or page show it is reread from
 * the manager's current filter id. The view is also refreshed on each of these and when the page
 * hides.
 */
package com.cyvolin.selfieplus.basic.filter.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.cyvolin.selfieplus.basic.filter.DefaultSimplePattern;
import com.cyvolin.selfieplus.basic.filter.SimpleFilterFragment;
import com.cyvolin.selfieplus.manager.FaceModelManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterFragment extends SimpleFilterFragment {
    FaceModelManager faceModelManager;

    public FilterFragment() {
        simplePattern = new DefaultSimplePattern();
        faceModelManager = FaceModelManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Scrolls to the entry with id 10 only when findPositionById finds it; -1 means it was not
        // found.
        int position = findPositionById(10L);
        if (position != -1) {
            scrollToItem(position);
        }
        return root;
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        if (isFaceModelEnabled()) {
            applyDefaultFaceLevel();
        }
    }

    private boolean isFaceModelEnabled() {
        return faceModelManager.isEnabled();
    }

    @Override
    protected void applyFilterSelection(int itemIndex, long groupId, CameraRegion region, FilterItem item,boolean mustShow) {
        super.applyFilterSelection(itemIndex, groupId, region, item,mustShow);

        try {
            if (faceModelView != null) {
                // A JSONException from malformed extra JSON is caught below, so the selection from
                // super stays applied but the level is not updated. A missing detail_type yields
                // -1.
                JSONObject extraJson = new JSONObject(item.getExtraJson());
                int detailType = extraJson.optInt("detail_type", -1);

                int faceModelLevel = simplePattern.readLevel(detailType, String.valueOf(region.effectId), region.type);
                faceModelView.setFaceModelLevel(faceModelLevel);
                faceModelView.refresh();
                faceModelView.setTextVisible(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void init() {
        super.init();
        if (isFaceModelEnabled()) {
            applyDefaultFaceLevel();
        }
    }

    private void applyDefaultFaceLevel() {
        if (faceModelView != null) {
            faceModelView.refresh();
            if (faceModelManager != null) {
                long curId = faceModelManager.getCurrentFilterId();
                // Uses the manager's current filter id as the effect id, with 15 passed as both
                // the detail type and the region type.
                int level = simplePattern.readLevel(15, String.valueOf(curId), 15);
                faceModelView.setFaceModelLevel(level);
            }
            faceModelView.setTextVisible(View.VISIBLE);
        }
    }

    @Override
    public void onPageHidden() {
        // Only refreshes the view; the level is not changed on hide.
        if (isFaceModelEnabled() && faceModelView != null) {
            faceModelView.refresh();
        }
    }
}
