/*
 * Wraps each remote request of the app in one method. Each method builds a Retrofit Call from the
 * service that BaseRetrofit.getService returns for one of the application's domains (appDomain,
 * devDomain, dotongDomain or jJanDomain). Where an endpoint needs them, it fills in the current
 * user's id, otoId, nickname, session token or device id from the login, OTO and device
 * singletons, reading them when the method runs. The Call then goes to one of three private
 * dispatchers, picked by the response type the service declares (String, JsonObject or JsonArray).
 * Each dispatcher enqueues the Call asynchronously and reports through RetrofitCallback: onSuccess
 * with the body as text, onFailure with the HTTP code, or onError with the Throwable; a null
 * callback makes the request fire-and-forget.
 */
package com.caldero.comm.data

import android.text.TextUtils
import com.caldero.application.ECTKApplication
import com.caldero.comm.BaseRetrofit
import com.caldero.encryption.AES256Cipher
import com.caldero.folderRoom.FolderRoom
import com.caldero.library.DeviceInfoController
import com.caldero.library.ECTKTableDBbase
import com.caldero.library.JJanController
import com.caldero.library.LoginControl
import com.caldero.library.OTOControl
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields of its own, so every method rebuilds its request from the current singleton
 * state and calls carry nothing over from one another.
 */
object RetrofitController {
    /**
     * Contract used by every public method here: the dispatchers below call at most one of these
     * per request, onSuccess for a 2xx response, onFailure with the HTTP status otherwise, onError
     * when no usable response arrives.
     */
    interface RetrofitCallback<T> {
        fun onSuccess(data: T)
        fun onFailure(code: Int)
        fun onError(t: Throwable)
    }

    /**
     * Same three outcomes as RetrofitCallback, but onSuccess takes a vararg, so one success can
     * carry several values of type T at once.
     */
    interface RetrofitMultiCallback<T> {
        fun onSuccess(vararg data1: T)
        fun onFailure(code: Int)
        fun onError(t: Throwable)
    }

    /**
     * First login step; the service returns a plain String, so it goes through callbackString and
     * the caller gets the raw body text.
     */
    fun beginLogin(_userId : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).beginLoginUrl(_userId)
        callbackString(request, callback)
    }

    /**
     * Second login step; an empty or null _pwd switches to the stored encrypted password, and the
     * device id is attached so the server sees which device is logging in.
     */
    fun doLogin(_userId : String, _pwd : String, _pk : String, _isAutoLogin : String, callback: RetrofitCallback<String>) {
        // Declared var because the fallback below may replace the caller's value before it is
        // sent.
        var oriPwd = _pwd
        // No password given: use the saved one, decrypted with the app key
        if(TextUtils.isEmpty(oriPwd)) {
            val aes256 = AES256Cipher()
            oriPwd = ""
            try {
                // The saved password is decrypted with the application's own pk, not with the _pk
                // argument; _pk is only forwarded to the server as a separate field.
                oriPwd = aes256.decrypt(LoginControl.ShareInstance().savedPwdEncryptedWithPK, ECTKApplication.INSTANCE.pk)
            }catch (e : Exception) {
                // keeps the empty password
            }
        }
        // isAutoLogin and udid are passed by name, so their order in the service signature does
        // not matter; the udid is read fresh from DeviceInfoController on each call.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).doLoginUrl(_userId, oriPwd, _pk, isAutoLogin = _isAutoLogin, udid = DeviceInfoController().getDeviceId(ECTKApplication.INSTANCE.applicationContext))
        callbackJSONObj(request, callback)
    }

    /**
     * Unlike doLogin, _pwd is sent exactly as given, with no fallback to the saved password.
     */
    fun checkBackUpFile(_userId : String, _pwd: String, _mode : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).checkBackUpFileUrl(_userId, _pwd, _mode)
        callbackJSONObj(request, callback)
    }

    /**
     * Only the lowercase type string is sent to the server, never the enum constant's name, so
     * renaming a constant is harmless but changing its string changes the request.
     */
    enum class LEAVETYPE(val type : String) {
        SELF("self"),
        ADMIN("admin"),
        OPERATOR("operator")
    }
    /**
     * Logs a leave or kick only when all three hold: _roomId is positive, the room exists in the
     * local table, and its isOneToOneRoomYn equals "N" ignoring case; for example roomId 0, an
     * unknown room, or a one-to-one room sends nothing.
     */
    fun insertUserRoomLeaveLogHistory(_roomId : Long, _userId : String, _kickOutUserId : String, _type : LEAVETYPE) {
        if(_roomId > 0) {
            val roomInfo = ECTKTableDBbase.ShareInstance().roomInfo(_roomId)
            roomInfo?.also {
                if(it.isOneToOneRoomYn.equals("N", true)) {
                    val request =
                        BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).userRoomLeaveLog(
                            _roomId,
                            it.roomNm,
                            _userId,
                            _kickOutUserId,
                            _type.type
                        )
                    // Null callback: the server's reply and any error are dropped, so callers get
                    // no signal that the log was recorded.
                    callbackJSONObj(request, null)
                }
            }
        }
    }

    fun userRoomCheckUpdate(_otoId : Long, _roomIdStr : String, _isDel : Boolean) {
        // The boolean becomes "Y" for true and "N" for false; no callback, so the result is
        // discarded.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).userRoomCheckUpdateUrl(_otoId, _roomIdStr, if(_isDel) "Y" else "N")
        callbackJSONObj(request, null)
    }

    fun getUserProfileInfo(_otoId : Long?, _userId : String?, callback: RetrofitCallback<String>) {
        // Either target identifier may be null; both are passed as given, together with the
        // logged-in user's id as the requester.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getUserProfileUrl(_otoId, _userId, LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun setUserProfileInfo(_memYn : String, _userId : String, _nickNm : String, _introDesc : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setUserProfileUrl(_memYn, _userId, _nickNm, _introDesc, DeviceInfoController().getDeviceId(ECTKApplication.INSTANCE.applicationContext))
        callbackJSONObj(request, callback)
    }

    fun getUserInfoView(_otoId : Long?, _userId : String?, callback: RetrofitCallback<String>) {
        // Same argument pattern as getUserProfileInfo, aimed at a different endpoint.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getUserInfoUrl(_otoId, _userId, LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun getUserFriendList(_userId : String, _status : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getUserFriendListUrl(_userId, _status)
        callbackJSONObj(request, callback)
    }

    fun getUserToken(_userId : String, callback: RetrofitCallback<String>) {
        // Pairs the user id with this device's id, so the token request is tied to the device
        // making it.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getUserTokenUrl(_userId, DeviceInfoController().getDeviceId(ECTKApplication.INSTANCE.applicationContext))
        callbackJSONObj(request, callback)
    }

    fun setChangeRoomName(_roomId : Long, _roomNm : String, callback: RetrofitCallback<String>) {
        // Sends the session token from OTOControl, fetched with getToken(false), alongside the
        // logged-in user id and the new name.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setChangeRoomNameUrl(LoginControl.ShareInstance().userId, OTOControl.getSharedInstance().getToken(false), _roomId, _roomNm)
        callbackJSONObj(request, callback)
    }

    fun getChagnedRoomNameList(callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getChagnedRoomNameListUrl(LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun getBannerInfoAndEtcInfo(callback: RetrofitCallback<String>) {
        // userId is passed by name, so the service method may have other parameters before it.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getBannerInfoAndEtcInfoUrl(userId = LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun setUserProfileUpdate(_userId : String, _gbn : String, _valStr : String?, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setUserProfileUpdateUrl(_userId, _gbn, _valStr)
        callbackJSONObj(request, callback)
    }

    fun setUserDeclare(_declareUserId : String, _roomId : Long, _contents : String, callback: RetrofitCallback<String>) {
        // The reporting user is always the logged-in user; _declareUserId is the user being
        // reported.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setUserDeclareUrl(LoginControl.ShareInstance().userId, _declareUserId, _roomId, _contents)
        callbackJSONObj(request, callback)
    }

    fun setEarthCitizenMessageRequest(_roomId : Long, _content : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setEarthCitizenMessageRequestUrl(_roomId, LoginControl.ShareInstance().userId, _content)
        callbackJSONObj(request, callback)
    }

    fun deleteFolderRoom(_folderIdx: Long, _roomId : Long, _mode : FolderRoom.FoldereRoomType, callback: RetrofitCallback<String>) {
        // The wire mode is the enum constant's name lowercased with the default locale; for
        // example a constant named ROOM becomes "room".
        val modeStr = _mode.name.lowercase(Locale.getDefault())
        // A room id is sent only in "room" mode; every other mode sends null, so _roomId is
        // ignored there.
        val idx = if(modeStr == "room") _roomId else null
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).deleteFolderRoomUrl(LoginControl.ShareInstance().otoId, _folderIdx, modeStr, idx)
        callbackJSONObj(request, callback)
    }

    fun insertFolderRoom(_folderIdx: Long, _folderNm : String, _arrRoomIds : String?, _mode : FolderRoom.FoldereRoomType, callback: RetrofitCallback<String>) {
        // Same lowercased-name rule as deleteFolderRoom; the three when blocks below depend on it
        // matching "room", "all" or "folder".
        val modeStr = _mode.name.lowercase(Locale.getDefault())
        // Each mode sends only the fields it needs
        val folderNm = when(modeStr) {
            "room" -> null
            else -> _folderNm
        }
        val folderIdx = when(modeStr) {
            "all", "folder" -> null
            else -> _folderIdx
        }
        val arrRoomIds = when(modeStr) {
            "room", "all" -> _arrRoomIds
            else -> null
        }
        // All three values may be null here according to the mode, and the service receives them
        // in the order folderIdx, folderNm, arrRoomIds.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).insertFolderRoomUrl(LoginControl.ShareInstance().otoId, modeStr, folderIdx, folderNm, arrRoomIds)
        callbackJSONObj(request, callback)
    }

    fun getServerFolderRoomList(callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getServerFolderRoomListUrl(LoginControl.ShareInstance().otoId)
        callbackJSONObj(request, callback)
    }

    fun getVoiceFileInfo(callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getVoiceFileInfoUrl()
        callbackJSONObj(request, callback)
    }

    fun setInsertHwaDapMessage(_roomId : Long, _msgIdx : Long, _content : String, _emoticon : String, _roomNm : String, callback: RetrofitCallback<String>) {
        // Note the argument order: the service takes _roomNm before _emoticon, the reverse of this
        // method's parameters; the sender's otoId, userId and nickname come from LoginControl.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setInsertHwaDapMessageUrl(_roomId, LoginControl.ShareInstance().otoId, LoginControl.ShareInstance().userId, _msgIdx, LoginControl.ShareInstance().nickNm, _content, _roomNm, _emoticon)
        callbackJSONObj(request, callback)
    }

    fun setUserDormancyPeriodDay(_periodDay : Int, callback: RetrofitCallback<String>) {
        // The period in days is sent as an Int exactly as given; no range is checked here.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setUserDormancyPeriodDayUrl(LoginControl.ShareInstance().userId, _periodDay)
        callbackJSONObj(request, callback)
    }

    fun insertEctkFriendsReCommend(_shareType : String, _idxStr : String, _feeling : String?, callback: RetrofitCallback<String>) {
        // _feeling may be null and is forwarded as is.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).insertEctkFriendsReCommendUrl(LoginControl.ShareInstance().userId, _shareType, _idxStr, _feeling)
        callbackJSONObj(request, callback)
    }

    fun deleteEctkFriendsReCommend(_shareType : String, _idxStr : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).deleteEctkFriendsReCommendUrl(LoginControl.ShareInstance().userId, _shareType, _idxStr)
        callbackJSONObj(request, callback)
    }

    /**
     * The callback is nullable here, so callers may fire the count update without handling the
     * reply.
     */
    fun insertEctkFriendsShareCount(_shareType : String, _idxStr : String, callback: RetrofitCallback<String>?) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).insertEctkFriendsShareCountUrl(_shareType, _idxStr)
        callbackJSONObj(request, callback)
    }

    fun getEctkFriendsContentDataInfo(_contentType : String, _contIdx : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getEctkFriendsContentDataInfoUrl(LoginControl.ShareInstance().userId, _contentType,  _contIdx)
        callbackJSONObj(request, callback)
    }

    fun insertDeletePlusFriend(_pfOtoId : Long, _isAdd : Boolean, _isList : Boolean, callback: RetrofitCallback<String>) {
        // _isAdd maps to "insert" or "delete" and _isList to "Y" or "N".
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).insertDeletePlusFriendUrl(LoginControl.ShareInstance().userId, _pfOtoId,  if(_isAdd) "insert" else "delete", if(_isList) "Y" else "N")
        callbackJSONObj(request, callback)
    }

    fun receivedHwaDuMessage(_msg : String) {
        // Fire-and-forget; msg is passed by name after the sender's otoId, userId and nickname.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).receivedHwaDuMessageUrl(LoginControl.ShareInstance().otoId, LoginControl.ShareInstance().userId, LoginControl.ShareInstance().nickNm, msg = _msg)
        callbackJSONObj(request, null)
    }

    fun getHwaDapMsgRate(_roomId : Long, _msgIdx : Long, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getHwaDapMsgRateUrl(_roomId, _msgIdx)
        callbackJSONObj(request, callback)
    }

    fun getRoomNoticeInfo(_roomId : Long, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getRoomNoticeInfoUrl(_roomId)
        callbackJSONObj(request, callback)
    }

    fun setRoomNoticeInfo(_roomId : Long, _msg : String, callback: RetrofitCallback<String>) {
        // The service returns a plain String here, so callbackString delivers the raw body rather
        // than serialized JSON.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setRoomNoticeInfoUrl(LoginControl.ShareInstance().otoId, _roomId, _msg)
        callbackString(request, callback)
    }

    fun checkOnAirRoom(_roomId : Long, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).checkOnAirRoomUrl(_roomId)
        callbackJSONObj(request, callback)
    }

    fun setZZimDataStatus(_goodsCd : String, callback: RetrofitCallback<String>) {
        // Raw String response, like setRoomNoticeInfo.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setZZimDataStatusUrl(LoginControl.ShareInstance().userId, _goodsCd)
        callbackString(request, callback)
    }

    fun getGoodsDetailInfo(_goodsCd : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getGoodsDetailInfoUrl(LoginControl.ShareInstance().userId, _goodsCd)
        callbackJSONObj(request, callback)
    }

    fun setBirthDayReceivedYn(_isPushYn : Boolean, callback: RetrofitCallback<String>) {
        // true sends "Y", false sends "N".
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setBirthDayReceivedYnUrl(LoginControl.ShareInstance().userId, if(_isPushYn) "Y" else "N")
        callbackJSONObj(request, callback)
    }

    fun shareCntUpdateLifeCoach(_idxStr : String, _shareCnt : Int) {
        // Fire-and-forget share counter update; _shareCnt is sent as given.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).shareCntUpdateLifeCoachUrl(_idxStr, _shareCnt)
        callbackJSONObj(request, null)
    }

    fun shareLifeCoach(_idxStr : String, _type : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).shareLifeCoachURL(LoginControl.ShareInstance().userId, _idxStr, _type)
        callbackJSONObj(request, callback)
    }

    fun getAppVerSionInfo(_ver : String, callback: RetrofitCallback<String>) {
        // Targets devDomain instead of appDomain, and the response comes back as a raw String.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.devDomain).getAppVerSionInfoUrl(_ver, "11")
        callbackString(request, callback)
    }

    fun sendQueryResultLog(_result : String, _errorMsg : String, _msgIdx : Long) {
        // Sent to devDomain with no callback; result, errorMsg and msgIdx are passed by name after
        // the user fields.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.devDomain).sendQueryResultLogUrl(LoginControl.ShareInstance().otoId, LoginControl.ShareInstance().userId, LoginControl.ShareInstance().nickNm, result = _result, errorMsg = _errorMsg, msgIdx = _msgIdx)
        callbackJSONObj(request, null)
    }

    fun getDotongLvFriendList(_contIdx: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getDotongLvFriendListUrl(LoginControl.ShareInstance().userId, _contIdx)
        callbackJSONObj(request, callback)
    }

    fun setMyKangChunInfo(_contIdx : String, _isFavorites : Boolean, _isDelYn : Boolean, _progress : Int, _rowNum : Int, callback: RetrofitCallback<String>) {
        // Bookmark mode (_isFavorites true) sends "bookmark", "del" or "save" by _isDelYn, and
        // null progress and row; read mode always sends "read" and "save" with both numbers.
        // Example: false, true, 40, 3 gives "read", "save", 40, 3.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.dotongDomain).setMyKangChunInfoUrl(LoginControl.ShareInstance().userId, _contIdx, if(_isFavorites) "bookmark" else "read", if(_isFavorites && _isDelYn) "del" else "save", if(_isFavorites) null else _progress, if(_isFavorites) null else _rowNum)
        callbackJSONObj(request, callback)
    }

    fun getKangChunMyListCnt(callback: RetrofitCallback<String>) {
        // This and the next three requests go to dotongDomain rather than appDomain.
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.dotongDomain).getKangChunMyListCntUrl(LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun getKangChunSubListDataInfo(_pageNo : Int, _rowCnt : Int, _gbnStr : String, _orderStr : String, callback: RetrofitCallback<String>) {
        // Paging values are forwarded as given; no bounds are checked here.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.dotongDomain).getKangChunSubListDataInfoUrl(LoginControl.ShareInstance().userId, _pageNo, _rowCnt, _gbnStr, _orderStr)
        callbackJSONObj(request, callback)
    }

    fun getKangChunListDataInfo(_pageNo : Int, _rowCnt : Int, _schTxt : String?, _gbnStr : String?, _orderStr : String, callback: RetrofitCallback<String>) {
        // The search text and gbn filter may be null; only the order string is required.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.dotongDomain).getKangChunListDataInfoUrl(LoginControl.ShareInstance().userId, _pageNo, _rowCnt, _schTxt, _gbnStr, _orderStr)
        callbackJSONObj(request, callback)
    }

    fun getKangChunViewDataInfo(_contIdx : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.dotongDomain).getKangChunViewDataInfoUrl(LoginControl.ShareInstance().userId, _contIdx)
        callbackJSONObj(request, callback)
    }

    fun setFirstLoginRecord(callback: RetrofitCallback<String>) {
        // Marks the logged-in user's first login; the reply arrives as serialized JSON text.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setFirstLoginRecordUrl(LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun getThemeCategoryInfoListInfo(callback: RetrofitCallback<String>) {
        // The service returns a JSON array, so callbackJSONArr is used and the caller receives the
        // array serialized as text.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getThemeCategoryInfoListInfoUrl()
        callbackJSONArr(request, callback)
    }

    fun getRecomCategoryInfoListInfo(callback: RetrofitCallback<String>) {
        // JSON array response, handled the same way as the theme categories.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getRecomCategoryInfoListInfoUrl()
        callbackJSONArr(request, callback)
    }

    fun getSlideImgList(imgUrlStr : String, callback: RetrofitCallback<String>) {
        // The image URL string is forwarded untouched as the only argument.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getSlideImgListUrl(imgUrlStr)
        callbackJSONObj(request, callback)
    }

    fun getPlusFriendList(callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getPlusFriendListUrl(LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun setChangeProductInfoStatus(_appCd : String, _isReceiver : Boolean, _isView : Boolean, callback: RetrofitCallback<String>) {
        // _isReceiver maps to "Receiver" or "Sender", _isView to "Y" or "N".
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setChangeProductInfoStatusUrl(_appCd, if(_isReceiver) "Receiver" else "Sender", if(_isView) "Y" else "N")
        callbackJSONObj(request, callback)
    }

    fun resendGiftMsg(_token : String, _appCd : String, callback: RetrofitCallback<String>) {
        // The caller supplies the token here; it is not read from OTOControl.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).resendGiftMsgUrl(_token, _appCd)
        callbackJSONObj(request, callback)
    }

    fun getBankCodeInfo(callback: RetrofitCallback<String>) {
        // JSON array response.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getBankCodeInfoUrl()
        callbackJSONArr(request, callback)
    }

    fun getCancelNoticeMessage(callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getCancelNoticeMessageUrl()
        callbackJSONObj(request, callback)
    }

    fun requestCancelAndRefund(_appCd : String, _accountNum : String?, _cancelUserId : String, _cancelUserType : String, _bankCode : String?, _hpNumStr : String?, _accountName : String?, callback: RetrofitCallback<String>) {
        // The account, bank, phone and account-holder fields may each be null and are forwarded in
        // this order without checks.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).requestCancelAndRefundUrl(_appCd, _accountNum, _cancelUserId, _cancelUserType, _bankCode, _hpNumStr, _accountName)
        callbackJSONObj(request, callback)
    }

    fun getCancelRefundViewInfo(_appCd : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getCancelRefundViewInfoUrl(_appCd)
        callbackJSONObj(request, callback)
    }

    fun getReceivedGiftDetails(_appCd : String, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getReceivedGiftDetailsUrl(_appCd)
        callbackJSONObj(request, callback)
    }

    fun getPresentBoxList(callback: RetrofitCallback<String>) {
        // Looked up by the logged-in user's id; no other input.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getPresentBoxListUrl(LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun getSellerInfo(_companyId: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getSellerInfoUrl(_companyId)
        callbackJSONObj(request, callback)
    }

    fun getMainBannerAndOtherInfomation(callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getMainBannerAndOtherInfomationUrl()
        callbackJSONObj(request, callback)
    }

    fun getSaleGoodsList(_pageNo :Int, _rowCnt : Int, _sortStr : String, callback: RetrofitCallback<String>) {
        // JSON array response, paged by _pageNo and _rowCnt.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getSaleGoodsListUrl(LoginControl.ShareInstance().userId, _pageNo,  _rowCnt, _sortStr)
        callbackJSONArr(request, callback)
    }

    fun getGoodsList(_companyId: String?, _seachText : String?, _sortStr : String, _pageNo :Int, _rowCnt : Int, callback: RetrofitCallback<String>) {
        // searchText and companyId are passed by name after the positional page, row and sort
        // values, so both may be null.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain)
            .getGoodsListUrl(LoginControl.ShareInstance().userId, _pageNo, _rowCnt, _sortStr, searchText = _seachText, companyId = _companyId)
        callbackJSONArr(request, callback)
    }

    fun getThemeGoodsList(_themeIdx : String, _sortStr : String, callback: RetrofitCallback<String>) {
        // Note the order: the service takes the sort string before the theme index, the reverse of
        // this method's parameters.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain)
            .getThemeGoodsListUrl(LoginControl.ShareInstance().userId, _sortStr, _themeIdx)
        callbackJSONArr(request, callback)
    }

    fun getRecomGoodsList(_recomIdx : String, _sortStr : String, callback: RetrofitCallback<String>) {
        // Same reversed sort-then-index order as getThemeGoodsList.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain)
            .getRecomGoodsListUrl(LoginControl.ShareInstance().userId, _sortStr, _recomIdx)
        callbackJSONArr(request, callback)
    }

    fun chkJTAShare(_jtaIdx: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).chkJTAShareUrl(_jtaIdx)
        callbackJSONObj(request, callback)
    }

    fun setGroupNameUpdate(_roomId : Long, _roomNm : String, callback: RetrofitCallback<String>) {
        // Room changes from here on authenticate with the OTOControl token instead of the user id.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setGroupNameUpdateUrl(OTOControl.getSharedInstance().getToken(false), _roomId, _roomNm)
        callbackJSONObj(request, callback)
    }

    fun setDeleteRoomThumb(_roomId : Long, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setDeleteRoomThumbUrl(OTOControl.getSharedInstance().getToken(false), _roomId)
        callbackJSONObj(request, callback)
    }

    fun setRoomRegisterAndCancelSubOperator(
        _roomId: Long,
        _targetOtoId: Long,
        _isDelYn: String,
        callback: RetrofitCallback<String>?
    ) {
        // _isDelYn is forwarded as the caller's string with no Y/N conversion; the callback may be
        // null.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain)
            .setRoomRegisterAndCancelSubOperatorUrl(OTOControl.getSharedInstance().getToken(false), _roomId, _targetOtoId, _isDelYn)
        callbackJSONObj(request, callback)
    }

    fun setRoomOwnerTransfer(_roomId: Long, _targetOtoId: Long, callback: RetrofitCallback<String>) {
        // Sends both the current owner's otoId from LoginControl and the target's otoId.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain)
            .setRoomOwnerTransferUrl(OTOControl.getSharedInstance().getToken(false), LoginControl.ShareInstance().otoId, _roomId, _targetOtoId)
        callbackJSONObj(request, callback)
    }

    fun getJtaList(_pageNo: Int, _orderMode: Int, _groupCd: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getJtaListUrl(LoginControl.ShareInstance().userId, _pageNo, _orderMode, _groupCd)
        callbackJSONObj(request, callback)
    }

    fun setFavoriteStatus(_inserMode: Boolean, _roomId : Long, callback: RetrofitCallback<String>) {
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain)
            .setFavoriteStatusUrl(LoginControl.ShareInstance().userId, _roomId, if(_inserMode) "insert" else "delete")
        callbackJSONObj(request, callback)
    }

    fun setChangeUserName(_friendUserId: String, _friendNm: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setChangeUserNameUrl(LoginControl.ShareInstance().userId, _friendUserId, _friendNm)
        callbackJSONObj(request, callback)
    }

    fun setRoomCreate(_otoIdList: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setRoomCreateUrl(OTOControl.getSharedInstance().getToken(false),
                LoginControl.ShareInstance().otoId, _otoIdList)
        callbackJSONObj(request, callback)
    }

    fun getSearchFriendInfo(_searchText: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getSearchFriendInfoUrl(_searchText)
        callbackJSONObj(request, callback)
    }

    fun setRegisterFriend(_friendUserId: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setRegisterFriendUrl(LoginControl.ShareInstance().userId, _friendUserId)
        callbackJSONObj(request, callback)
    }

    fun setChangeFriendStatus(_friendUserId: String, _status: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).setChangeFriendStatusUrl(LoginControl.ShareInstance().userId, _friendUserId, _status)
        callbackJSONObj(request, callback)
    }

    fun saveUserAddressInfo(_hpNumStr: String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).saveUserAddressInfoUrl(LoginControl.ShareInstance().userId, _hpNumStr)
        callbackJSONObj(request, callback)
    }

    fun deleteEmoticon(_emoIdx : String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).deleteEmoticonUrl(LoginControl.ShareInstance().userId, _emoIdx)
        callbackJSONObj(request, callback)
    }

    fun insertEmoticon(_emoIdx : String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).insertEmoticonUrl(LoginControl.ShareInstance().userId, _emoIdx)
        callbackJSONObj(request, callback)
    }

    fun getEmoticonList(callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getEmoticonListUrl(LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun getUseEmoticonList(callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getUseEmoticonListUrl(LoginControl.ShareInstance().userId)
        callbackJSONObj(request, callback)
    }

    fun getMediaFile(_fileNm : String, callback: RetrofitCallback<String>) {
        val request =
            BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).getMediaFileUrl(_fileNm)
        callbackString(request, callback)
    }

    fun sendJJanADInfo(_memberYn : String, callback: RetrofitCallback<String>) {
        // memberYn is passed by name; the Y/N value comes from the caller.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).sendJJanADInfoUrl(memberYn = _memberYn)
        callbackJSONObj(request, callback)
    }

    fun getJJanMenuUnreadCnt(callback: RetrofitCallback<String>) {
        // Uses jJanDomain and identifies the user by JJanController's id rather than the
        // LoginControl user id.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.jJanDomain).getJJanMenuUnreadCntUrl(JJanController.ShareInstance().jJanUserId)
        callbackJSONObj(request, callback)
    }

    fun checkCertKeyJJanUser(_step : Int, _userId : String?, _certIdx : String?, _hp : String?, _certKey : String?, callback: RetrofitCallback<String>) {
        // Note the order: the service takes _certKey before _hp, the reverse of this method's
        // parameters; all but _step may be null.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.appDomain).checkCertKeyJJanUserUrl(_step, _userId, _certIdx, _certKey, _hp)
        callbackJSONObj(request, callback)
    }

    fun checkJJanUserAndMailUnreadCnt(_bcUserId : String, _gbnStr : String, _withMailCnt : String?, callback: RetrofitCallback<String>) {
        // jJanDomain with a raw String response; _withMailCnt may be null.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.jJanDomain).checkJJanUserAndMailUnreadCntUrl(_bcUserId, _gbnStr, _withMailCnt)
        callbackString(request, callback)
    }

    fun checkApplicationVersionAndAdvertisement(_versionName : String, _appIdx : String, callback: RetrofitCallback<String>) {
        // devDomain request; appIdx is passed by name after the version name.
        val request = BaseRetrofit.getService(ECTKApplication.INSTANCE.devDomain).checkApplicationVersionAndAdvertisementUrl(_versionName, appIdx = _appIdx)
        callbackJSONObj(request, callback)
    }
    //*************************************************************************************************************
    //******************************** Below is the Callback preprocessing related ********************************
    //*************************************************************************************************************

    private fun callbackString(request: Call<String>, callback: RetrofitCallback<String>?) {
        // enqueue returns immediately; the outcome arrives later through the anonymous Callback,
        // so nothing here blocks the caller.
        request.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    // A missing body is replaced by an empty string, so onSuccess is never given
                    // null on this path.
                    callback?.onSuccess(response.body() ?: "")
                } else {
                    // Any status outside 200–299, for example 404 or 500, lands here, and only the
                    // numeric code reaches the caller; the error body is not read.
                    callback?.onFailure(response.code())
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // Reached when no HTTP response was obtained or it could not be converted, for
                // example a network failure or a cancelled call.
                callback?.onError(t)
            }
        })
    }

    private fun callbackJSONObj(request: Call<JsonObject>, callback: RetrofitCallback<String>?) {
        request.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // The JsonObject is turned into compact JSON text; a null body becomes the
                    // text "null" through Kotlin's nullable toString, unlike callbackString's
                    // empty string.
                    callback?.onSuccess(response.body().toString())
                } else {
                    // Same status-code-only failure reporting as callbackString.
                    callback?.onFailure(response.code())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // Transport or conversion errors go to onError; a null callback swallows them.
                callback?.onError(t)
            }
        })
    }

    private fun callbackJSONArr(request: Call<JsonArray>, callback: RetrofitCallback<String>?) {
        request.enqueue(object : Callback<JsonArray> {
            override fun onResponse(call: Call<JsonArray>, response: Response<JsonArray>) {
                if (response.isSuccessful) {
                    // Same as callbackJSONObj, but the body is a JsonArray, so the text starts
                    // with "[" and a null body still yields "null".
                    callback?.onSuccess(response.body().toString())
                } else {
                    callback?.onFailure(response.code())
                }
            }

            override fun onFailure(call: Call<JsonArray>, t: Throwable) {
                // Errors are handled exactly as in the other two dispatchers.
                callback?.onError(t)
            }
        })
    }
}
