/*
 * Builds a prompt dialog with an optional title, description, single text field and up to two
 * buttons, configured through setters that return this. builder() must be called first: it
 * inflates the layout, hides every part and creates the Dialog, and the setters write into those
 * views. Setters only record which parts were set in the mShow flags. show() turns those flags
 * into visibility through setLayout and then displays the dialog. Button clicks hand the field's
 * current text to a DialogClickButtonListener and then dismiss.
 */
package com.cyvatix.childdraw.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatix.childdraw.R;

public class DMAlertFillDialog {

    private Context mContext;
    private Dialog mDialog;
    private Display mDisplay;
    private TextView mTextViewTitle;
    private TextView mTextViewDesc;
    private EditText mEditTextFill;
    private Button mBtnCancle;
    private Button mBtnDone;
    private ImageView mImgLine;
    /**
     * These flags are set by the setters and read only by setLayout at show time. They start
     * false, so any part that is never set stays hidden.
     */
    private boolean mShowTitle = false;
    private boolean mShowDesc = false;
    private boolean mShowFill = false;
    private boolean mShowBtnCancle = false;
    private boolean mShowBtnDone = false;

    public DMAlertFillDialog(Context context) {
        this.mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mDisplay = windowManager.getDefaultDisplay();
    }

    /**
     * Every part starts as GONE so setLayout can reveal only what was configured. This must run
     * before any other method, since they all use the views or mDialog assigned here.
     */
    public DMAlertFillDialog builder() {

        View view = LayoutInflater.from(mContext).inflate(R.layout.dm_alert_fill_dialog, null);

        mTextViewTitle = view.findViewById(R.id.dm_alert_fill_dialog_title);
        mTextViewTitle.setVisibility(View.GONE);
        mTextViewDesc = view.findViewById(R.id.dm_alert_fill_dialog_desc);
        mTextViewDesc.setVisibility(View.GONE);
        mEditTextFill = view.findViewById(R.id.dm_alert_fill_dialog_edit_text);
        mEditTextFill.setVisibility(View.GONE);
        mBtnCancle = view.findViewById(R.id.dm_alert_fill_dialog_cancle);
        mBtnCancle.setVisibility(View.GONE);
        mBtnDone = view.findViewById(R.id.dm_alert_fill_dialog_done);
        mBtnDone.setVisibility(View.GONE);
        mImgLine = view.findViewById(R.id.dm_alert_fill_dialog_line);
        mImgLine.setVisibility(View.GONE);

        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);

        return this;
    }

    public DMAlertFillDialog setTitle(String title) {
        mShowTitle = true;
        mTextViewTitle.setText(title);
        return this;
    }

    public DMAlertFillDialog setDesc(String desc) {
        mShowDesc = true;
        mTextViewDesc.setText(desc);
        return this;
    }

    /**
     * Either this or setEditTextFillText makes the field visible. Button listeners receive the
     * field's text, not its hint.
     */
    public DMAlertFillDialog setEditTextFillHint(String hint) {
        mShowFill = true;
        mEditTextFill.setHint(hint);
        return this;
    }

    public DMAlertFillDialog setEditTextFillText(String text) {
        mShowFill = true;
        mEditTextFill.setText(text);
        return this;
    }

    public DMAlertFillDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    /**
     * Only an empty string is replaced by the fixed default label. The handler reads the field at
     * click time, so the listener sees what the user typed. The dialog is dismissed after the
     * listener returns, or straight away when the listener is null.
     */
    public DMAlertFillDialog setDoneButton(String text, DialogClickButtonListener listener) {
        mShowBtnDone = true;
        if ("".equals(text)) {
            mBtnDone.setText("确定");
        } else {
            mBtnDone.setText(text);
        }
        mBtnDone.setOnClickListener(v -> {
            if (listener != null) {
                listener.callback(v, mEditTextFill.getText().toString());
            }
            mDialog.dismiss();
        });
        return this;
    }

    /**
     * Works the same way as setDoneButton but with a different default label. The cancel listener
     * also receives the field's text.
     */
    public DMAlertFillDialog setCancleButton(String text, DialogClickButtonListener listener) {
        mShowBtnCancle = true;
        if ("".equals(text)) {
            mBtnCancle.setText("取消");
        } else {
            mBtnCancle.setText(text);
        }
        mBtnCancle.setOnClickListener(v -> {
            if (listener != null) {
                listener.callback(v, mEditTextFill.getText().toString());
            }
            mDialog.dismiss();
        });
        return this;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mDialog.setOnDismissListener(onDismissListener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }


    /**
     * A dialog with neither a title nor a field gets a fixed default title, so a description-only
     * dialog still has a heading. If no button was configured, the done button is shown with a
     * default label and a handler that only dismisses. In each of the four button cases at least
     * one button is visible. The divider line appears only when both buttons show: done plus
     * cancel reveals three views, while done alone reveals one.
     */
    private void setLayout() {
        if (!mShowTitle && !mShowFill) {
            mTextViewTitle.setText("提示");
            mTextViewTitle.setVisibility(View.VISIBLE);
        }
        if (mShowTitle) {
            mTextViewTitle.setVisibility(View.VISIBLE);
        }
        if (mShowDesc) {
            mTextViewDesc.setVisibility(View.VISIBLE);
        }
        if (mShowFill) {
            mEditTextFill.setVisibility(View.VISIBLE);
        }
        if (!mShowBtnDone && !mShowBtnCancle) {
            mBtnDone.setText("确定");
            mBtnDone.setVisibility(View.VISIBLE);
            mBtnDone.setOnClickListener(v -> {
                mDialog.dismiss();
            });
        }
        if (mShowBtnDone && mShowBtnCancle) {
            mBtnDone.setVisibility(View.VISIBLE);
            mBtnCancle.setVisibility(View.VISIBLE);
            mImgLine.setVisibility(View.VISIBLE);
        }
        if (mShowBtnDone && !mShowBtnCancle) {
            mBtnDone.setVisibility(View.VISIBLE);
        }
        if (!mShowBtnDone && mShowBtnCancle) {
            mBtnCancle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility is resolved here rather than in the setters, so setter order does not matter.
     * Setters called after show() do not change visibility until show() runs again.
     */
    public void show() {
        setLayout();
        mDialog.show();
    }

    /**
     * The text comes from the field even when the field is hidden, so it is empty when nothing was
     * set or typed.
     */
    public interface DialogClickButtonListener {

        void callback(View view, String text);

    }
}
