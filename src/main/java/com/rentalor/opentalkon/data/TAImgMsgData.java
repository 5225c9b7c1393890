package com.rentalor.opentalkon.data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Multipart payload of an image message (sendimgmsg); the image goes in the part "file".
 */
public class TAImgMsgData extends TAMultiData {
	private String token;
	private String room_id;
	private String transact_id;
	private String apns_msg;
	private String sender_id;
	private File imageFile;

	public void setToken(String token) {
		this.token = token;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public void setRoom_id(long room_id) {
		this.room_id = String.valueOf(room_id);
	}

	public void setTransact_id(String transact_id) {
		this.transact_id = transact_id;
	}

	public void setApns_msg(String apns_msg) {
		this.apns_msg = apns_msg;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public void setSender_id(long sender_id) {
		this.sender_id = String.valueOf(sender_id);
	}

	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}

	@Override
	public Map<String, Object> getListOfItem() {
		Map<String, Object> listOfItem = new HashMap<String, Object>();
		listOfItem.put("token", token);
		listOfItem.put("room_id", room_id);
		listOfItem.put("transact_id", transact_id);
		listOfItem.put("apns_msg", apns_msg);
		listOfItem.put("sender_id", sender_id);
		listOfItem.put("file", imageFile);
		return listOfItem;
	}
}
