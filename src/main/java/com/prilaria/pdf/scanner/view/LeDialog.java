/*
 * All views are found in the constructor, so the setters can be called before show(). Each button
 * click calls the listener first and then closes the dialog if auto dismiss is on.
 */
package com.prilaria.pdf.scanner.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaria.pdf.scanner.R;

/**
 * Message dialog with a negative and a positive button. The positive button hands over the text of
 * the edit box, which EditDialog shows instead of the message. Both buttons close the dialog
 * unless auto dismiss is turned off.
 */
public class LeDialog extends Dialog implements View.OnClickListener {

    protected TextView mTextView;
    protected EditText mEditView;
    private TextView mNegativeView;
    private TextView mPositiveView;
    private DialogListener mListener;
    /**
     * On by default; when it is turned off, the listener is responsible for closing the dialog.
     */
    private boolean mAutoDismiss = true;

    public interface DialogListener {
        void onNegative();

        void onPositive(String text);
    }

    public LeDialog(Context context) {
        this(context, R.style.LeDialog);
    }

    public LeDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The content must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_le);
        mTextView = findViewById(R.id.le_dialog_text);
        mEditView = findViewById(R.id.le_dialog_edit);
        mNegativeView = findViewById(R.id.le_dialog_negative);
        mPositiveView = findViewById(R.id.le_dialog_positive);
        mNegativeView.setOnClickListener(this);
        mPositiveView.setOnClickListener(this);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setTextRes(int resId) {
        setText(getContext().getString(resId));
    }

    public void setPositiveTextRes(int resId) {
        mPositiveView.setText(resId);
    }

    public void setNegativeTextRes(int resId) {
        mNegativeView.setText(resId);
    }

    public void setAutoDismiss(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, a click only closes the dialog.
        if (mListener != null) {
            if (v == mPositiveView) {
                mListener.onPositive(mEditView.getText().toString());
            } else {
                mListener.onNegative();
            }
        }
        // The listener runs before dismissal, so it can still read the dialog's views; isShowing
        // stops a second dismiss when the listener has already closed the dialog.
        if (mAutoDismiss && isShowing()) {
            dismiss();
        }
    }
}
