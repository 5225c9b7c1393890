/*
 * Provides the shared receive path of a push client. Incoming push packets are split into talk
 * messages and read notifications, and talk messages with a positive id are filtered against ids
 * already seen. The results are posted on the given Handler to every registered message or notify
 * handler. A server notice reporting an expired token stops the token client and reports expiry
 * instead of delivering the batch. Subclasses supply the transport through sendPacket, plus
 * restarting and stopping the token client.
 */
package com.rentalor.pushservice.appclient;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.rentalor.opentalkon.OTOApp;
import com.rentalor.pushpackets.protobuf.Packets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public abstract class PushClientBase {
	protected Handler handler;
	protected Context ctx;
	protected boolean started;

	ArrayList<OTOMsgHandler> msgHandler = new ArrayList<OTOMsgHandler>();
	ArrayList<OTONotifyHandler> notifyHandler = new ArrayList<OTONotifyHandler>();
	public ArrayList<OTOMsgHandler> getMsgHandler() { return msgHandler; }
	public ArrayList<OTONotifyHandler> getNotifyHandler() { return notifyHandler; }
	
	/**
	 * Holds the ids of talk messages already passed on; entries are only ever added, so an id is
	 * forwarded once for the life of this object.
	 */
	Map<Long, Boolean> receivedMsgMap = new HashMap<Long, Boolean>();
	
	public abstract boolean sendPacket(Packets.PushService p);
	public abstract void restartTokenClient();
	public abstract void stopTokenClient(); 
	

	protected PushClientBase(Handler handler, Context ctx) {
		this.handler = handler;
		this.ctx = ctx;
		this.started = false;
	}

	// msg handler
	public void registerMsgHandler(OTOMsgHandler h) {
		if(h==null) {
			return;
		}
		
		// The contains check keeps each handler registered at most once, so a repeated register
		// call does not double deliveries.
		if (!msgHandler.contains(h)) {
			msgHandler.add(h);
		}
	}

	public void unRegisterMsgHandler(OTOMsgHandler h) {
		if(h==null) {
			return;
		}
		
		if (msgHandler.contains(h)) {
			msgHandler.remove(h);
		}
	}

	public void registerNotifyHandler(OTONotifyHandler h) {
		if(h==null) {
			return;
		}
		
		if (!notifyHandler.contains(h)) {
			notifyHandler.add(h);
		}
	}

	public void unRegisterNotifyHandler(OTONotifyHandler h) {
		if(h==null) {
			return;
		}
		
		if (notifyHandler.contains(h)) {
			notifyHandler.remove(h);
		}
	}

	public void onNotify(final List<Packets.NotifyRead> packet) {
		// Delivery runs on the handler's thread, so each handler is called there rather than on
		// the thread that received the packet.
		handler.post(new Runnable() {
			public void run() {
				for (OTONotifyHandler h : getNotifyHandler()) {
					h.onNotify(packet);
				}
			}
		});
	}


	public void onSendMessageReceived(final List<Packets.TalkMessage> packet) {
		handler.post(new Runnable() {
			public void run() {
				boolean is_token_exp = false;

				for(Packets.TalkMessage msg : packet) {
					// a message with all ids zero carries a server notice in JSON
					if(msg.getMsgId()==0 && msg.getRoomId()==0 && msg.getSenderId()==0) {
						try {
							JSONObject msg_json = new JSONObject(msg.getMsg());
							String serverMsg = msg_json.getString("server_msg");

							// Only this exact text counts; any other notice falls through, and the
							// whole batch, notices included, goes to onMsgReceived.
							if(serverMsg.equals("token is expired")) {
								is_token_exp = true;
								break;
							}
						} catch (JSONException e) {
							Log.e("err", e.toString());
						}
					}
				}

				// On expiry, no handler receives the messages of this batch.
				if(is_token_exp){
					stopTokenClient();

					for (OTOMsgHandler h : getMsgHandler()) {
						h.onTokenExpired();
					}
				} else {
					for (OTOMsgHandler h : getMsgHandler()) {
						h.onMsgReceived(packet);
					}
				}
			}
		});
	}

	public void sendMsgReceiveComplete(final List<Packets.TalkMessage> messages) {
		// The acknowledgement is built and sent off the caller's thread, as one packet listing
		// every message id in the list.
		OTOApp.Companion.getInstance().getGetTaskMgr().runTask(new Runnable() {

			@Override
			public void run() {
				Packets.ClientPacketResp.Builder clientPacketBuilder = Packets.ClientPacketResp.newBuilder();
				for (Packets.TalkMessage msg : messages) {
					clientPacketBuilder.addTalkMsgReceived(Packets.TalkMessageReceived.newBuilder()
							.setMsgId(msg.getMsgId()));
				}
				Packets.PushService p = Packets.PushService.newBuilder()
						.setClient(Packets.PushServiceClient.newBuilder()
								.setClientPacketResp(clientPacketBuilder)).build();
				sendPacket(p);
			}
		});
	}

	public void sendMsgReceiveComplete(Packets.TalkMessage message) {
		List<Packets.TalkMessage> list = new ArrayList<Packets.TalkMessage>();
		list.add(message);
		sendMsgReceiveComplete(list);
	}

	public void onReceivedPushPacket(final Packets.PushService packet) {
		if (packet.getClient().hasClientPacket()) {
			Packets.ClientPacket clientPacket = packet.getClient().getClientPacket();

			// TODO: 노티 메시지 중복여부 체크

			if (clientPacket.getTalkMsgCount() > 0) {
				List<Packets.TalkMessage> filteredMessages = new ArrayList<Packets.TalkMessage>();
				for (Packets.TalkMessage msg : clientPacket.getTalkMsgList()) {
					long msgId = msg.getMsgId();
					// Messages with an id of zero or below bypass the duplicate check, so all-zero
					// server notices are always forwarded.
					if (msgId > 0) {
						if (!receivedMsgMap.containsKey(msgId)) {
							receivedMsgMap.put(msgId, true);
							filteredMessages.add(msg);
						}
					} else {
						filteredMessages.add(msg);
					}
				}
				// This is called even when every message was a duplicate, so handlers can receive
				// an empty list.
				onSendMessageReceived(filteredMessages);
			}

			if (clientPacket.getNotifyReadCount() > 0) {
				onNotify(clientPacket.getNotifyReadList());
			}
		}
	}

}
