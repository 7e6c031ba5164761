package com.talbefen.moveon_android.acore.helper;

import android.app.ProgressDialog;
import android.content.Context;

/** One app-wide loading dialog: Show puts it up (once), Hide takes it down. */
public class HLoading {
    public static class Dialog {
        private static ProgressDialog sDialog;

        public static void Show(Context context) {
            if (context == null || (sDialog != null && sDialog.isShowing())) return;
            sDialog = new ProgressDialog(context);
            sDialog.setMessage("Loading...");
            sDialog.setCancelable(false);
            sDialog.show();
        }

        public static void Hide() {
            try {
                if (sDialog != null && sDialog.isShowing()) sDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The dialog's window was already gone with its activity.
            }
            sDialog = null;
        }
    }
}
