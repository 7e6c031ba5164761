/*
 * Fetches the merchandise list and passes it to MerchandiseCtrl. Unlike the events tab, it shows
 * no loading dialog, stores nothing and hands the controller null on a failed load. The refresh
 * listener is set here after the first load starts.
 */
package com.talbefen.moveon_android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.controller.MerchandiseCtrl;
import com.talbefen.moveon_android.model.beans.MerchandiseBean;

import java.util.List;

/** Merchandise tab: loads the merchandise list when created and on every swipe-to-refresh. */
public class MerchandiseFragment extends BaseFragment {

    public static class MerchandiseListResp extends BasicResponse {
        /**
         * Null when the body lacks it; getMerchandise passes it on as it is when the code reports
         * success.
         */
        public List<MerchandiseBean> viewAObject;
    }

    public MerchandiseCtrl mController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_merchandise, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before the first load, since the result callback writes into it.
        mController = new MerchandiseCtrl(this);
        getMerchandise();

        final SwipeRefreshLayout swipeRefreshLayout = mRootView.findViewById(R.id.srlMerchandise);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is hidden at once; the reload shows no progress of its own.
            swipeRefreshLayout.setRefreshing(false);
            getMerchandise();
        });
    }

    /** A failed load shows the no-result view. */
    public void getMerchandise() {
        HAPI.getInstance().Get(new Container(C.URL.App.GET_MERCHANDISE_LIST)
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, response, exception) -> {
                    MerchandiseListResp resp = status ? response.getClazz(MerchandiseListResp.class) : null;
                    // Null for a failed call, a body that did not parse or a refused code; a
                    // successful answer passes its list, which may itself be null.
                    mController.setMerchandiseAdapter(resp != null && resp.getCode() ? resp.viewAObject : null);
                }));
    }
}
