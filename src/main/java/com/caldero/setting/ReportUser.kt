/*
 * Lets the user report another member of a chat room. onCreate loads the room's members from the
 * local table and leaves out the signed-in user. It fills a dropdown whose labels map back by
 * index to a parallel member list, and picking an entry stores the target's userId in
 * reportTargetUserId. The report button checks target, description and the consent toggle, asks
 * for confirmation, then sends the report through RetrofitController. resultReport parses the JSON
 * reply and closes the screen only on success.
 */
package com.caldero.setting

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.caldero.R
import com.caldero.comm.data.RetrofitController
import com.caldero.info.EctkDbRoomMember
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.Library
import com.caldero.library.LoginControl
import org.json.JSONObject

class ReportUser : AppCompatActivity() {

    /**
     * Null until an entry is picked from the dropdown; the report button refuses to continue while
     * it is null or empty.
     */
    private var reportTargetUserId: String?=null
    private lateinit var arrRoomMember: List<EctkDbRoomMember>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_user)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setTitle(getString(R.string.title_report_user))//"신고"
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this,R.color.tab_select_bg)))

        // Falls back to -1 when the extra is absent; that value is passed unchanged to both the
        // member query and the report call.
        val roomId=intent.getLongExtra("roomId",-1)


        var targetUser:AutoCompleteTextView=findViewById(R.id.reportTargetUser)
        var reportBtn:AppCompatButton
        var cancelBtn:AppCompatButton
        var chatContectUse:ToggleButton=findViewById(R.id.agreeBtn)
        var reportContent:EditText=findViewById(R.id.reportDescription)


        arrRoomMember=ECTKTableDBbase.ShareInstance().roomMemberList(roomId!!)
        // The current user is removed twice: here by OTO id, and in the loop below by userId. A
        // member matching the signed-in user on either id is left out.
        arrRoomMember=arrRoomMember.filter { it.otoId!=LoginControl.ShareInstance().getOTOId() }
        // arrs and targets grow together, so label k in arrs always describes member k in targets.
        var arrs = ArrayList<String>()
        var targets = ArrayList<EctkDbRoomMember>()
        for(user in arrRoomMember){
            if(user.userId!=LoginControl.ShareInstance().getUserId()){
                var infoString = getString(R.string.user_info_txt, user.nickNm, user.userId)
                arrs.add(infoString)
                targets.add(user)
            }
        }

        val adapter = ArrayAdapter(this, R.layout.report_dropdown_item, arrs)
        targetUser.setAdapter(adapter)

        findViewById<TextView>(R.id.reportUser).apply {
            var infoString = getString(R.string.user_info_txt
                , LoginControl.ShareInstance().getNickNm()
                , LoginControl.ShareInstance().getUserId()
            )
            text = infoString
        }


        // AutoCompleteTextView filters what it shows, so i is a position in the filtered list. The
        // clicked label is therefore looked up in the full arrs list, and that index selects the
        // member from targets.
        targetUser.setOnItemClickListener { adapterView, view, i, l ->
            reportTargetUserId = targets[arrs.indexOf(adapterView.getItemAtPosition(i))].userId
        }

        // Tapping the field hides the soft keyboard so the dropdown is not covered.
        targetUser.setOnClickListener {
            hideKeyboard()
        }



        reportBtn=findViewById(R.id.reportBtn)
        reportBtn.setOnClickListener {
            var alertMessage:String?=null

            // Only the first failing check sets a message, in this order: a chosen target, then a
            // non-empty description, then the consent toggle switched on.
            if(reportTargetUserId==null||reportTargetUserId!!.isEmpty()){
                alertMessage="신고 대상자를 선택해 주세요."
            }else{
                if(reportContent.text.length==0){
                    alertMessage="내용을 입력해 주세요."
                }else{
                    if(chatContectUse.isChecked==false){
                        alertMessage="대화내용 자동첨부에 동의해 주세요!"
                    }
                }
            }


            // A null message means every check passed. The report is sent only from the
            // confirmation dialog's positive callback, not directly from this click.
            if(alertMessage==null || alertMessage.isEmpty()){
                Library.showAlertDialog(this, "신고를 접수 하시겠습니까?", getString(R.string.confirm),{ p, q ->
                    RetrofitController.setUserDeclare(reportTargetUserId!!,roomId, reportContent.text.toString(),object : RetrofitController.RetrofitCallback<String> {
                        override fun onSuccess(data: String) {
                            // An empty success body shows nothing and leaves the screen open.
                            if(data.length>0) {
                                resultReport(data)
                            }
                        }

                        override fun onFailure(code: Int) {
                            Log.e("user Declare", "fail code:" + code)
                            Library.showAlertDialog(this@ReportUser, getString(R.string.report_cummunication_fail), getString(R.string.confirm),null,null,null,null,null)
                        }

                        override fun onError(t: Throwable) {
                            Log.e("user Declare", "error:" + t)
                            Library.showAlertDialog(this@ReportUser, getString(R.string.report_cummunication_fail), getString(R.string.confirm),null,null,null,null,null)
                        }
                    })

                },null,null,getString(R.string.cancel),null)

            }else{
                Library.showAlertDialog(this,alertMessage, getString(R.string.confirm),null,null,null,null, null)
            }


        }


        cancelBtn=findViewById(R.id.cancelBtn)
        cancelBtn.setOnClickListener {
            finish()
        }

    }


    /**
     * Reads the "result" field of the reply. A case-insensitive "SUCCESS" counts as success. Any
     * other value, including a missing field, for which optString returns an empty string, counts
     * as failure. Text that is not a JSON object makes the JSONObject constructor throw.
     */
    internal fun resultReport(result: String){
        var resultTemp = false;
        var json= JSONObject(result)
        var resultData=json.optString("result")

        if(resultData.equals("SUCCESS",true)){
            resultTemp=true
            resultData=getString(R.string.report_cummunication_success)//신고완료
        }else{
            resultTemp=false
            resultData=getString(R.string.report_cummunication_fail)//신고실패
        }
        // Copied into a val for the dialog callback: confirming closes the screen after a
        // successful report but keeps it open after a failure.
        val result=resultTemp
        Library.showAlertDialog(this, resultData, getString(R.string.confirm),{ p, q -> if(result) { finish() } },null,null,null,null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any dialog still shown through Library so it does not outlive this activity.
        Library.dismissAlertDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow closes the screen, the same as the cancel button.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Uses whichever view currently holds focus; if no view has focus, nothing happens.
     */
    fun AppCompatActivity.hideKeyboard() {
        currentFocus?.let { view ->
            with(getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
                hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
