package com.caldero.comm

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface IRetrofitAPI {

    /**
     * 사용자 로그인전 토큰얻기 위한 리퀘스트(첫번째)
     *
     * [userId] 사용자 아이디
     * [mode] 모드값
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Login/Login.aspx")
    fun beginLoginUrl(@Field("userId") userId: String,
                      @Field("mode") mode: String = "pk"): Call<String>

    /**
     * 사용자 로그인 리퀘스트
     *
     * [userId] 사용자 아이디
     * [pwd] 사용자 패스워드
     * [pk] 첫번째 서버에서 넘어온 pk 값
     * [mode] 두번째도 로그인모드 지정
     * [os] 안드로이드 접속 구분자
     * [isAutoLogin] 자동로그인 설정플래그
     * [udid] PushToken
     * [isUpdate] 업데이트 Y 설정, 즉 세션 업데이트
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Login/Login.aspx")
    fun doLoginUrl(@Field("userId") userId: String,
                   @Field("pwd") pwd: String,
                   @Field("pk") pk: String,
                   @Field("mode") mode: String = "login",
                   @Field("os") os: String = "android",
                   @Field("isAutoLogin") isAutoLogin: String,
                   @Field("isUpdate") isUpdate: String = "Y",
                   @Field("udid") udid: String): Call<JsonObject>

    /**
     * 사용자 토큰을 얻기 위한 리퀘스트
     *
     * [userId] 사용자 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/OTO/registerUser.aspx")
    fun getUserTokenUrl(@Field("userId") userId: String,
                        @Field("udid") udid: String,
                        @Field("isPC") isPC: String = "N"): Call<JsonObject>

    /**
     * 로그인시 백업데이터를 체크하는 리퀘스트
     *
     * [userId] 사용자 아이디
     * [pwd] 사용자 패스워드
     * [mode] 모드값
     * [os] 안드로이드 단말기 os값을 넣는다
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/json/user/UserFileBackUpPwdChk.aspx")
    fun checkBackUpFileUrl(@Field("userId") userId: String,
                             @Field("pwd") pwd: String,
                             @Field("mode") mode: String,
                             @Field("os") os: String = "android"): Call<JsonObject>

    /**
     * 사용자 설치 파일이(안드로이드 어플) 최신버전인지를 체크하는 로직
     *
     * [verName] 현재 버전을 입력한다
     * [os] 안드로이드 os
     * [appIdx] 앱 인덱스 값
     * [isJson] 기본값 Y
     */
    @FormUrlEncoded
    @POST("/Inform/VerCheck.aspx")
    fun checkApplicationVersionAndAdvertisementUrl(@Field("ver") verName: String,
                                                   @Field("os") os: String = "android",
                                                   @Field("app_Idx") appIdx: String,
                                                   @Field("isJson") isJson: String = "Y"): Call<JsonObject>

    /**
     * 앱 버전 정보를 가져온다
     *
     * [ver] 현재 버전
     * [appIdx] 앱 인덱스 값
     * [os] 안드로이드 os
     * [isGettingVer] 기본값 Y
     */
    @FormUrlEncoded
    @POST("/Inform/VerCheck.aspx")
    fun getAppVerSionInfoUrl(@Field("ver") ver: String,
                             @Field("app_Idx") appIdx: String,
                             @Field("os") os: String = "android",
                             @Field("isGettingVer") isGettingVer: String = "Y"): Call<String>

    @GET
    fun getSlideImgListUrl(@Url url: String): Call<JsonObject>

    /**
     * 구매내역 보기 API
     *
     * [appCd] 구매코드
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/OrderView.aspx")
    fun getReceivedGiftDetailsUrl(@Field("AppCd") appCd: String): Call<JsonObject>

    /**
     * 배너 정보 등을 가져온다
     *
     * [os] 디바이스 os(예:android)
     * [memberYn] 정회원여부
     * [userId] 사용자 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/MainInfo.aspx")
    fun getBannerInfoAndEtcInfoUrl(@Field("os") os: String = "android",
                                   @Field("memberYn") memberYn: String = "Y",
                                   @Field("userId") userId: String): Call<JsonObject>

    /**
     * 광고 정보를 가져온다
     */
    @FormUrlEncoded
    @POST("/SmartPHoneApp/Json/AD/ADListForLocCd.aspx")
    fun sendJJanADInfoUrl(@Field("cd") cd: String = "05005",
                          @Field("os") os: String = "android",
                          @Field("memberYn") memberYn: String): Call<JsonObject>

    /**
     * 메뉴의 알람 갯수를 가져오기 위해서 사용한다
     */
    @FormUrlEncoded
    @POST("/m/JSON/MenuCount.aspx")
    fun getJJanMenuUnreadCntUrl(@Field("userId") userId: String): Call<JsonObject>


    /**
     * 인증번호를 확인하는 리퀘스트
     *
     * [step] 인증 단계
     * [userId] 사용자 아이디
     * [certIdx] 인증에 필요한 인덱스 값
     * [certKey] 인증 시리얼 값
     * [hp] 핸드폰 번호
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/JJan/JJanHPCert.aspx")
    fun checkCertKeyJJanUserUrl(@Field("step") step: Int,
                                @Field("userId") userId: String?,
                                @Field("certIdx") certIdx: String?,
                                @Field("certKey") certKey: String?,
                                @Field("hp") hp: String?): Call<JsonObject>

    /**
     * 사용자 확인 및 읽지 않은 메일 수 조회
     *
     * [bc_logId] 사용자 아이디
     * [gbn] 파라메터명 그대로 판단
     * [withMailCnt] 메일 카운트 포함 여부
     */
    @FormUrlEncoded
    @POST("/m/mail/chkJJanUser.aspx")
    fun checkJJanUserAndMailUnreadCntUrl(@Field("bc_logId") bc_logId: String,
                                          @Field("gbn") gbn: String,
                                          @Field("withMailCnt") withMailCnt: String?): Call<String>

    /**
     * 회원 프로필의 대한 정보들을 업데이트함
     *
     * [userId] 사용자 아이디
     * [gbn] 수정할 항목 구분값
     * [valStr] 회원 프로필과 맞는 값들
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/UserInfoUpdate.aspx")
    fun setUserProfileUpdateUrl(@Field("userId") userId: String,
                                @Field("gbn") gbn: String,
                                @Field("val") valStr: String?): Call<JsonObject>

    /**
     * 사용자 정보 등록
     *
     * [memYn] 회원 여부
     * [userId] 사용자 아이디
     * [nickNm] 닉네임
     * [introDesc] 인트로
     * [udid] 핸드폰 디바이스 코드
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Login/UserInfoInsert.aspx")
    fun setUserProfileUrl(@Field("memYn") memYn: String,
                          @Field("userId") userId: String,
                          @Field("nickNm") nickNm: String,
                          @Field("introDesc") introDesc: String,
                          @Field("udid") udid: String): Call<JsonObject>

    /**
     * 서버쪽 폴더 정보를 가져옴
     *
     * [otoId] OTOID 사용자 고유 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Folder/FolderList.aspx")
    fun getServerFolderRoomListUrl(@Field("otoId") otoId: Long): Call<JsonObject>

    /**
     * 서버쪽 폴더 정보를 삭제
     *
     * [otoId] OTOID
     * [folderIdx] 폴더의 고유 인덱스
     * [mode] 모드 구분자
     * [roomId] 삭제시 필요한 룸아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Folder/FolderDelete.aspx")
    fun deleteFolderRoomUrl(@Field("otoId") otoId: Long,
                             @Field("folderIdx") folderIdx: Long,
                             @Field("mode") mode: String,
                             @Field("roomId") roomId: Long?): Call<JsonObject>

    /**
     * 생성된 폴더에 등록 또는 수정시 사용
     *
     * [otoId] OTOID
     * [mode] 모드 구분자
     * [folderIdx] 폴더의 고유 인덱스
     * [folderNm] 폴더명
     * [arrRoomIds] 폴더에 넣을 룸아이디 목록
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Folder/FolderInsert.aspx")
    fun insertFolderRoomUrl(@Field("otoId") otoId: Long,
                            @Field("mode") mode: String,
                            @Field("folderIdx") folderIdx: Long?,
                            @Field("folderNm") folderNm: String?,
                            @Field("roomId") arrRoomIds: String?): Call<JsonObject>

    /**
     * 사용자 프로필 보기
     *
     * [otoId] OTOID
     * [userId] 사용자 아이디
     * [viewUserId] 접속자 아이디로 넣어준다
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/UserInfoView.aspx")
    fun getUserProfileUrl(@Field("otoId") otoId: Long?,
                          @Field("userId") userId: String?,
                          @Field("viewerUserId") viewUserId: String): Call<JsonObject>

    /**
     * 친구 프로필의 정보 얻어오기
     *
     * [otoId] OTOID
     * [userId] 사용자 아이디
     * [viewerUserId] 접속자 아이디로 넣어준다
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/UserInfoView.aspx")
    fun getUserInfoUrl(@Field("otoId") otoId: Long?,
                       @Field("userId") userId: String?,
                       @Field("viewerUserId") viewerUserId: String): Call<JsonObject>

    /**
     * 친구 검색
     *
     * [searchText] 검색할 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Friend/SearchFriend.aspx")
    fun getSearchFriendInfoUrl(@Field("userId") searchText: String): Call<JsonObject>

    /**
     * 친구추가
     *
     * [userId] 사용자 아이디
     * [friendUserId] 추가하려는 친구의 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Friend/UserFriendInsert.aspx")
    fun setRegisterFriendUrl(@Field("userId") userId: String,
                             @Field("friendUserId") friendUserId: String): Call<JsonObject>

    /**
     * 친구 리스트를 다 가져오고, PF친구도 같이 가져옴
     *
     * [userId] 사용자 아이디
     * [status] 친구 상태값
     * [pfList] 기본값 Y
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Friend/UserFriendList.aspx")
    fun getUserFriendListUrl(@Field("userId") userId: String,
                             @Field("status") status: String,
                             @Field("pfList") pfList: String = "Y"): Call<JsonObject>

    /**
     * 친구 상태 변경
     *
     * [userId] 사용자 아이디
     * [friendUserId] 친구 아이디
     * [status] 변경할 상태값
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Friend/UserFriendUpdate.aspx")
    fun setChangeFriendStatusUrl(@Field("userId") userId: String,
                                 @Field("friendUserId") friendUserId: String,
                                 @Field("status") status: String): Call<JsonObject>

    /**
     * 친구 이름 변경
     *
     * [userId] 사용자 아이디
     * [friendUserId] 친구 아이디
     * [friendNm] 친구이름
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Friend/UserFriendUpdateFriendNm.aspx")
    fun setChangeUserNameUrl(@Field("userId") userId: String,
                             @Field("friendUserId") friendUserId: String,
                             @Field("friendNm") friendNm: String): Call<JsonObject>

    /**
     * PF친구 리스트 가져옴
     *
     * [userId] 사용자 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/PlusFriend/PlusFriendList.aspx")
    fun getPlusFriendListUrl(@Field("userId") userId: String): Call<JsonObject>

    /**
     * PF친구 추가 및 삭제
     *
     * [userId] 사용자 아이디
     * [pfOtoId] PF친구의 OTOID
     * [cmd] 추가/삭제 구분
     * [listYn] 리스트 여부
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/PlusFriend/InsertDeletePlusFriend.aspx")
    fun insertDeletePlusFriendUrl(@Field("userId") userId: String,
                                  @Field("pfOtoId") pfOtoId: Long,
                                  @Field("cmd") cmd: String,
                                  @Field("listYn") listYn: String): Call<JsonObject>

    /**
     * 이모티콘 상점의 이모티콘 리스트의 데이터를 받아온다
     *
     * [userId] 사용자 아이디
     * [mode] 기본값 market
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Emoticon/UserEmoticonList.aspx")
    fun getEmoticonListUrl(@Field("userId") userId: String,
                           @Field("mode") mode: String = "market"): Call<JsonObject>

    /**
     * 사용중인 이모티콘을 삭제
     *
     * [userId] 사용자 아이디
     * [emoIdx] 이모티콘 아이디값
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Emoticon/UserEmoticonDelete.aspx")
    fun deleteEmoticonUrl(@Field("userId") userId: String,
                          @Field("emoIdx") emoIdx: String): Call<JsonObject>

    /**
     * 이모티콘을 사용중인것으로 등록
     *
     * [userId] 사용자 아이디
     * [emoIdx] 이모티콘 아이디값
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Emoticon/UserEmoticonInsert.aspx")
    fun insertEmoticonUrl(@Field("userId") userId: String,
                          @Field("emoIdx") emoIdx: String): Call<JsonObject>

    /**
     * 사용중인 이모티콘 리스트를 가져옴
     *
     * [userId] 사용자 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Emoticon/UserEmoticonList.aspx")
    fun getUseEmoticonListUrl(@Field("userId") userId: String): Call<JsonObject>

    /**
     * 화답 메세지 등록
     *
     * [roomId] 방 아이디
     * [otoId] OTOID
     * [userId] 사용자 아이디
     * [msgIdx] 메세지 아이디값
     * [nickNm] 닉네임
     * [content] 메세지
     * [roomName] 방명
     * [emoUrl] 이모티콘 썸네일
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/json/Message/HwadapInsert.aspx")
    fun setInsertHwaDapMessageUrl(@Field("roomId") roomId: Long,
                                  @Field("otoId") otoId: Long,
                                  @Field("userId") userId: String,
                                  @Field("msgIdx") msgIdx: Long,
                                  @Field("nickNm") nickNm: String,
                                  @Field("content") content: String,
                                  @Field("roomName") roomName: String,
                                  @Field("emoUrl") emoUrl: String): Call<JsonObject>

    /**
     * 단체방 이름 변경
     *
     * [token] 보안 토큰
     * [roomId] 단체방 아이디
     * [roomName] 단체방변경명
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/JSON/Group/GroupNameUpdate.aspx")
    fun setGroupNameUpdateUrl(@Field("token") token: String,
                              @Field("roomId") roomId: Long,
                              @Field("roomName") roomName: String): Call<JsonObject>

    /**
     * 화두 메세지 로그 등록
     *
     * [otoId] 사용자의 OTOID
     * [userId] 사용자 아이디
     * [nickNm] 닉네임
     * [os] OS값
     * [msg] 메세지
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Message/MessageHwaduLogInsert.aspx")
    fun receivedHwaDuMessageUrl(@Field("otoId") otoId: Long,
                                @Field("userId") userId: String,
                                @Field("nickNm") nickNm: String,
                                @Field("os") os: String = "android",
                                @Field("msg") msg: String): Call<JsonObject>

    /**
     * 주소록 저장
     *
     * [userId] 사용자 아이디
     * [hpNumStr] 주소록 정보 문자열
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Friend/UserAddrBookInsert.aspx")
    fun saveUserAddressInfoUrl(@Field("userId") userId: String,
                               @Field("hp") hpNumStr: String): Call<JsonObject>

    /**
     * JTA 리스트 조회
     *
     * [userId] 사용자 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/JTA/JTAList.aspx")
    fun getJtaListUrl(@Field("userId") userId: String,
                      @Field("pageNo") pageNo: Int,
                      @Field("orderMode") orderMode: Int,
                      @Field("groupCd") groupCd: String): Call<JsonObject>

    /**
     * JTA 공유 여부 확인
     *
     * [jtaIdx] JTA인덱스
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/JTA/JTAShareCheck.aspx")
    fun chkJTAShareUrl(@Field("jtaIdx") jtaIdx: String): Call<JsonObject>

    /**
     * 콘텐츠 리스트 조회
     *
     * [gbn] 파라메터명 그대로 본다
     * [order] 파라메터명 그대로 본다
     * [userId] 사용자 아이디
     * [rowCnt] 데이터 묶음 카운트
     * [pageNo] 파라메터명 그대로 본다
     */
    @FormUrlEncoded
    @POST("/M/KangchunData/ContList.aspx")
    fun getKangChunListDataInfoUrl(@Field("userId") userId: String,
                                   @Field("pageNo") pageNo: Int,
                                   @Field("rowCnt") rowCnt: Int,
                                   @Field("schTxt") schTxt: String?,
                                   @Field("gbn") gbn: String?,
                                   @Field("order") order: String): Call<JsonObject>

    /**
     * 내 리스트 카운트 조회
     *
     * [userId] 사용자 아이디
     */
    @FormUrlEncoded
    @POST("/M/KangchunData/MyListCnt.aspx")
    fun getKangChunMyListCntUrl(@Field("userId") userId: String): Call<JsonObject>


    /**
     * 내 리스트 조회
     *
     * [gbn] 파라메터명 그대로 본다
     * [order] 파라메터명 그대로 본다
     * [userId] 사용자 아이디
     * [rowCnt] 데이터 묶음 카운트
     * [pageNo] 파라메터명 그대로 본다
     */
    @FormUrlEncoded
    @POST("/M/KangchunData/MyList.aspx")
    fun getKangChunSubListDataInfoUrl(@Field("userId") userId: String,
                                      @Field("pageNo") pageNo: Int,
                                      @Field("rowCnt") rowCnt: Int,
                                      @Field("gbn") gbn: String,
                                      @Field("order") order: String): Call<JsonObject>

    /**
     * 내 리스트 저장
     *
     * [userId] 사용자 아이디
     * [contIdx] 콘텐츠 인덱스 값
     */
    @FormUrlEncoded
    @POST("/M/KangchunData/MyListSave.aspx")
    fun setMyKangChunInfoUrl(@Field("userId") userId: String,
                             @Field("contIdx") contIdx: String,
                             @Field("gbn") gbn: String,
                             @Field("mode") mode: String,
                             @Field("progress") progress: Int?,
                             @Field("rowNumber") rowNumber: Int?): Call<JsonObject>

    /**
     * 콘텐츠 상세 조회
     *
     * [userId] 사용자 아이디
     * [contIdx] 콘텐츠 인덱스 값
     */
    @FormUrlEncoded
    @POST("/M/KangchunData/ContView.aspx")
    fun getKangChunViewDataInfoUrl(@Field("userId") userId: String,
                                   @Field("contIdx") contIdx: String): Call<JsonObject>

    /**
     * 생일 푸시 수신 여부 설정
     *
     * [userId] 사용자 아이디
     * [pushYn] 푸시 수신 여부 Y or N
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/user/UserBirthdayReceivePushUpdate.aspx")
    fun setBirthDayReceivedYnUrl(@Field("userId") userId: String,
                                 @Field("pushYn") pushYn: String): Call<JsonObject>

    /**
     * 사용자 방 체크 정보 업데이트
     *
     * [otoId] OTOID
     * [roomIdStr] 방 아이디
     * [isDelYn] 삭제 여부
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/UserRoomCheckUpdate.aspx")
    fun userRoomCheckUpdateUrl(@Field("otoId") otoId: Long,
                               @Field("roomId") roomIdStr: String,
                               @Field("delYn") isDelYn: String): Call<JsonObject>

    /**
     * 방 강퇴 로그
     *
     * [roomId] 방 아이디
     * [roomName] 방명
     * [userId] 접속자 아이디
     * [kickOutUserId] 강퇴
     * [flag] 파라메터명 확인
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/UserRoomKickOutLog.aspx")
    fun userRoomLeaveLog(@Field("roomId") roomId: Long,
                         @Field("roomName") roomName: String,
                         @Field("userId") userId: String,
                         @Field("kickOutUserId") kickOutUserId: String,
                         @Field("flag") flag: String): Call<JsonObject>

    /**
     * 휴면 기간 설정
     *
     * [userId] 사용자 아이디
     * [dormancyPeriod] 휴면설정일
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/UserDormancyPeriodUpdate.aspx")
    fun setUserDormancyPeriodDayUrl(@Field("userId") userId: String,
                                    @Field("dormancyPeriod") dormancyPeriod: Int): Call<JsonObject>

    /**
     * 라이프코치 공유 카운트 업데이트
     *
     * [idxStr] 컨텐츠 인덱스값
     * [shareCnt] 공유 카운트
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/LifeCoach/ShareCntUpdate.aspx")
    fun shareCntUpdateLifeCoachUrl(@Field("idx") idxStr: String,
                                   @Field("shareCnt") shareCnt: Int): Call<JsonObject>

    /**
     * 방 프로필 이미지 삭제
     *
     * [token] 보안 토큰
     * [roomId] 방 아이디
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/ServerJob/RoomDeleteThumb.aspx")
    fun setDeleteRoomThumbUrl(@Field("token") token: String,
                              @Field("roomId") roomId: Long): Call<JsonObject>

    /**
     * 지구인 신청 메세지 요청
     *
     * [roomId] 방 아이디
     * [userId] 사용자 아이디
     * [content] 지구인신청
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Group/EarthCitizenMessageRequest.aspx")
    fun setEarthCitizenMessageRequestUrl(@Field("roomId") roomId: Long,
                                         @Field("userId") userId: String,
                                         @Field("content") content: String): Call<JsonObject>

    /**
     * 라이프코치 공유 사용자 리스트
     *
     * [userId] 사용자 아이디
     * [idxStr] 컨텐츠 인덱스값
     * [type] 컨텐츠 타입값
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/LifeCoach/ShareUserList.aspx")
    fun shareLifeCoachURL(@Field("userId") userId: String,
                          @Field("idx") idxStr: String,
                          @Field("type") type: String): Call<JsonObject>

    /**
     * 방장 위임
     *
     * [token] 보안 토큰
     * [otoId] OTOID
     * [roomId] 방 아이디
     * [targetOtoId] 대상 OTOID
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/ServerJob/RoomOwnerTransfer.aspx")
    fun setRoomOwnerTransferUrl(@Field("token") token: String,
                                @Field("otoId") otoId: Long,
                                @Field("roomId") roomId: Long,
                                @Field("targetOtoId") targetOtoId: Long): Call<JsonObject>

    /**
     * 부운영자 등록 및 해제
     *
     * [token] 보안 토큰
     * [roomId] 방 아이디
     * [targetOtoId] 대상 OTOID
     * [delYn] 해제 여부
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/ServerJob/RoomAdminSet.aspx")
    fun setRoomRegisterAndCancelSubOperatorUrl(@Field("token") token: String,
                                               @Field("roomId") roomId: Long,
                                               @Field("targetOtoId") targetOtoId: Long,
                                               @Field("delYn") delYn: String): Call<JsonObject>

    /**
     * 미디어 리스트중에 음성컨텐츠
     */
    @GET("/SmartPhoneApp/Json/Voice/VoiceData.aspx")
    fun getVoiceFileInfoUrl(): Call<JsonObject>

    /**
     * 미디어 파일 URL을 가져옴
     *
     * [fileNm] 파일명
     * [os] 파라메터 기본상태로
     */
    @FormUrlEncoded
    @POST("/Library/GetVodUrl.aspx")
    fun getMediaFileUrl(@Field("fileNm") fileNm: String,
                        @Field("os") os: String = "android"): Call<String>

    /**
     * 도통 레벨 친구 리스트
     *
     * [userId] 사용자 아이디
     * [idx] 인덱스값
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Dotong/dotongLvFriendList.aspx")
    fun getDotongLvFriendListUrl(@Field("userId") userId: String,
                                 @Field("idx") idx: String): Call<JsonObject>

    /**
     * Returns the notice for one room; the only field sent is the room id.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/NoticeView.aspx")
    fun getRoomNoticeInfoUrl(@Field("roomId") roomId: Long): Call<JsonObject>

    /**
     * The response is read as a raw String, not JSON. This needs a converter that can produce
     * String, such as the scalars converter, registered ahead of Gson.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/NoticeInsert.aspx")
    fun setRoomNoticeInfoUrl(@Field("otoId") otoId: Long,
                         @Field("roomId") roomId: Long,
                         @Field("msg") msg: String): Call<String>

    /**
     * Lists room names for the given user. Entries stored through setChangeRoomNameUrl belong to
     * the same user group name family.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Group/UserGroupNmList.aspx")
    fun getChagnedRoomNameListUrl(@Field("userId") userId: String): Call<JsonObject>

    /**
     * The Kotlin parameter is named token, but it goes out under the key "userToken", unlike the
     * "token" key used by the ServerJob endpoints.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Group/UserGroupNmInsert.aspx")
    fun setChangeRoomNameUrl(@Field("userId") userId: String,
                             @Field("userToken") token: String,
                             @Field("roomId") roomId: Long,
                             @Field("groupNm") groupNm: String): Call<JsonObject>

    /**
     * otoIdList travels as one string. Whatever join format the server expects must be built by
     * the caller; nothing here splits or checks it. adminOTOId is sent under that exact mixed-case
     * key.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/ServerJob/RoomCreate.aspx")
    fun setRoomCreateUrl(@Field("token") token: String,
                         @Field("adminOTOId") adminOTOId: Long,
                         @Field("otoIdList") otoIdList: String): Call<JsonObject>

    /**
     * The single gbn value tells this endpoint whether to insert or delete, as its path name
     * shows.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Group/UserFavoriteInsertDelete.aspx")
    fun setFavoriteStatusUrl(@Field("userId") userId: String,
                             @Field("roomId") roomId: Long,
                             @Field("gbn") gbn: String): Call<JsonObject>

    /**
     * Fetches the present box list for the user id given.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/PresentList.aspx")
    fun getPresentBoxListUrl(@Field("userId") userId: String): Call<JsonObject>

    /**
     * Answers with a raw String, so the same String converter requirement as setRoomNoticeInfoUrl
     * applies.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/ZZimInsert.aspx")
    fun setZZimDataStatusUrl(@Field("userId") userId: String,
                             @Field("goodsCd") goodsCd: String): Call<String>

    /**
     * The body is a top-level JSON array, so the return type is JsonArray. Declaring JsonObject
     * here would make Gson parsing fail.
     */
    @GET("/SmartPhoneApp/Json/Mall/GetBankCd.aspx")
    fun getBankCodeInfoUrl(): Call<JsonArray>

    /**
     * Both the user id and the goods code are sent, so the detail may depend on the viewer.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/GoodsView.aspx")
    fun getGoodsDetailInfoUrl(@Field("userId") userId: String,
                              @Field("goodsCd") goodsCd: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/GoodsList.aspx")
    fun getGoodsListUrl(@Field("userId") userId: String,
                        @Field("pageNo") pageNo: Int,
                        @Field("rowCnt") rowCnt: Int,
                        @Field("Sort") sort: String,
                        @Field("isDisCount") isDisCount: String = "ALL",
                        @Field("Use") use: String = "Y",
                        @Field("SearchText") searchText: String? = null,
                        @Field("companyId") companyId: String? = null,
                        @Field("Type") type: String = "ALL"): Call<JsonArray>

    /**
     * Takes the same fields and defaults as getGoodsListUrl but posts to the discount list path.
     * Changes to one signature usually have to be mirrored in the other. The null rule for
     * SearchText and companyId applies here too.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/GoodsDiscountList.aspx")
    fun getSaleGoodsListUrl(@Field("userId") userId: String,
                        @Field("pageNo") pageNo: Int,
                        @Field("rowCnt") rowCnt: Int,
                        @Field("Sort") sort: String,
                        @Field("isDisCount") isDisCount: String = "ALL",
                        @Field("Use") use: String = "Y",
                        @Field("SearchText") searchText: String? = null,
                        @Field("companyId") companyId: String? = null,
                        @Field("Type") type: String = "ALL"): Call<JsonArray>

    /**
     * Looks up seller details by companyId. This is the same key that filters getGoodsListUrl.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/CompanyList.aspx")
    fun getSellerInfoUrl(@Field("companyId") companyId: String): Call<JsonObject>

    /**
     * A GET with no parameters that returns a top-level JSON array of theme categories. Its
     * entries supply the themeIdx used by getThemeGoodsListUrl.
     */
    @GET("/SmartPhoneApp/Json/Mall/ThemeList.aspx")
    fun getThemeCategoryInfoListInfoUrl(): Call<JsonArray>

    /**
     * themeIdx is expected to come from getThemeCategoryInfoListInfoUrl. The body is a JSON array.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/ThemeGoodsList.aspx")
    fun getThemeGoodsListUrl(@Field("userId") userId: String,
                                 @Field("Sort") sort: String,
                                 @Field("themeIdx") themeIdx: String): Call<JsonArray>

    /**
     * A GET with no parameters that returns a top-level JSON array of recommendation categories.
     * Its entries supply the recomIdx used by getRecomGoodsListUrl.
     */
    @GET("/SmartPhoneApp/Json/Mall/RecomList.aspx")
    fun getRecomCategoryInfoListInfoUrl(): Call<JsonArray>

    /**
     * recomIdx is expected to come from getRecomCategoryInfoListInfoUrl. The body is a JSON array.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/RecomGoodsList.aspx")
    fun getRecomGoodsListUrl(@Field("userId") userId: String,
                             @Field("Sort") sort: String,
                             @Field("recomIdx") recomIdx: String): Call<JsonArray>

    /**
     * Called with no arguments, this sends memberYn=Y and isADArr=Y.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/MainInfo.aspx")
    fun getMainBannerAndOtherInfomationUrl(@Field("memberYn") memberYn: String = "Y",
                                           @Field("isADArr") isADArr: String = "Y"): Call<JsonObject>

    /**
     * Looks up cancel and refund details by order code, using the same capitalised "AppCd" key as
     * getReceivedGiftDetailsUrl.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/CancelView.aspx")
    fun getCancelRefundViewInfoUrl(@Field("AppCd") appCd: String): Call<JsonObject>

    /**
     * A GET with no parameters that returns the cancellation notice as a JSON object.
     */
    @GET("/SmartPhoneApp/Json/Mall/CancelInfo.aspx")
    fun getCancelNoticeMessageUrl(): Call<JsonObject>

    /**
     * The Kotlin parameter names are lower camel case, but the wire keys mix cases ("accountnum",
     * "CancelUserID", "BankCode", "Hp"). The wire keys must stay exactly as written. bankCode is
     * expected to be one of the codes from getBankCodeInfoUrl.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/CancelRequest.aspx")
    fun requestCancelAndRefundUrl(@Field("AppCd") appCd: String,
                                  @Field("accountnum") accountnum: String?,
                                  @Field("CancelUserID") cancelUserID: String,
                                  @Field("CancelUserType") cancelUserType: String,
                                  @Field("BankCode") bankCode: String?,
                                  @Field("Hp") hp: String?,
                                  @Field("AccountName") accountName: String?): Call<JsonObject>

    /**
     * Returns the reply list for one message, identified by roomId together with msgIdx.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Message/MessageHwaDapList.aspx")
    fun getHwaDapMsgRateUrl(@Field("roomId") roomId: Long,
                            @Field("msgIdx") msgIdx: Long): Call<JsonObject>

    /**
     * Unlike the other Mall order calls, this one sends the order code under the lower-case key
     * "appCd", together with a token.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/ResendGiftMsg.aspx")
    fun resendGiftMsgUrl(@Field("token") token: String,
                         @Field("appCd") appCd: String): Call<JsonObject>

    /**
     * Changes how an order appears. Type chooses the target and ViewYn carries the Y/N value; both
     * keys are capitalised.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/OrderViewChange.aspx")
    fun setChangeProductInfoStatusUrl(@Field("AppCd") appCd: String,
                                      @Field("Type") type: String,
                                      @Field("ViewYn") viewYn: String): Call<JsonObject>

    /**
     * os defaults to "android", like the other logging calls. All other fields must be supplied,
     * even when errorMsg has nothing to report.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/QueryResultLog.aspx")
    fun sendQueryResultLogUrl(@Field("otoId") otoId: Long,
                              @Field("userId") userId: String,
                              @Field("nickNm") nickNm: String,
                              @Field("os") os: String = "android",
                              @Field("result") result: String,
                              @Field("errorMsg") errorMsg: String,
                              @Field("msgIdx") msgIdx: Long): Call<JsonObject>

    /**
     * Checks whether a room is on air, by room id only.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Mall/RoomOnAirChk.aspx")
    fun checkOnAirRoomUrl(@Field("roomId") roomId: Long): Call<JsonObject>

    /**
     * The Kotlin parameter content goes out under the plural key "contents".
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/Declare/Declare.aspx")
    fun setUserDeclareUrl(@Field("userId") userId: String,
                                @Field("declareUserId") declareUserId: String,
                                @Field("roomId") roomId: Long,
                                @Field("contents") content: String): Call<JsonObject>

    /**
     * Records a user's first login under the push check path, by user id only.
     */
    @FormUrlEncoded
    @POST("/SmartPhoneApp/Json/User/ChkFirstLoginPush.aspx")
    fun setFirstLoginRecordUrl(@Field("userId") userId: String): Call<JsonObject>

    /**
     * 친구 콘텐츠 상세 정보 조회
     *
     * [userId] 사용자 아이디
     * [contentType] 콘텐츠 타입
     * [contIdx] 콘텐츠 인덱스 값
     */
    @FormUrlEncoded
    @POST("/M/Friends/AjaxForm/GetContentsDetailInfo.aspx")
    fun getEctkFriendsContentDataInfoUrl(@Field("userId") userId: String,
                                         @Field("contentType") contentType: String,
                                         @Field("contIdx") contIdx: String): Call<JsonObject>

    /**
     * 친구 콘텐츠 추천 등록
     *
     * [userId] 사용자 아이디
     * [shareType] 공유 타입
     * [contIdx] 콘텐츠 인덱스 값
     * [feeling] 추천 감정값
     */
    @FormUrlEncoded
    @POST("/M/Friends/AjaxForm/UpsertRecom.aspx")
    fun insertEctkFriendsReCommendUrl(@Field("userId") userId: String,
                                      @Field("shareType") shareType: String,
                                      @Field("contIdx") contIdx: String,
                                      @Field("feeling") feeling: String?): Call<JsonObject>

    /**
     * 친구 콘텐츠 추천 삭제
     *
     * [userId] 사용자 아이디
     * [shareType] 공유 타입
     * [contIdx] 콘텐츠 인덱스 값
     */
    @FormUrlEncoded
    @POST("/M/Friends/AjaxForm/DeleteRecommend.aspx")
    fun deleteEctkFriendsReCommendUrl(@Field("userId") userId: String,
                                      @Field("shareType") shareType: String,
                                      @Field("contIdx") contIdx: String): Call<JsonObject>

    /**
     * 친구 콘텐츠 공유 카운트 증가
     *
     * [shareType] 공유 타입
     * [contIdx] 콘텐츠 인덱스 값
     */
    @FormUrlEncoded
    @POST("/M/Friends/AjaxForm/IncreaseShareCnt.aspx")
    fun insertEctkFriendsShareCountUrl(@Field("shareType") shareType: String,
                                       @Field("contIdx") contIdx: String): Call<JsonObject>

}
