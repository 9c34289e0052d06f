/*
 * Shows a title-less dialog with a text box prefilled from setMemo and reports the result to a
 * MyDialogListener. The modify button passes the edited text with Define.DIALOG_NULL as the second
 * argument, while the cancel button and the back key both report onNegativeClicked. Call
 * setDialogListener before the dialog can be clicked, and call setMemo before show(), because
 * onStart copies memo into the box each time the dialog appears.
 */
package com.brisatec.simplediary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class DiaryModifyDialog extends Dialog {
    Button btnModify;
    Button btnCancel;
    EditText edtModifyDiary;
    String memo;
    Activity mainActivity;

    /**
     * Must be set through setDialogListener before any button or back press, as every handler
     * calls it without a null check.
     */
    private MyDialogListener dialogListener;

    public DiaryModifyDialog(Context context, Activity activity) {
        super(context);
        mainActivity = activity;
    }

    public void setDialogListener(MyDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("sinwhod","dialog onCreate");
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_diary_modify);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnModify = findViewById(R.id.btn_modify);
        btnCancel = findViewById(R.id.btn_modify_cancel);
        edtModifyDiary = findViewById(R.id.edt_modify_diary);

        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod","cancel");
                // Unlike MemoDialog, the text is sent even when it is empty; the box is then
                // cleared, so a reused dialog stays blank until onStart refills it.
                dialogListener.onPositiveClicked(edtModifyDiary.getText().toString(),Define.DIALOG_NULL);
                edtModifyDiary.setText("");
                dismiss();
                dismiss();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod","cancel");
                dialogListener.onNegativeClicked();
                dismiss();
            }
        });

        // Fires for back or outside taps but not for the dismiss() calls in the button handlers,
        // so each way of closing reports to the listener once.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogListener.onNegativeClicked();
                Log.i("sinwhod","back button");
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("sinwhod","dialgo onStart()");
        edtModifyDiary.setText(memo);

        /** 커서를 텍스트의 마지막에 놓기 **/
        if(memo != null) {
            edtModifyDiary.setSelection(memo.length());
        }
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
