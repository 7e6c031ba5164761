/*
 * Builds short Firebase Dynamic Links under the app's configured domain, and formats the invite
 * text that carries an invite code and such a link.
 */
package com.talbefen.moveon_android.acore.helper;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.talbefen.moveon_android.BuildConfig;
import com.talbefen.moveon_android.R;

/** Short invite links through Firebase Dynamic Links, opening this app on Android. */
public class HDynamicLink {
    private static final String DOMAIN_URI_PREFIX = "https://" + BuildConfig.DynamicLink;

    public static Task<ShortDynamicLink> getCreateLinkBuilder(Activity activity, String link) {
        // The Android parameters name this app's package, so the link opens it. The returned task
        // completes later, and callers read the short link from it.
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDomainUriPrefix(DOMAIN_URI_PREFIX)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(activity.getPackageName()).build())
                .buildShortDynamicLink();
    }

    public static String getShareMessage(Context context, String inviteCode, Uri shortLink) {
        return context.getString(R.string.referral_share_message, inviteCode, shortLink.toString());
    }
}
