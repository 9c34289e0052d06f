/*
 * Transparent, title-less popup that returns the user's choice for a tapped diary entry to the
 * activity that started it for a result. Modify and delete put Define.MODIFY or Define.DELETE
 * under the "result" extra with RESULT_OK and close; cancel closes without a result, so the caller
 * sees RESULT_CANCELED.
 */
package com.brisatec.simplediary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ViewPopup extends Activity {

    Button btnModify, btnDelete, btnCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_view_popup);

        // Clears the window background so only the layout's own views show over the previous
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnModify = findViewById(R.id.btn_modify_viewlist);
        btnDelete = findViewById(R.id.btn_delete_viewlist);
        btnCancel = findViewById(R.id.btn_cancel_viewlist);

        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("sinwhod", "수정 버튼 클릭");

                Intent intent = new Intent();

                intent.putExtra("result", Define.MODIFY);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                intent.putExtra("result", Define.DELETE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("sinwhod", "취소 버튼 클릭");

                finish();
            }
        });
    }
}
