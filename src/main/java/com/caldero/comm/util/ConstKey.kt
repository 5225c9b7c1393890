package com.caldero.comm.util

/**
 * Keys and fixed values shared across the app. Renaming a stored key string leaves any value saved
 * under the old name unreadable, so existing strings should stay as they are.
 */
class ConstKey {
	companion object {
		/**
		 * Kept as a compile-time constant so it can be used in annotations and inlined at call
		 * sites.
		 */
		const val SECURITY_KEY = "SECURITY_KEY_PLACEHOLDER_32CHARS"
		const val UTF8 = "UTF-8"

		// spehelper
		const val CHECK_VERSION_REFUSE = "checkVerRefused"
		const val RESTORE_DATA = "isRestoreVisible"
		// 패스워드 사용유저 구분
		const val SERVER_PASS = "isServerPass"

		const val AUTO_LOGIN = "isAutoLogin"

		const val USER_ID = "userId"
		const val USER_PHONE = "phone"
		const val USER_OTO_ID = "otoUserId"
		const val USER_OTO_TOKEN = "otoToken"
		const val USER_NICKNM = "nickNm"
		const val USER_REAL_NICKNM = "realNickNm"
		const val USER_THUMBNAIL = "thumbUrl"
		const val USER_BIRTHDAY = "birthDay"
		const val USER_INTRODESC = "intro"
		/**
		 * Unlike its neighbours, this key's string does not follow the readable naming pattern. It
		 * must stay exactly as written to match data already stored under it.
		 */
		const val USER_ENCRY = "d872feO"
		/* 스트에서는 id 이지만 오토판버젼은 phone으로 사용중. */
		const val JJAN_USER_ID = "jjan_userId"
		const val JJAN_SIMPLE_PWD = "jjan_simplePwd"
		/* 스트에서는 pwd 이지만 오토판버젼은 regKey로 사용중. */
		const val JJAN_USER_PWD = "jjan_userPwd"
		const val JJAN_REGDTM = "jjan_regDtm"
		/* 강춘 패스워드 */
		const val KC_SIMPLE_PWD = "kc_simplePwd"
		const val KC_USER_PWD = "kc_userPwd"
		const val KC_REGDTM = "kc_regDtm"
		/* kcd notice 메시지/퀵독 사용여부조회 */
		const val KC_NOTICE_MSG_CLOSE = "isNotNoticeOpenMsg"
		const val KC_SEEK_POSITION = "seekPos"
		const val KC_FIRST_SCREEN_VIEW = "isSeenView"
		const val KC_TEXT_SIZE = "kcaTxtSize"
		const val KC_FILTER_TYPE = "lightChk"
		// 야간모드
		const val KC_NIGHT_MODE = "nightMode"
		/* 이벤트 광고 - 쫀이 접속 체크 */
		const val JJAN_LOG = "isJjanLogWrite"
		/* 쫀 사용 이력 여부 */
		const val JJAN_USED_LEAST_ONCE = "isEctkJJanUse"
		/* 쫀의 사이즈 */
		const val JJAN_TEXTSIZE = "jjan_textSize"
		/* 쫀 발송자 id */
		const val JJAN_RP_USER_ID = "jjan_rpUserId"
		/* 강춘 사용 여부 */
		const val KANGCHUN_USE = "isKangChunUse"
		/* 테스트 모드 */
		const val TEST_MODE = "isTestMode"
		/* 테스트 계정 admin 방코드 */
		const val USER_ADMIN_ROOM_ID = "aminRoomId"
		/* oto self 방코드 */
		const val USER_SELF_ROOM_ID = "selfRoomId"
		/* 알림바 roomId */
		const val NOTIBAR_ROOM_ID = "notiBarRoomId"
		/* 권한 설정 여부 */
		const val SET_PERMISSION = "isSetPermission"
		/* 백업 데이터 */
		const val BACKUP_DATA = "saveBackUpData"
		/* 대화관련 */
		const val IMG_LOAD_TIMEOUT = 10000
		/**
		 * IMG_LOAD_TIMEOUT above is an Int value, not a key, even though it sits among the string
		 * keys.
		 */
		const val ROOM_SEARCH_TXT = "tmpSearch"
		const val USER_TEXT_SIZE = "txtSize"
		/* 하단 팝업 높이 */
		const val BOTTOM_POPUP_HEIGHT = "popUpheight"
		/* listview current position */
		const val USER_TEXT_SELECT_POSITION = "currentPosition"
		const val PASSIVE_LOGIN = "passiveLogin"
		const val CUSTOMER_CENTER_HP = "customerCenterHp"
		const val PROPERTY_DEVICE_ID = "EctkUserDeviceID"
		const val DELETE_HP = "deleteHp"
		const val INSERT_HP = "insertHp"
		/* 설정 관련 */
		const val AUDIO_SONG_SORT = "isSongSort"
		const val AUDIO_PLAY_TYPE = "playType"
		/* 알림 검색 리스트 안내 - 새로운버튼 표시 */
		const val NOTICE_NEW_BTN = "noticeNewBtn"
		/**
		 * Both notice keys end in an underscore, unlike the other keys, so they are probably
		 * joined with another value rather than used alone.
		 */
		const val NOTICE_ROOM = "notice_"
		const val NOTICE_ROOM_CLOSE = "closeNotice_"
		const val ADDRESS_SAVE_COUNT = "addrBookCnt"
		// 자동송신여부
		const val AUTO_SYNC_ADDRESS = "isAutoSyncAddrBook"
		// 첫자동친구추가 여부
		const val AUTO_FRIENDS_ADD = "firstCheckAutoFriendAdd"
		const val REMOVE_MESSAGE_DATA = "msgDataRemove"
		const val NOTIFY_POPUP = "notifyPopup"
		// 알림 사용
		const val NOTIFY_SETTING = "isNotifySetting"
		// 알림 소리
		const val NOTIFY_SOUND = "notifySound"
		// 알림 진동
		const val NOTIFY_VIBRATION = "notifyVibration"
		/* 버튼 및 사용자 표시 여부 */
		const val HWADAP_BTN_DISPLAY = "hwadapBtnDisplay"
		const val HWADU_USER_DISPLAY = "hwaduUserDisplay"
		/* 벤자민 아이디/패스워드 */
		const val BENJAMIN_USER_PWD = "benjamin_userPwd"
		const val BENJAMIN_USER_ID = "benjamin_userId"
		/* 정렬 */
		const val EMO_SORT = "emoOrder"
		/* 배달정보 */
		const val DELIVERY_STR = "deliveryStr"
		const val GIFT_AD_CHK = "chkADGift"
		/* 도움말 새 버튼 표시 */
		const val HELP_NEW_BTN = "helpNewBtn"
		/* audio list help 메시지 close yn */
		const val AUDIO_ALL_HELP_TEXT_CLOSE = "isHideAllListHelpText"
		const val AUDIO_EDIT_HELP_TEXT_CLOSE = "isHideEditListHelpText"
		/* intent가 설정하는 roomId */
		const val INTENT_ROOM_ID = "intentRoomId"
		// 생일 알림 발송 여부
		const val USER_BIRTHDAY_SEND = "sendPushYn"
		// 생일 알림 수신 여부
		const val USER_BIRTHDAY_RECEIVE = "receivePushYn"

		// DB
		const val MIN_MSG_ID = 1000000
		const val BROKEN_MSG_ID = "arrBrokenMsgIds"
		const val MIGRATION_FOLDER = "migrationFolder"
	}
}
