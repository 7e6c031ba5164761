package com.talbefen.moveon_android.activity.virtual_run;

import android.content.Intent;
import android.os.Bundle;

import com.talbefen.moveon_android.VirtualRunRegistrationV2Manager;
import com.talbefen.moveon_android.activity.event.EventRegistrationActivity;
import com.talbefen.moveon_android.model.EventRegisterRequest;
import com.talbefen.moveon_android.model.VirtualRunRegisterV2Details;
import com.talbefen.moveon_android.model.VirtualRunRegisterV2Request;
import com.talbefen.moveon_android.model.beans.EventDetailsBean;

import java.util.List;

/**
 * The participant form of a virtual run registration, on the registration kept by
 * VirtualRunRegistrationV2Manager: it adds the participant (selected position -1) or replaces the
 * selected one. From the run's details it goes on to the additional-info screen; opened from
 * there for a result it goes back.
 */
public class VirtualRunRegistrationActivity extends EventRegistrationActivity {
    VirtualRunRegistrationV2Manager manager;

    @Override
    protected void loadParticipant() {
        manager = VirtualRunRegistrationV2Manager.getInstance();
        mDetails = manager.getVirtualRunDetailsBean();
        List<VirtualRunRegisterV2Details> list = manager.getRequest().getRegistrationList();
        if (!manager.isAddingRequestDetails()) mEditData = list.get(manager.getSelectedRequestPosition());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All participants run in one category: it is fixed once another participant holds it.
        Integer categoryId = manager.getRequest().getCategoryId();
        int others = manager.getRequest().getRegistrationList().size() - (mEditData != null ? 1 : 0);
        if (categoryId != null && others > 0) {
            for (EventDetailsBean.CategoriesItem item : mDetails.getCategories()) {
                if (item.getId() == categoryId) setCategory(item);
            }
            mForm.etCategory.setEnabled(false);
        }
    }

    @Override
    protected EventRegisterRequest newParticipant() {
        return new VirtualRunRegisterV2Details();
    }

    @Override
    protected void onSave(EventRegisterRequest participant) {
        VirtualRunRegisterV2Request request = manager.getRequest();
        if (manager.isAddingRequestDetails()) {
            request.getRegistrationList().add((VirtualRunRegisterV2Details) participant);
        } else {
            request.getRegistrationList().set(manager.getSelectedRequestPosition(), (VirtualRunRegisterV2Details) participant);
        }
        request.setCategoryId(participant.getCategoryId());
        if (getCallingActivity() != null) setResult(RESULT_OK);
        else startActivity(new Intent(this, VirtualRunAdditionalInfoActivity.class));
        finish();
    }
}
