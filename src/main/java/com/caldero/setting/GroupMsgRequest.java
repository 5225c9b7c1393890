/*
 * Lets the user send a text request for one room, identified by the roomId intent extra, through
 * RetrofitController.setEarthCitizenMessageRequest. The confirm button encodes the typed text and
 * refuses empty input with a toast; otherwise it sends the request. When the reply's decoded
 * result is "success", the screen shows a confirmation and closes. Every other outcome leaves the
 * screen open: an empty body or bad JSON shows a generic error toast, a different result shows
 * nothing, and transport failures are only logged.
 */
package com.caldero.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.library.Library;

import java.net.URLDecoder;

import org.json.JSONObject;

//지구시민 메시지 요청
public class GroupMsgRequest extends BasicActivity  {

    /**
     * The room id comes from the launching intent, defaults to 0 when the extra is missing, and is
     * sent to the server unchanged.
     */
    private long roomId;
    private EditText contentTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.group_msg_request_layout);

        roomId = getIntent().getLongExtra("roomId", 0);
        Log.e("GroupMsgRequest_", "roomId:"+roomId);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("지구시민 메시지 수신/해지 신청");
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        contentTxt= (EditText) findViewById(R.id.contentTxt);
        Button confirmBtn = (Button) findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text goes through Library.encode before sending, and the emptiness check
                // below is made on this encoded form.
                String content = Library.encode(contentTxt.getText().toString());
                if (content.length() > 0) {
                    RetrofitController.INSTANCE.setEarthCitizenMessageRequest(roomId, content, new RetrofitController.RetrofitCallback<String>() {
                        @Override
                        public void onSuccess(String json) {

                            // A null or empty body is treated as an error and shows the generic
                            // error toast.
                            if(!TextUtils.isEmpty(json)) {
                                try {
                                    JSONObject object = new JSONObject(json);
                                    // The result is URL-decoded and then compared without regard
                                    // to case, so "SUCCESS" also counts as success. Any other
                                    // value leaves the screen open and shows no message.
                                    String result = object.optString("result");
                                    if (URLDecoder.decode(result, "UTF-8").equalsIgnoreCase("success")) {
                                        Toast.makeText(GroupMsgRequest.this, " 메시지를(수신/해지) 신청 하였습니다.", Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                } catch (Exception e) {
                                    // JSON that cannot be parsed, or a result with a malformed
                                    // percent escape, ends up here and shows the generic error
                                    // toast.
                                    e.printStackTrace();
                                    Toast.makeText(GroupMsgRequest.this,
                                            getString(R.string.unknown_error_has_occurred),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(GroupMsgRequest.this,
                                        getString(R.string.unknown_error_has_occurred),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int errCode) {
                            // Failures and errors are only logged. The user sees no message, and
                            // the confirm button stays active so the request can be sent again.
                            Log.e("setEarthCitizenMessageRequest", "fail code:" + errCode);
                        }

                        @Override
                        public void onError(Throwable t) {
                            Log.e("setEarthCitizenMessageRequest", "error:" + t);
                        }
                    });
                } else {
                    Toast.makeText(GroupMsgRequest.this, "내용을 작성해 주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without sending anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
