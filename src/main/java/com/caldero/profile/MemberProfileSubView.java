/*
 * Edits one profile field, chosen by the "gbn" extra ("nicknm", "phone" or "introdesc"), in a
 * screen prefilled from the "content" extra. Any toolbar menu item other than up encodes the
 * field's text into contentStr, checking phone numbers with isPhoneNum first. It then calls
 * setMemberProfileDataComunucation, which sends userId, gbn and contentStr. On a "success" result
 * the new value is saved to LoginControl, and for nickname and intro also to the local table keyed
 * by otoId, before the screen closes. gbn and contentStr are shared between the menu handler and
 * the request callback, and progressLy stays visible while a request is pending.
 */
package com.caldero.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;
import com.caldero.library.ECTKTableDBbase;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MemberProfileSubView extends BasicActivity implements View.OnClickListener{
    private LinearLayout progressLy;
    private EditText nickNmEdit, phoneNumEdit, introDescEdit;

    /**
     * Defaults to 0 when the extra is absent; it is passed as the row key to userUpdate.
     */
    private long otoId = 0;
    /**
     * contentStr is overwritten just before each request and holds the encoded text, not the raw
     * field value.
     */
    private String userId, gbn, contentStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.member_profile_sub_layout);
        Intent intent    = getIntent();

        userId = intent.getStringExtra("userId");
        gbn    = intent.getStringExtra("gbn");
        otoId   = intent.getLongExtra("otoId", 0);

        String content = intent.getStringExtra("content"); // 최초로 들어와 있던 데이터.
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        String titleStr = "";
        // An empty gbn leaves the title blank. Any non-empty value other than "nicknm" or
        // "introdesc", not only "phone", gets the contact title.
        if (!TextUtils.isEmpty(gbn)) {
            if (gbn.equalsIgnoreCase("nicknm")) {
                titleStr = "프로필 이름";
            } else if (gbn.equalsIgnoreCase("introdesc")) {
                titleStr = "한줄소개 수정";
            } else {
                titleStr = "연락처 수정";
            }
        }

        getSupportActionBar().setTitle(titleStr);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));

        progressLy = findViewById(R.id.progressLy);

        RelativeLayout layoutUserNickNm = findViewById(R.id.userNickNmLayout);
        nickNmEdit = findViewById(R.id.nickNmEdit);
        ImageView nickNmClear = findViewById(R.id.nickNmClear);
        final TextView nickNmTxtLength = findViewById(R.id.nickNmTxtLength);

        nickNmClear.setOnClickListener(this);

        LinearLayout layoutUserPhoneNum = findViewById(R.id.userPhoneNumLayout);
        phoneNumEdit = findViewById(R.id.phoneNumEdit);
        ImageView phoneNumClear = findViewById(R.id.phoneNumClear);

        phoneNumClear.setOnClickListener(this);

        RelativeLayout layoutUserintroDesc = findViewById(R.id.userIntroDescLayout);
        introDescEdit = findViewById(R.id.introDescEdit);
        final TextView introDescTxtLength = findViewById(R.id.introDescTxtLength);
        ImageView descClear = findViewById(R.id.descClear);
        descClear.setOnClickListener(this);


        // Exactly one input layout is made visible and prefilled. A gbn outside the three values
        // leaves the visibilities untouched and fills no field.
        if (gbn.equalsIgnoreCase("nicknm")) {
            layoutUserNickNm.setVisibility(View.VISIBLE);
            layoutUserPhoneNum.setVisibility(View.GONE);
            layoutUserintroDesc.setVisibility(View.GONE);

            nickNmEdit.setText(content);
        } else if (gbn.equalsIgnoreCase("phone")) {
            layoutUserNickNm.setVisibility(View.GONE);
            layoutUserPhoneNum.setVisibility(View.VISIBLE);
            layoutUserintroDesc.setVisibility(View.GONE);

            phoneNumEdit.setText(content); // 폰번호 수정
        } else if(gbn.equalsIgnoreCase("introdesc")) {
            layoutUserNickNm.setVisibility(View.GONE);
            layoutUserPhoneNum.setVisibility(View.GONE);
            layoutUserintroDesc.setVisibility(View.VISIBLE);

            try{
                // The length is measured in KSC5601 bytes, where a Hangul character takes two
                // bytes. For example, 70 Hangul characters make 140 bytes, over the 120-byte
                // limit, so the text is replaced by Library.getByteString(content, 0, 120). If the
                // charset is unsupported, content is logged and kept unchanged.
                int textLength = content.getBytes("KSC5601").length;
                if (textLength > 120) { // 한글이 2바이트 이므로 두배수 처리
                    content = Library.getByteString(content, 0, 120);
                }
            }catch(UnsupportedEncodingException e){
                Log.e("getByteString_error", e.toString());
                e.printStackTrace();
            }

            introDescEdit.setText(content);
        }


        // The counters show character counts, not bytes, against limits of 20 and 60. Each one is
        // set once before its watcher is added, so prefilled text is counted too.
        nickNmTxtLength.setText(nickNmEdit.getText().length() + "/20");
        nickNmEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher fires on every change, including setText from the clear buttons, so
                // clearing resets the counter to 0/20.
                nickNmTxtLength.setText(s.length() + "/20");
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        introDescTxtLength.setText(introDescEdit.getText().length() + "/60");
        introDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                introDescTxtLength.setText(s.length() + "/60");
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.profile_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu item id is checked, so any item other than up acts as save.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else {
            if (gbn.equalsIgnoreCase("nicknm")) {
                contentStr = Library.encode(nickNmEdit.getText().toString());

                setMemberProfileDataComunucation();
            } else if (gbn.equalsIgnoreCase("introdesc")) {
                contentStr = Library.encode(introDescEdit.getText().toString());

                setMemberProfileDataComunucation();
            } else if(gbn.equalsIgnoreCase("phone")) {
                // Invalid numbers show a toast and send nothing, so the screen stays open for
                // correction.
                if (isPhoneNum(phoneNumEdit.getText().toString())) {
                    contentStr = Library.encode(phoneNumEdit.getText().toString());

                    setMemberProfileDataComunucation();
                } else {
                    Toast.makeText(this, "잘못된 형식의 번호입니다.\n다시 확인 해주세요.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The superclass is still called after the save or close has been handled.
        return super.onOptionsItemSelected(item);
    }

    private void setMemberProfileDataComunucation() {
        // Made visible before the call; each of the three callbacks hides it again.
        progressLy.setVisibility(View.VISIBLE);

        RetrofitController.INSTANCE.setUserProfileUpdate(userId, gbn, contentStr,
                new RetrofitController.RetrofitCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Progress is hidden first so every exit path clears it. An empty body
                        // ends here without a message or finish.
                        progressLy.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                // The result field is URL-decoded as UTF-8 before the
                                // case-insensitive comparison.
                                String resultStr = URLDecoder.decode(new JSONObject(data).optString("result"), "UTF-8");

                                if (resultStr.equalsIgnoreCase("success")) { // 성공적으로 업로드 된 경우
                                    // Local state is updated from the raw EditText text, not from
                                    // the encoded contentStr. userUpdate takes the nickname in its
                                    // second argument and the intro in its fourth, with empty
                                    // strings elsewhere.
                                    if (gbn.equalsIgnoreCase("nicknm")) {
                                        LoginControl.ShareInstance().setNickNm(nickNmEdit.getText().toString()); // 닉네임 수정
                                        ECTKTableDBbase.ShareInstance().userUpdate(otoId, nickNmEdit.getText().toString(), "", "");
                                    } else if (gbn.equalsIgnoreCase("introdesc")) {
                                        LoginControl.ShareInstance().setIntroDesc(introDescEdit.getText().toString());
                                        ECTKTableDBbase.ShareInstance().userUpdate(otoId, "", "", introDescEdit.getText().toString());
                                    } else if (gbn.equalsIgnoreCase("phone")) {
                                        // Splits the validated digits into the first 3, the last 4
                                        // and the rest. For example, "01012345678" becomes
                                        // "010-1234-5678" and "0111234567" becomes "011-123-4567".
                                        // Only LoginControl is updated for phone, not the local
                                        // table.
                                        String startPhoneNum = phoneNumEdit.getText().toString().substring(0, 3);
                                        String middlePhoneNum = phoneNumEdit.getText().toString().substring(3, phoneNumEdit.getText().toString().length()-4);
                                        String endPhoneNum = phoneNumEdit.getText().toString().substring(phoneNumEdit.getText().toString().length() - 4);

                                        LoginControl.ShareInstance().setPhone(startPhoneNum + "-" + middlePhoneNum + "-" + endPhoneNum);
                                    }
                                    finish();
                                } else {
                                    Toast.makeText(MemberProfileSubView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.e("setMemberProfileUpdate_data_error", e.toString());
                                Toast.makeText(MemberProfileSubView.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    public void onFailure(int code) {
                        // Failures and errors only log and hide progress, and the screen stays
                        // open for another try.
                        Log.e("setMemberProfileUpdate", "fail code:" + code);

                        progressLy.setVisibility(View.GONE);
                    }
                    @Override
                    public void onError(Throwable t) {
                        Log.e("setMemberProfileUpdate", "error:" + t);

                        progressLy.setVisibility(View.GONE);
                    }
                }
        );
    }

    /**
     * 휴대폰 번호가 맞는지 체크 하는 메소드
     */
    private Boolean isPhoneNum(String _phoneStr) { // 올바른 전화번호 인지 판변
        // Pattern.matches requires the whole string to match one alternative. The first is 01, one
        // character from the first class, one digit 1–9 and then six or seven digits, as
        // in 0111234567. The second is 010, a digit 1–9 and then seven digits, as in 01012345678.
        // Hyphens are not accepted, so "010-1234-5678" fails.
        String phoneReg = "^((01[16789])[1-9][0-9]{6,7})|(010[1-9][0-9]{7})$";
        return Pattern.matches(phoneReg,_phoneStr);
    }

    @Override
    public void onClick(View view) {
        // Each clear icon empties only its own field; the text watchers then update the counters.
        if (view.getId() == R.id.nickNmClear) {
            nickNmEdit.setText("");
        } else if (view.getId() == R.id.phoneNumClear) {
            phoneNumEdit.setText("");
        } else if (view.getId() == R.id.descClear) {
            introDescEdit.setText("");
        }
    }
}
