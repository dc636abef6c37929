/*
 * A single-button reminder dialog that shows a message and passes button taps to a listener.
 * setMessage and setButtonText can be chained before or after the dialog is shown. The text is
 * kept in fields and copied into the views in onCreate, and later calls also update the views
 * directly. The dialog does not dismiss itself on a tap, so the listener receives the dialog and
 * decides whether to close it.
 */
package com.dorvivia.main.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.base.dialog.BaseDialog;
import com.shierke.shangzuo.R;

public class RemindDialog extends BaseDialog implements View.OnClickListener {
    private String buttonText;
    private String message;
    private TextView buttonView;
    private TextView messageView;
    private OnButtonClickListener listener;

    public RemindDialog(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dialog_remind);

        messageView = findViewById(R.id.tvDialogMessage);
        buttonView = findViewById(R.id.tvDialogSingleButton);
        // The null checks keep the layout's own text when no setter ran before onCreate.
        if (this.message != null) {
            messageView.setText(this.message);
        }

        if (this.buttonText != null) {
            buttonView.setText(buttonText);
        }
        buttonView.setOnClickListener(this);
    }

    public RemindDialog setMessage(String text) {
        this.message = text;
        if (messageView != null) {
            messageView.setText(text);
        }
        return this;
    }

    public RemindDialog setButtonText(String text) {
        this.buttonText = text;
        if (buttonView != null) {
            buttonView.setText(buttonText);
        }
        return this;
    }

    @Override
    public void onClick(View view) {
        // Only the single button is registered for clicks, so other ids are ignored, and with no
        // listener set a tap does nothing.
        switch (view.getId()) {
            case R.id.tvDialogSingleButton:
                if (this.listener != null) {
                    this.listener.onButtonClick(this, view);
                }
        }
    }

    public RemindDialog setButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnButtonClickListener {
        void onButtonClick(RemindDialog dialog, View view);
    }

}
