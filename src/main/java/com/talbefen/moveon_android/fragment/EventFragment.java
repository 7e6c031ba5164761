/*
 * Requests the event list behind a loading dialog, lets EventListResp store it, and then hands
 * EventCtrl the merged list the Warehouse builds for types 1000, 2000 and 3000. The controller is
 * created before the first load because the result callback writes into it. The controller's
 * pull-to-refresh calls getEvents again.
 */
package com.talbefen.moveon_android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseFragment;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.response.EventListResp;
import com.talbefen.moveon_android.controller.EventCtrl;

/**
 * Events tab: loads the virtual runs, virtual races and workout events into the Warehouse and
 * lists them, earliest first, when created and on every swipe-to-refresh.
 */
public class EventFragment extends BaseFragment {

    public EventCtrl mController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_event, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mController = new EventCtrl(this);
        getEvents();
    }

    public void getEvents() {
        // The dialog is hidden in the callback, whatever the outcome.
        HLoading.Dialog.Show(getActivity());
        HAPI.getInstance().Get(new Container(C.URL.App.GET_EVENTS)
                .setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, response, exception) -> {
                    HLoading.Dialog.Hide();
                    // A failed call or an unparsable body skips isValid, so this call leaves the
                    // Warehouse lists unchanged.
                    EventListResp resp = status ? response.getClazz(EventListResp.class) : null;
                    if (resp != null) resp.isValid(_mActivity);
                    // Runs on every outcome, so a failed load redraws from the lists the Warehouse
                    // already holds, which may be empty.
                    mController.setEventAdapter(Warehouse.getInstance().getEventCompatList(1000, 2000, 3000));
                }));
    }
}
