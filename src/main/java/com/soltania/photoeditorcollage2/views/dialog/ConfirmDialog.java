/*
 * Shows a titled two-button confirmation from the dialog_confirm layout, with a title and button
 * labels supplied by the caller. The constructor only stores the strings and the listener.
 * onCreate inflates the layout, finds the views, wires the buttons and applies the text. The left
 * button dismisses the dialog, the right one reports to OnConfirmListener, and the layout's
 * duration text is hidden.
 */
package com.soltania.photoeditorcollage2.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.R;

public class ConfirmDialog extends Dialog {

    /**
     * onConfirm fires only from the right button; onDismiss fires from the right button and from
     * any dismissal of the dialog.
     */
    public interface OnConfirmListener {
        public void onConfirm();

        public void onDismiss();
    }

    private TextView titleView, durationView;
    private Button leftButton, rightButton;
    private OnConfirmListener listener;
    /**
     * Held until onCreate, because the text views do not exist before the layout is set.
     */
    private String title, leftLabel, rightLabel;

    public ConfirmDialog(Context context, String title, String leftLabel, String rightLabel,
                         OnConfirmListener listener) {
        super(context, R.style.TransparentDialog);
        this.listener = listener;
        this.title = title;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.tvTitle);
        leftButton = findViewById(R.id.btnCancel);
        rightButton = findViewById(R.id.btnOk);
        durationView = findViewById(R.id.tvDuration);
        // The left button only dismisses, so the listener learns of it solely through the dismiss
        // listener below, as onDismiss without onConfirm.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button calls onConfirm and then onDismiss but does not dismiss the
                // dialog. Closing it is left to the listener.
                if (listener != null) {
                    listener.onConfirm();
                    listener.onDismiss();
                }
            }
        });
        // Every dismissal, including the left button, calls onDismiss. If the listener dismisses
        // after onConfirm, onDismiss runs again here.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        titleView.setText(title);
        leftButton.setText(leftLabel);
        rightButton.setText(rightLabel);
        // This dialog does not use the layout's duration text, so it is removed from layout rather
        // than left blank.
        durationView.setVisibility(View.GONE);
    }
}
