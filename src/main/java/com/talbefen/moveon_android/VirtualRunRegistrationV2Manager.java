package com.talbefen.moveon_android;

import com.talbefen.moveon_android.acore.util.UGson;
import com.talbefen.moveon_android.model.VirtualRunRegisterV2Details;
import com.talbefen.moveon_android.model.VirtualRunRegisterV2Request;
import com.talbefen.moveon_android.model.beans.VirtualRunDetailsBean;

/**
 * Holds the virtual run registration in progress, shared by the details, participant and
 * additional-info screens: the run's details, the request with its participants and the position
 * of the participant being edited (-1 while one is added).
 */
public class VirtualRunRegistrationV2Manager {
    private static VirtualRunRegistrationV2Manager sInstance;

    private VirtualRunDetailsBean mVirtualRunDetailsBean;
    private VirtualRunRegisterV2Request mRequest = new VirtualRunRegisterV2Request();
    private int mSelectedRequestPosition = -1;

    public static synchronized VirtualRunRegistrationV2Manager getInstance() {
        if (sInstance == null) sInstance = new VirtualRunRegistrationV2Manager();
        return sInstance;
    }

    /** Starts a new registration of the run, for one participant or for a team. */
    public void start(VirtualRunDetailsBean bean, boolean team) {
        mVirtualRunDetailsBean = bean;
        mRequest = new VirtualRunRegisterV2Request();
        mRequest.setVirtualRunId(bean.getId());
        mRequest.setRegistrationType(team ? "TEAM" : "INDIVIDUAL");
        mSelectedRequestPosition = -1;
    }

    public VirtualRunDetailsBean getVirtualRunDetailsBean() {
        return mVirtualRunDetailsBean;
    }

    public VirtualRunRegisterV2Request getRequest() {
        return mRequest;
    }

    public int getSelectedRequestPosition() {
        return mSelectedRequestPosition;
    }

    public void setSelectedRequestPosition(int position) {
        mSelectedRequestPosition = position;
    }

    public boolean isAddingRequestDetails() {
        return mSelectedRequestPosition == -1;
    }

    public boolean isTeamRegistration() {
        return "TEAM".equals(mRequest.getRegistrationType());
    }

    public boolean isIndividualRegistration() {
        return !isTeamRegistration();
    }

    /** A copy of the request to send: the fees are the server's to work out, so they are left out. */
    public VirtualRunRegisterV2Request getAPIRequest() {
        VirtualRunRegisterV2Request request = UGson.reflect(UGson.flatten(mRequest), VirtualRunRegisterV2Request.class);
        for (VirtualRunRegisterV2Details details : request.getRegistrationList()) {
            details.setEventFee(null);
            details.setPostageFee(null);
        }
        return request;
    }
}
