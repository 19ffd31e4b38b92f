package com.evralix.videodownload.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows a link found on the clipboard (argument EXTRA_URL). Confirm hands it to the host
 * activity, which must implement LinkConfirmListener; both buttons close the dialog.
 */
public class LinkDiscoveryDialog extends DialogFragment {

    public interface LinkConfirmListener {
        void onConfirm(String link);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String link = getArguments().getString("EXTRA_URL");
        return new AlertDialog.Builder(getActivity())
                .setTitle("发现链接")
                .setMessage(link)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((LinkConfirmListener) getActivity()).onConfirm(link);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
