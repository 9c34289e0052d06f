/*
 * Shows a title-less dialog for writing a diary entry, with a star button that toggles a favourite
 * flag, and reports the outcome through a MyDialogListener. Write sends non-empty text together
 * with the flag. Delete sends null text with Define.DIALOG_NULL through the same onPositiveClicked
 * call, and cancel or the back key call onNegativeClicked. Call setMemo and setFav before show(),
 * since onStart copies memo and the flag into the views each time the dialog appears.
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
import android.widget.ImageButton;
import android.widget.Toast;

public class MemoDialog extends Dialog {
    Button btnWrite;
    Button btnCancel;
    Button btndelete;
    EditText edtMemo;
    ImageButton imgbFavorite;
    /**
     * Holds only Define.DIALOG_TRUE or Define.DIALOG_FALSE; the star button toggles between them
     * and onStart matches the icon to the current value.
     */
    int isFavorite = Define.DIALOG_FALSE;
    String memo;
    Activity mainActivity;

    /**
     * Must be set before any button or back press, as each handler calls it without a null check.
     */
    private MyDialogListener dialogListener;

    public MemoDialog(Context context, Activity activity) {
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_diary_write);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnWrite = findViewById(R.id.btn_write);
        btnCancel = findViewById(R.id.btn_cancel);
        btndelete = findViewById(R.id.btn_delete);
        edtMemo = findViewById(R.id.edt_memo);
        imgbFavorite = findViewById(R.id.imgb_favorite);

        // 43: 즐겨찾기, 44: 즐겨찾기 아님
        imgbFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFavorite == Define.DIALOG_FALSE) {
                    imgbFavorite.setImageResource(R.drawable.star2);
                    isFavorite = Define.DIALOG_TRUE;
                }else if(isFavorite == Define.DIALOG_TRUE) {
                    imgbFavorite.setImageResource(R.drawable.star1);
                    isFavorite = Define.DIALOG_FALSE;
                }
            }
        });

        btnWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod","btnWrite");
                // Empty text is refused with a toast and the dialog stays open. The box is cleared
                // after sending, so the next show starts from memo again.
                if(edtMemo.getText().length()>0) {
                    dialogListener.onPositiveClicked(edtMemo.getText().toString(), isFavorite);
                    edtMemo.setText("");
                    dismiss();
                }else {
                    Toast.makeText(mainActivity.getApplicationContext(), getContext().getString(R.string.input_contents), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btndelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod","cancel1");
                // Reuses the positive callback, so the listener must read null text as a delete
                // request.
                dialogListener.onPositiveClicked(null, Define.DIALOG_NULL);
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sinwhod","cancel2");
                dialogListener.onNegativeClicked();
                dismiss();
            }
        });

        // Runs for back or outside taps but not for dismiss(), so the call each button already
        // makes to the listener is not repeated here.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialogListener.onNegativeClicked();
                Log.i("sinwhod", "back button");
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("sinwhod","dialgo onStart()");
        edtMemo.setText(memo);

        /** 커서를 텍스트의 마지막에 놓기 **/
        if(memo != null) {
            edtMemo.setSelection(memo.length());
        }

        // The star is redrawn on every show, so a flag set by setFav between shows is reflected.
        if(isFavorite == Define.DIALOG_TRUE) {
            imgbFavorite.setImageResource(R.drawable.star2);
        } else if(isFavorite == Define.DIALOG_FALSE) {
            imgbFavorite.setImageResource(R.drawable.star1);
        }
    }

    public void setFav(int fav) {
        Log.i("sinwhod","setFav = " +  fav);
        // Only 1 counts as favourite; 0 or any other number gives DIALOG_FALSE.
        if(fav == 1) { isFavorite = Define.DIALOG_TRUE; }
        else { isFavorite = Define.DIALOG_FALSE; }
    }

    public void setMemo(String memo) {
        Log.i("sinwhod","setMemo = " +  memo);
        this.memo = memo;
    }

}
