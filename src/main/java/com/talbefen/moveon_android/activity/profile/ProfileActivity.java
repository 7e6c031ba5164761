/*
 * Loads the member's profile from the server, lets ProfileCtrl show and edit it, and posts edits
 * or a new picture back. onCreate builds the controller first and then calls getProfile, whose
 * answer stores a successful profile in the Warehouse and asks the controller whether anything is
 * changed. Menu creation and network answers can come in either order, so both set the update
 * item's visibility from mController.getChanges(), and changeUpdateButton skips a missing item.
 * Permission grants reopen the picture dialog, and a picked picture is shrunk, shown, JPEG-encoded
 * and posted.
 */
package com.talbefen.moveon_android.activity.profile;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.cheese.geeksone.core.Container;
import com.talbefen.moveon_android.C;
import com.talbefen.moveon_android.R;
import com.talbefen.moveon_android.Warehouse;
import com.talbefen.moveon_android.acore.base.BaseActivity;
import com.talbefen.moveon_android.acore.helper.HLoading;
import com.talbefen.moveon_android.acore.maker.MDialog;
import com.talbefen.moveon_android.api.HAPI;
import com.talbefen.moveon_android.api.ProfileRequest;
import com.talbefen.moveon_android.api.base.BasicResponse;
import com.talbefen.moveon_android.api.response.ProfileResp;
import com.talbefen.moveon_android.controller.profile.ProfileCtrl;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * The profile: ProfileCtrl shows and edits it, the update item (shown once something changed)
 * sends it, and a picture from the camera or gallery is uploaded at once.
 */
public class ProfileActivity extends BaseActivity {
    /**
     * Longest side, in pixels, of an uploaded picture; smaller pictures keep their size.
     */
    private static final int PICTURE_SIZE = 512;

    public ProfileCtrl mController;
    /**
     * Null until onCreateOptionsMenu runs, and a profile answer may arrive before that.
     */
    MenuItem mUpdateItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        _SetToolbarTitle(getString(R.string.account_profile));
        mController = new ProfileCtrl(this);
        // Called after the controller exists, because the answer calls mController.getChanges().
        getProfile();
    }

    void getProfile() {
        HLoading.Dialog.Show(this);
        HAPI.getInstance().Get(new Container(C.URL.App.GET_PROFILE).setHeaders(HAPI.getInstance().getHeader())
                .setOnResult((status, container, geeksone, e) -> {
                    HLoading.Dialog.Hide();
                    // When status is false, resp stays null and the answer is dropped once the
                    // dialog is hidden.
                    ProfileResp resp = status ? geeksone.getClazz(ProfileResp.class) : null;
                    if (resp == null) return;
                    // Only a successful profile replaces the stored one, while isValid runs on
                    // both outcomes.
                    if (resp.getCode()) Warehouse.getInstance().setProfileResp(resp);
                    resp.isValid(this);
                    changeUpdateButton(mController.getChanges());
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        mUpdateItem = menu.findItem(R.id.profile_update);
        changeUpdateButton(mController.getChanges());
        return true;
    }

    public void changeUpdateButton(boolean changed) {
        // Without an item the call does nothing, and onCreateOptionsMenu applies the current state
        // once the item exists.
        if (mUpdateItem != null) mUpdateItem.setVisible(changed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item goes to the superclass.
        if (item.getItemId() != R.id.profile_update) return super.onOptionsItemSelected(item);
        ProfileRequest request = mController.updateProfile();
        // When updateProfile returns null, nothing is posted and the item stays as it is.
        if (request != null) post(C.URL.App.UPDATE_PROFILE, request, true);
        return true;
    }

    /**
     * Sends a change. A saved update shows the profile as the server now has it; a refused one
     * keeps the edits and the update item.
     */
    void post(String url, Object body, boolean isUpdate) {
        HLoading.Dialog.Show(this);
        HAPI.getInstance().POST(new Container(url).setHeaders(HAPI.getInstance().getHeader()).setRequestBody(body)
                .setOnResult((status, container, geeksone, e) -> {
                    HLoading.Dialog.Hide();
                    BasicResponse resp = status ? geeksone.getClazz(BasicResponse.class) : null;
                    if (resp != null && resp.getCode()) {
                        // Reloading the profile also recomputes the update item through
                        // getProfile's answer.
                        if (isUpdate) getProfile();
                    } else {
                        // Both a failed request and a refused answer show the raw response text.
                        MDialog.Message(this, geeksone.getResponse());
                        // Marks the controller changed again, so the update item stays visible for
                        // another try; a failed picture upload leaves the item alone.
                        if (isUpdate) changeUpdateButton(mController.setFlag_changed(true).getChanges());
                    }
                }));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single refused permission ends the handling without opening the dialog.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        // An empty result, which Android gives when the request was interrupted, opens nothing.
        if (grantResults.length > 0) mController.showUpdateImageDialog();
    }

    /** Camera (0) returns a small bitmap, gallery (1) a picture's address. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and picks with no data are ignored.
        if (resultCode != RESULT_OK || data == null) return;
        try {
            // Request code 0 reads the camera's bitmap from the extras, and any other code loads
            // the gallery picture through the content resolver.
            Bitmap picture = requestCode == 0 ? (Bitmap) data.getExtras().get("data")
                    : MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            // Scale is capped at 1, so pictures are never enlarged: a 2000x1000 picture gives
            // 512/2000 = 0.256 and becomes 512x256, while 300x200 keeps scale 1.
            float scale = Math.min(1f, (float) PICTURE_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
            picture = Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale),
                    Math.round(picture.getHeight() * scale), true);
            ((ImageView) find(R.id.civProfileImage)).setImageBitmap(picture);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
            // The upload sends the JPEG at quality 85 as unwrapped Base64 under the single key
            // image. With isUpdate false, success does not reload the profile and failure does not
            // touch the update item.
            post(C.URL.App.UPLOAD_PROFILE_PICTURE, Collections.singletonMap("image",
                    Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)), false);
        } catch (Exception e) {
            // Any failure while loading, scaling or encoding shows its message, and nothing is
            // uploaded.
            MDialog.Message(this, e.getMessage());
        }
    }
}
