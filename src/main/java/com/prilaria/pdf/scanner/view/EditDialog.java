/*
 * Turns the base dialog into a text-entry dialog by hiding its text view, showing its edit view at
 * three lines, and raising the soft keyboard once the dialog is shown. The show listener posts a
 * delayed message to a private Handler, which calls back into the dialog through a weak reference.
 * setText also moves the cursor to the end of the new text.
 */
package com.prilaria.pdf.scanner.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prilaria.pdf.scanner.R;
import com.prilaria.pdf.scanner.util.Logger;

import java.lang.ref.WeakReference;

/**
 * 含有编辑框的dialog
 */
public class EditDialog extends LeDialog {
    /**
     * One handler per dialog. It holds the dialog only weakly, so a pending delayed message does
     * not keep a dismissed dialog strongly reachable.
     */
    private DialogHandler mHandler = new DialogHandler(this);

    public EditDialog(Context context) {
        this(context, R.style.LeDialog);
    }

    public EditDialog(Context context, int themeResId) {
        super(context, themeResId);

        mTextView.setVisibility(View.GONE);
        mEditView.setVisibility(View.VISIBLE);
        setMaxLines(3);

        // Keyboard work waits until the dialog is actually showing; onShowDialog starts it from
        // there.
        setOnShowListener(dialog -> onShowDialog(dialog));
    }

    private void onShowDialog(DialogInterface dialog) {
        Logger.debug("LeEditDialog", "onShow");
        // After 50 ms the message reaches DialogHandler, which calls showKeyboard on the dialog if
        // it still exists.
        mHandler.sendEmptyMessageDelayed(DialogHandler.MSG_SHOW_KEYBOARD, 50);
    }

    public void setMaxLines(int lines) {
        mEditView.setLines(lines);
    }

    @Override
    public void setText(String text) {
        mEditView.setText(text);
        // Places the cursor after the last character, so "scan" puts the selection at 4. Null or
        // empty text skips this, because there is no length to use.
        if (!TextUtils.isEmpty(text)) {
            mEditView.setSelection(text.length());
        }
    }

    protected void hideKeyboard() {
        if (null == mEditView) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This has an effect only when the dialog has a focused view; otherwise it does nothing.
        if (null != imm) {
            View view = getCurrentFocus();
            if (null != view) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void showKeyboard() {
        if (null == mEditView) {
            return;
        }

        // showSoftInput acts only for the view that currently has input focus, so focusability is
        // forced on and focus is taken before the request.
        mEditView.setFocusable(true);
        mEditView.setFocusableInTouchMode(true);
        mEditView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(mEditView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static class DialogHandler extends Handler {
        private WeakReference<EditDialog> dialogRef;

        public static final int MSG_HIDE_KEYBOARD = 1;
        public static final int MSG_SHOW_KEYBOARD = 2;

        private DialogHandler(EditDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The dialog may already have been collected when a delayed message arrives, and in
            // that case the message is dropped.
            EditDialog dialog = dialogRef.get();
            if (null == dialog) {
                return;
            }

            // Unknown message codes match no case and do nothing.
            switch (msg.what) {
                case MSG_HIDE_KEYBOARD:
                    dialog.hideKeyboard();
                    break;
                case MSG_SHOW_KEYBOARD:
                    dialog.showKeyboard();
                    break;
            }
        }
    }
}
