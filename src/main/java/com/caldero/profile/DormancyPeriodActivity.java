/*
 * Lets the user pick how many days of dormancy prevention to use: 1, 5 or 10 days, or 0 for none.
 * The current value arrives as the "periodTerm" extra and preselects a radio button. Only a later
 * user choice sets modifyDay. The button sends modifyDay through RetrofitController, and the
 * screen closes only when the server answers with result "success".
 */
package com.caldero.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.caldero.R;
import com.caldero.application.BasicActivity;
import com.caldero.comm.data.RetrofitController;

import org.json.JSONObject;

/**
 * Class: DormancyPeriodActivity
 * Description:
 *
휴면 방지 기간 설정
설정 가능한 기간(1일, 5일, 10일, 휴면 차단 방지 안함)
 */
public class DormancyPeriodActivity extends BasicActivity {
    /**
     * Stays -1 until the user changes the selection, and the button does nothing while it is -1.
     */
    private int modifyDay = -1;
    private int periodTerm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dormancy_period_layout);
        // Falls back to 1 when the extra is missing, so option1 is then preselected.
        periodTerm = getIntent().getIntExtra("periodTerm", 1);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            getSupportActionBar().setTitle(getString(R.string.title_dormancyperiod));
            getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.tab_select_bg));
        }

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        RadioButton r1 = (RadioButton) findViewById(R.id.option1);
        RadioButton r2 = (RadioButton) findViewById(R.id.option2);
        RadioButton r3 = (RadioButton) findViewById(R.id.option3);
        RadioButton r4 = (RadioButton) findViewById(R.id.option4);

        // Any value other than 0, 10 or 5 preselects option1; for example, a periodTerm of 3 shows
        // option1 as checked.
        if (periodTerm == 0) {
            r4.setChecked(true);
        } else if (periodTerm == 10) {
            r3.setChecked(true);
        } else if (periodTerm == 5) {
            r2.setChecked(true);
        } else {
            r1.setChecked(true);
        }

        // The listener is attached after the initial setChecked call, so the preselection never
        // fires it and modifyDay reflects only user changes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                // Maps each option id to the day count sent to the server; option4 stands for 0.
                if (checkedId == R.id.option1) {
                    modifyDay = 1;
                } else if (checkedId == R.id.option2) {
                    modifyDay = 5;
                } else if (checkedId == R.id.option3) {
                    modifyDay = 10;
                } else if (checkedId == R.id.option4) {
                    modifyDay = 0;
                }
            }
        });

        Button btn = (Button) findViewById(R.id.dormancyBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A request is sent only for a real change. For example, with periodTerm 5,
                // picking option2 gives modifyDay 5, which equals periodTerm, so nothing is sent
                // and the screen stays open.
                if (modifyDay > -1) {
                    if (modifyDay != periodTerm) {
                        RetrofitController.INSTANCE.setUserDormancyPeriodDay(modifyDay,
                            new RetrofitController.RetrofitCallback<String>() {
                                @Override
                                public void onSuccess(String data) {
                                    // An empty body shows the generic error toast. A non-empty
                                    // body whose result is not "success" leaves the screen open
                                    // with no message.
                                    if(!TextUtils.isEmpty(data)) {
                                        try {
                                            JSONObject json = new JSONObject(data);
                                            String resultStr = json.optString("result");

                                            if (resultStr.equalsIgnoreCase("success")) {
                                                Toast.makeText(DormancyPeriodActivity.this, getString(R.string.dormancy_prevention_period), Toast.LENGTH_SHORT).show();

                                                finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(DormancyPeriodActivity.this, getString(R.string.unknown_error_has_occurred), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onFailure(int code) {
                                    // Failures and errors are only logged; the activity stays open
                                    // so the user can try again.
                                    Log.e("setUserDormancyPeriodDay", "fail code:" + code);
                                }
                                @Override
                                public void onError(Throwable t) {
                                    Log.e("setUserDormancyPeriodDay", "error:" + t);
                                }
                            }
                        );
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
