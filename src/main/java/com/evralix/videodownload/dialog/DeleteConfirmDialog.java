/*
 * Builds the dialog's view in the constructor, so setDeleteCount works right after construction
 * and before show. Confirm posts the message to the given handler and then dismisses; cancel only
 * dismisses.
 */
package com.evralix.videodownload.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.evralix.videodownload.R;

/**
 * Asks to confirm a deletion; confirming sends 0x12378 to the handler it was given.
 */
public class DeleteConfirmDialog extends Dialog {

    private Handler handler;
    private TextView tvMessage;

    public DeleteConfirmDialog(Activity activity, Handler handler) {
        super(activity);
        this.handler = handler;
        setContentView(R.layout.layout_dialog_delete_confirm);
        tvMessage = findViewById(R.id.tv_delete_message);
        findViewById(R.id.btn_delete_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty message goes through the handler's queue, so the receiver runs on the
                // handler's looper after this click returns.
                DeleteConfirmDialog.this.handler.sendEmptyMessage(0x12378);
                dismiss();
            }
        });
        findViewById(R.id.btn_delete_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Call this before or while the dialog shows; for example, 3 puts 3 into the message.
     */
    public void setDeleteCount(int count) {
        tvMessage.setText("确定删除选中的 " + count + " 项吗？");
    }
}
