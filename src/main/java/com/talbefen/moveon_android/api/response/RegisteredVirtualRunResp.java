package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.model.beans.RegisteredVirtualRunBean;

import java.util.ArrayList;
import java.util.List;

/** The virtual runs of one category that the member registered for and that are running now. */
public class RegisteredVirtualRunResp extends BasicResponse {
    private List<RegisteredVirtualRunBean> viewAObject = new ArrayList<>();

    public List<RegisteredVirtualRunBean> getViewAObject() {
        return viewAObject;
    }

    /** The ids of the runs ticked on screen. */
    public List<Integer> getSelectedId() {
        List<Integer> ids = new ArrayList<>();
        for (RegisteredVirtualRunBean bean : viewAObject) {
            if (bean.isChecked()) ids.add(bean.getId());
        }
        return ids;
    }
}
