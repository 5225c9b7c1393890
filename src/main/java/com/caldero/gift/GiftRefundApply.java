/*
 * Shows a refund form for a gift voucher passed in as the "goodsInfo" intent extra: it fills the
 * price fields, loads the bank list into a spinner and sends the entered account details to the
 * server. onCreate wires three click targets to onClick and starts the bank-code request. The
 * arrMap list keeps each bank's code at the same index as its spinner label, so the apply step can
 * turn the selected position back into a code. The isClickDataCommunication flag spans a click and
 * its network callback, so only one refund request runs at a time. A "success" reply returns
 * RESULT_OK with a "refundResult" extra to the caller.
 */
package com.caldero.gift;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.application.ECTKApplication;
import com.caldero.comm.data.RetrofitController;
import com.caldero.comm.util.Preferences;
import com.caldero.info.GoodsReceiveInfo;
import com.caldero.library.Library;
import com.caldero.library.LoginControl;
import com.caldero.view.web.EtcView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick tells the info row, cancel button and apply button apart
 * by view id.
 */
public class GiftRefundApply extends BasicActivity implements View.OnClickListener{
    private LinearLayout progressLy;

    /**
     * Null when the caller sent no "goodsInfo" extra; then the price fields stay unfilled and the
     * apply button does nothing.
     */
    private GoodsReceiveInfo goodsInfo;
    private EditText depositHolder, accountNumber, contact;
    private Spinner bankType;
    /**
     * One map per bank with keys "Code" and "Coment", in server order, so index i matches spinner
     * position i. Only the bank-code callback fills it, and it only ever appends.
     */
    private ArrayList<HashMap<String, String>> arrMap = new ArrayList<HashMap<String, String>>();
    /**
     * Apply is refused until this consent box is checked.
     */
    private AppCompatCheckBox infomationChk;
    // isClickDataCommunication blocks duplicate refund requests while one is in progress
    private Boolean isClickDataCommunication = false, isRefund = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers this activity with the application under the GIFT type before the base class
        // setup runs.
        ECTKApplication.INSTANCE.addActivity(ECTKApplication.ACTVITY_TYPE.GIFT, this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_gift_refund_apply_layout);

        // getSerializableExtra gives null when the extra is absent, which the null checks below
        // rely on.
        goodsInfo = (GoodsReceiveInfo) getIntent().getSerializableExtra("goodsInfo");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just above;
        // reversing the order would break these calls.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("\ucde8\uc18c \ud658\ubd88");

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_gift_actionbar));

        progressLy = (LinearLayout) findViewById(R.id.progressLy);

        TextView approvalDtm = findViewById(R.id.approvalDtm);
        ImageView goodsThumb = findViewById(R.id.goodsThumb);
        TextView companyNm = findViewById(R.id.companyNm);
        TextView goodsNm = findViewById(R.id.goodsNm);
        TextView price = findViewById(R.id.price);
        TextView totalPrice = findViewById(R.id.totalPrice);
        TextView cancelDeductionPrice = findViewById(R.id.cancelDeductionPrice);
        TextView cancelAmountsPrice = findViewById(R.id.cancelAmountsPrice);

        depositHolder = findViewById(R.id.depositHolder);
        bankType = findViewById(R.id.bankType);
        accountNumber = findViewById(R.id.accountNumber);
        contact = findViewById(R.id.contact);

        TextView helpTxt = findViewById(R.id.helpTxt);
        RelativeLayout infomationLy = findViewById(R.id.infomationLy);
        infomationChk = findViewById(R.id.infomationChk);

        Button cancelBtn = findViewById(R.id.cancelBtn);
        Button applyBtn = findViewById(R.id.applyBtn);

        // The help text is two fixed fragments with the "customerCenterHp" preference value placed
        // between them.
        helpTxt.setText("\uc785\ub825\ud558\uc2e0 \uacc4\uc88c\ub85c \ud655\uc778 \ud6c4 7\uc77c \uc774\ub0b4\uc5d0 \uc785\uae08\ub429\ub2c8\ub2e4.\n\ubb38\uc758\uc0ac\ud56d\uc774 \uc788\uc73c\uc2e4 \ub54c\ub294 \uc9c0\ud1a1 \ubb38\uc758\ud558\uae30\ub97c \uc774\uc6a9\ud558\uc2dc\uac70\ub098 \ub610\ub294 \uace0\uac1d\uc13c\ud130 "
                + Preferences.INSTANCE.getAppPreferencesString("customerCenterHp")
                + "\ub85c \ubb38\uc758 \ud558\uc2dc\uba74 \ub429\ub2c8\ub2e4.");

        // Stays visible until either the bank list arrives with a non-empty body or the voucher
        // fields are filled below.
        progressLy.setVisibility(View.VISIBLE);

        infomationLy.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        applyBtn.setOnClickListener(this);

        // Runs asynchronously, so onCreate carries on to fill the voucher fields before these
        // callbacks fire.
        RetrofitController.INSTANCE.getBankCodeInfo(new RetrofitController.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty body leaves the spinner without an adapter and arrMap empty.
                if(!TextUtils.isEmpty(result)) {
                    progressLy.setVisibility(View.GONE);

                    try {
                        // Expects a JSON array of objects that each hold "Code" and "Coment"; a
                        // missing key throws, is caught below, and leaves arrMap holding only the
                        // entries parsed so far with no adapter set.
                        JSONArray jarr = new JSONArray(result);
                        HashMap<String, String> map;
                        JSONObject json;

                        for(int i = 0; i < jarr.length(); i++){
                            json = jarr.getJSONObject(i);

                            map = new HashMap<String, String>();

                            map.put("Code", json.getString("Code"));
                            map.put("Coment", json.getString("Coment"));

                            arrMap.add(map);
                        }

                        // Builds the labels in the same order as arrMap: if the server returns two
                        // banks with codes "X" and "Y", the spinner shows their "Coment" values at
                        // positions 0 and 1, and choosing position 1 later sends "Y".
                        int len = arrMap.size();
                        String[] comment = new String[len];

                        for(int i = 0; i < len; i++){
                            comment[i] = arrMap.get(i).get("Coment");
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(GiftRefundApply.this,
                                android.R.layout.simple_spinner_item, comment);

                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        bankType.setAdapter(adapter);
                    }catch(Exception e){
                        Log.e("getBankCodeInfo_Error", e.toString());
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                Log.e("getBankCodeInfo", "fail code:" + code);
            }

            @Override
            public void onError(Throwable t) {
                Log.e("getBankCodeInfo", "error:" + t);
            }
        });

        if(goodsInfo != null){
            approvalDtm.setText(goodsInfo.ApprovalDtm);
            Glide.with(this).load(goodsInfo.thumbnail).placeholder(R.drawable.gift_listno).into(goodsThumb);
            companyNm.setText(goodsInfo.name);
            goodsNm.setText(goodsInfo.goodsNm);
            // Price and RefundPrice must be decimal integer strings, since parseInt throws
            // NumberFormatException otherwise; the gift_pay format receives the parsed int.
            price.setText(getString(R.string.gift_pay, Integer.parseInt(goodsInfo.Price)));
            totalPrice.setText(getString(R.string.gift_pay, Integer.parseInt(goodsInfo.Price)));
            // The deduction is RefundPrice minus Price: Price "10000" and RefundPrice "9000" show
            // -1000, and equal values show 0.
            cancelDeductionPrice.setText(getString(R.string.gift_pay, Integer.parseInt(goodsInfo.RefundPrice) - Integer.parseInt(goodsInfo.Price)));
            cancelAmountsPrice.setText(getString(R.string.gift_pay, Integer.parseInt(goodsInfo.RefundPrice)));

            // Hides the progress view whether or not the bank list has loaded yet.
            progressLy.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // The info row opens EtcView in USERINFOMATION mode and keeps this form open underneath.
        if(v.getId() == R.id.infomationLy){
            Intent intent = new Intent(GiftRefundApply.this, EtcView.class);
            intent.putExtra("mode", EtcView.ETC_MODE.USERINFOMATION);
            startActivity(intent);
        }else if(v.getId() == R.id.cancelBtn){
            // Closes without setResult, so the caller receives RESULT_CANCELED.
            finish();
        }else if(v.getId() == R.id.applyBtn){
            String message = "";

            // While a request is in flight, every further apply tap only shows the wait toast.
            if(!isClickDataCommunication) {

                if(goodsInfo != null){
                    // Set before validation. It is cleared again when validation fails or when any
                    // request callback runs.
                    isClickDataCommunication = true;

                    // Checks run in this order and the first failure sets the message: holder,
                    // account number, contact, consent, bank. Only the length is tested, so text made of
                    // spaces passes.
                    if(depositHolder.getText().length() == 0){
                        message = getString(R.string.gift_enter_account_holder);
                    }else if(accountNumber.getText().length() == 0){
                        message = getString(R.string.gift_enter_account_number);
                    }else if(contact.getText().length() == 0){
                        message = getString(R.string.gift_enter_contact_infomation);
                    }else if(!infomationChk.isChecked()){
                        message = getString(R.string.gift_check_consent_collection_and_use_of_personal_imformation);
                    }else if(bankType.getSelectedItemPosition() < 0 || bankType.getSelectedItemPosition() >= arrMap.size()){
                        message = getString(R.string.gift_cancel_request_not_properly_received, Preferences.INSTANCE.getAppPreferencesString("customerCenterHp"));
                    }

                    if(TextUtils.isEmpty(message)) {
                        progressLy.setVisibility(View.VISIBLE);

                        // Sends AppCd, account number, user id, RefundType, bank code, contact and
                        // holder in that order. The bank code is read from arrMap at the spinner's
                        // position, so the bank list must have loaded before apply.
                        RetrofitController.INSTANCE.requestCancelAndRefund(goodsInfo.AppCd,
                                accountNumber.getText().toString(), LoginControl.ShareInstance().getUserId(),
                                goodsInfo.RefundType, arrMap.get(bankType.getSelectedItemPosition()).get("Code"),
                                contact.getText().toString(), depositHolder.getText().toString(), new RetrofitController.RetrofitCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // Every callback clears the flag and hides the progress
                                        // view first, so the form can be submitted again after any
                                        // outcome.
                                        isClickDataCommunication = false;
                                        progressLy.setVisibility(View.GONE);

                                        // An empty reply shows nothing and leaves the form open
                                        // for another try.
                                        if(!TextUtils.isEmpty(result)){
                                            // Reset on each reply so the dialog's confirm action
                                            // reflects only this reply.
                                            isRefund = false;
                                            String resultMessage = "";

                                            try{
                                                JSONObject json = new JSONObject(result);

                                                // The "result" value is compared case-insensitively:
                                                // "success" marks a refund, "alreadyused" and
                                                // "alreadydone" get their own messages, and any
                                                // other value gets a generic message with the
                                                // customer center number. A missing "result" key
                                                // throws, and the catch clears the message so no
                                                // dialog appears.
                                                if(json.getString("result").equalsIgnoreCase("success")){
                                                    isRefund = true;
                                                    resultMessage = getString(R.string.gift_refund_request_has_received);
                                                }else if(json.getString("result").equalsIgnoreCase("alreadyused")){
                                                    resultMessage = getString(R.string.gift_voucher_has_already_been_used);
                                                }else if(json.getString("result").equalsIgnoreCase("alreadydone")){
                                                    resultMessage = getString(R.string.gift_refund_request_has_already_been_received);
                                                }else{
                                                    resultMessage = getString(R.string.gift_cancel_request_not_properly_received, Preferences.INSTANCE.getAppPreferencesString("customerCenterHp"));
                                                }
                                            }catch(Exception e){
                                                Log.e("GiftRefundApply_setCancelRefund_Error", e.toString());
                                                resultMessage = "";
                                            }

                                            if(!TextUtils.isEmpty(resultMessage)){
                                                // Confirming the dialog always closes the screen. On
                                                // success it first puts "refundResult" on the
                                                // launching intent, which is reused as the result
                                                // data, and sets RESULT_OK.
                                                Library.showAlertDialog(GiftRefundApply.this, resultMessage, getString(R.string.confirm), new DialogInterface.OnClickListener(){
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                if(isRefund){
                                                                    Intent intent = getIntent();
                                                                    intent.putExtra("refundResult", "success");
                                                                    setResult(RESULT_OK, intent);
                                                                }

                                                                finish();
                                                            }
                                                        }, null, null, null,
                                                        null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                        // Failures and errors are only logged, with no message to
                                        // the user, and the form stays open for retry.
                                        isClickDataCommunication = false;
                                        progressLy.setVisibility(View.GONE);
                                        Log.e("requestCancelAndRefund", "fail code:" + code);
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        isClickDataCommunication = false;
                                        progressLy.setVisibility(View.GONE);
                                        Log.e("requestCancelAndRefund", "error:" + t);
                                    }
                                });
                    }else{
                        isClickDataCommunication = false;
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                Toast.makeText(this, getString(R.string.gift_refund_application_being_accepted_wait), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any alert dialog shown through Library when the activity is destroyed.
        Library.dismissAlertDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen without setResult, just like the cancel button.
        if(id == android.R.id.home){
            finish();
        }

        // The base class still handles the item, including the home item after finish.
        return super.onOptionsItemSelected(item);
    }
}
