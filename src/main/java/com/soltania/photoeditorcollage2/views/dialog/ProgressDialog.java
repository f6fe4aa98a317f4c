/*
 * Shows a progress dialog that cannot be cancelled, with a title and an optional detail line from
 * the dialog_progress layout. The text is stored at construction and applied in onCreate.
 */
package com.soltania.photoeditorcollage2.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.R;

public class ProgressDialog extends Dialog {

    public TextView titleView;
    private TextView detailView;
    String title;
    String detail;

    public ProgressDialog(Context context, String title, String detail) {
        super(context, R.style.TransparentDialog);
        this.title = title;
        this.detail = detail;
        // Back presses and outside taps do not close it, so the caller must call dismiss.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        detailView = findViewById(R.id.progressDetail);
        titleView = findViewById(R.id.tvTitle);
        titleView.setText(title);
        // A null or empty detail hides the line instead of leaving blank space.
        if (detail == null || detail.isEmpty()) {
            detailView.setVisibility(View.GONE);
        } else {
            detailView.setText(detail);
        }
    }
}
