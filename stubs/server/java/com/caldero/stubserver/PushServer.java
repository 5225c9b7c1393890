// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.protobuf.ByteString;
import com.rentalor.pushpackets.protobuf.Packets;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * Push broker and push server on 127.0.0.1, as PushTokenClient speaks to them. Every frame: a 4-byte big-endian body length, then
 * the protobuf body. Broker: Broker{get_conn_server} -> Broker{get_conn_server_resp{server{127.0.0.1, push port}}}, then closed.
 * Push server (PushService frames): get_server_public_key -> get_server_public_key_resp{key = PEM of a self-signed certificate};
 * set_session_key{RSA/PKCS1(K)} -> set_session_key_resp{OK | FAIL} (clear); from then on both ways client_secure{data{payload =
 * AES-256/CBC/PKCS7(K, IV from K) of one PushService}}, each frame encrypted on its own. client_login{token} -> client_login_resp{OK}
 * and the user's unacknowledged talk messages plus queued read notices in one client_packet; later queue entries are sent when the
 * Store reports them. client_packet_resp{talk_msg_received} removes messages from the queue; a message goes once per connection, so
 * what was not acknowledged comes again once after a reconnect. Pings every pingMillis. An unknown or revoked token gets the notice
 * {"server_msg":"token is expired"} in a talk message with all ids 0 (at login, at the next ping or queue event).
 */
public final class PushServer {
	static final String EXPIRED = "{\"server_msg\":\"token is expired\"}";

	private final Store store;
	private final ServerSocket broker, push;
	private final KeyPair keys;
	private final String certPem;
	private final Map<Long, Session> online = new ConcurrentHashMap<>();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

	private static final class Session {
		final Socket socket;
		final Set<Long> sent = new HashSet<>();
		SecretKeySpec key;
		IvParameterSpec iv;
		long otoId;
		String token;

		Session(Socket socket) {
			this.socket = socket;
		}

		byte[] aes(int mode, byte[] data) throws GeneralSecurityException {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding"); // the JDK's name for the client's PKCS7Padding (same bytes for AES)
			c.init(mode, key, iv);
			return c.doFinal(data);
		}

		synchronized void send(Packets.PushService p) throws IOException, GeneralSecurityException {
			if (key != null) p = Packets.PushService.newBuilder().setClientSecure(Packets.PushServiceClientSecure.newBuilder()
					.setData(Packets.PushServiceClientSecure.EncryptedData.newBuilder()
							.setPayload(ByteString.copyFrom(aes(Cipher.ENCRYPT_MODE, p.toByteArray()))))).build();
			writeFrame(socket, p.toByteArray());
		}
	}

	private PushServer(Store store, int brokerPort) throws IOException, GeneralSecurityException {
		this.store = store;
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		keys = g.generateKeyPair();
		certPem = selfSignedPem(keys);
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		broker = new ServerSocket(brokerPort, 50, loopback);
		push = new ServerSocket(0, 50, loopback);
	}

	/** Starts both listeners (brokerPort 0: any free port) and the ping timer, and hooks into the Store's push queue. */
	public static PushServer start(Store store, int brokerPort, long pingMillis) throws IOException, GeneralSecurityException {
		PushServer s = new PushServer(store, brokerPort);
		s.pool.execute(() -> s.accept(s.broker, s::broker));
		s.pool.execute(() -> s.accept(s.push, s::serve));
		s.timer.scheduleAtFixedRate(s::ping, pingMillis, pingMillis, TimeUnit.MILLISECONDS);
		store.onPush = otoId -> s.pool.execute(() -> {
			Session x = s.online.get(otoId);
			if (x != null) s.deliver(x);
		});
		return s;
	}

	public int brokerPort() {
		return broker.getLocalPort();
	}

	public int pushPort() {
		return push.getLocalPort();
	}

	/** Whether the user has a logged-in connection. */
	public boolean isOnline(long otoId) {
		return online.containsKey(otoId);
	}

	/** Closes the user's connection (the client reconnects by itself). */
	public void drop(long otoId) {
		Session s = online.get(otoId);
		if (s != null) close(s);
	}

	public void stop() {
		store.onPush = otoId -> { };
		timer.shutdownNow();
		try {
			broker.close();
			push.close();
		} catch (IOException ignored) {
		}
		for (Session s : online.values()) close(s);
		pool.shutdownNow();
	}

	private void accept(ServerSocket ss, Consumer<Socket> handler) {
		while (!ss.isClosed()) {
			try {
				Socket c = ss.accept();
				c.setTcpNoDelay(true);
				pool.execute(() -> handler.accept(c));
			} catch (IOException e) {
				if (ss.isClosed()) return;
			}
		}
	}

	static byte[] readFrame(Socket c) throws IOException {
		DataInputStream in = new DataInputStream(c.getInputStream());
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		return body;
	}

	static void writeFrame(Socket c, byte[] body) throws IOException {
		DataOutputStream out = new DataOutputStream(c.getOutputStream());
		out.writeInt(body.length);
		out.write(body);
		out.flush();
	}

	private void broker(Socket c) {
		try (c) {
			Packets.Broker.parseFrom(readFrame(c));
			writeFrame(c, Packets.Broker.newBuilder().setGetConnServerResp(Packets.BrokerGetConnServerResp.newBuilder()
					.setServer(Packets.Server.newBuilder().setIpAddr("127.0.0.1").setPort(pushPort()))).build().toByteArray());
		} catch (IOException ignored) {
		}
	}

	private void serve(Socket c) {
		Session s = new Session(c);
		try {
			while (true) {
				Packets.PushService p = Packets.PushService.parseFrom(readFrame(c));
				if (!p.hasClientSecure()) continue;
				Packets.PushServiceClientSecure cs = p.getClientSecure();
				if (cs.hasGetServerPublicKey()) {
					s.send(secure(Packets.PushServiceClientSecure.newBuilder().setGetServerPublicKeyResp(
							Packets.PushServiceClientSecure.GetServerPublicKeyResp.newBuilder().setKey(certPem))));
				} else if (cs.hasSetSessionKey()) {
					byte[] k = null;
					try {
						Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
						rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
						k = rsa.doFinal(cs.getSetSessionKey().getPayload().toByteArray());
					} catch (GeneralSecurityException ignored) {
					}
					boolean ok = k != null && k.length == 32;
					s.send(secure(Packets.PushServiceClientSecure.newBuilder().setSetSessionKeyResp(
							Packets.PushServiceClientSecure.SetSessionKeyResp.newBuilder().setResponse(ok
									? Packets.PushServiceClientSecure.SetSessionKeyResp.Response.OK
									: Packets.PushServiceClientSecure.SetSessionKeyResp.Response.FAIL))));
					if (ok) {
						s.key = new SecretKeySpec(k, "AES");
						s.iv = new IvParameterSpec(initVector(k));
					}
				} else if (cs.hasData() && s.key != null) {
					handle(s, Packets.PushService.parseFrom(s.aes(Cipher.DECRYPT_MODE, cs.getData().getPayload().toByteArray())));
				}
			}
		} catch (IOException | GeneralSecurityException e) {
			close(s);
		}
	}

	private void handle(Session s, Packets.PushService p) {
		if (!p.hasClient()) return; // pong
		Packets.PushServiceClient c = p.getClient();
		if (c.hasClientLogin()) {
			Store.User u = store.userByToken(c.getClientLogin().getToken());
			if (u == null) {
				send(s, expiredNotice());
				return;
			}
			synchronized (s) {
				s.otoId = u.otoId;
				s.token = u.token;
			}
			send(s, client(Packets.PushServiceClient.newBuilder().setClientLoginResp(
					Packets.PushClientLogin_Resp.newBuilder().setResp(Packets.PushClientLogin_Resp.Response.OK))));
			Session old = online.put(u.otoId, s);
			if (old != null && old != s) close(old);
			deliver(s);
		} else if (c.hasClientPacketResp() && s.otoId != 0) {
			for (Packets.TalkMessageReceived r : c.getClientPacketResp().getTalkMsgReceivedList()) store.ackPush(s.otoId, r.getMsgId());
		}
	}

	/** Sends what the user's queue holds and this connection has not sent yet; a revoked token gets the expiry notice instead. */
	private void deliver(Session s) {
		synchronized (s) {
			if (s.otoId == 0 || online.get(s.otoId) != s || expireIfRevoked(s)) return;
			Packets.ClientPacket.Builder b = Packets.ClientPacket.newBuilder();
			for (Store.Push p : store.pendingPushes(s.otoId)) {
				if (s.sent.add(p.msgId)) b.addTalkMsg(Packets.TalkMessage.newBuilder().setMsgId(p.msgId).setRoomId(p.roomId)
						.setSenderId(p.senderId).setMsg(p.msg).setTime(p.time));
			}
			for (Store.Read r : store.takeReads(s.otoId)) {
				b.addNotifyRead(Packets.NotifyRead.newBuilder().setMsgId(r.msgId).setUnReadCount(r.unread));
			}
			if (b.getTalkMsgCount() + b.getNotifyReadCount() > 0) send(s, client(Packets.PushServiceClient.newBuilder().setClientPacket(b)));
		}
	}

	private void ping() {
		for (Session s : online.values()) {
			synchronized (s) {
				if (!expireIfRevoked(s)) send(s, Packets.PushService.newBuilder().setPing(Packets.Ping.newBuilder()).build());
			}
		}
	}

	private boolean expireIfRevoked(Session s) {
		if (store.userByToken(s.token) != null) return false;
		send(s, expiredNotice());
		online.remove(s.otoId, s);
		s.otoId = 0;
		return true;
	}

	private void send(Session s, Packets.PushService p) {
		try {
			s.send(p);
		} catch (IOException | GeneralSecurityException e) {
			close(s);
		}
	}

	private void close(Session s) {
		online.remove(s.otoId, s);
		try {
			s.socket.close();
		} catch (IOException ignored) {
		}
	}

	private static Packets.PushService secure(Packets.PushServiceClientSecure.Builder b) {
		return Packets.PushService.newBuilder().setClientSecure(b).build();
	}

	private static Packets.PushService client(Packets.PushServiceClient.Builder b) {
		return Packets.PushService.newBuilder().setClient(b).build();
	}

	private static Packets.PushService expiredNotice() {
		return client(Packets.PushServiceClient.newBuilder().setClientPacket(Packets.ClientPacket.newBuilder().addTalkMsg(
				Packets.TalkMessage.newBuilder().setMsgId(0).setRoomId(0).setSenderId(0).setMsg(EXPIRED).setTime(System.currentTimeMillis()))));
	}

	/** The client's IV: K as 8 little-endian ints, four xor-ed pairs with fixed masks, sorted (signed), written big-endian. */
	static byte[] initVector(byte[] k) {
		ByteBuffer le = ByteBuffer.wrap(k).order(ByteOrder.LITTLE_ENDIAN);
		int[] t = new int[8];
		for (int i = 0; i < 8; i++) t[i] = le.getInt();
		int[] v = {t[0] ^ t[4] ^ 0xE4A15C24, t[1] ^ t[5] ^ 0xCA1FB312, t[2] ^ t[6] ^ 0x5D1A3C35, t[3] ^ t[7] ^ 0x91AC234D};
		Arrays.sort(v);
		ByteBuffer iv = ByteBuffer.allocate(16);
		for (int x : v) iv.putInt(x);
		return iv.array();
	}

	/** A self-signed X.509 v1 certificate of the key pair as PEM, its DER written by hand (SHA256withRSA). */
	static String selfSignedPem(KeyPair kp) throws GeneralSecurityException {
		byte[] alg = der(0x30, der(0x06, HexFormat.of().parseHex("2A864886F70D01010B")), der(0x05));
		byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, HexFormat.of().parseHex("550403")),
				der(0x0C, "stand-in push server".getBytes(StandardCharsets.UTF_8)))));
		byte[] validity = der(0x30, der(0x17, "250101000000Z".getBytes(StandardCharsets.US_ASCII)),
				der(0x17, "491231235959Z".getBytes(StandardCharsets.US_ASCII)));
		byte[] tbs = der(0x30, der(0x02, new byte[] {1}), alg, name, validity, name, kp.getPublic().getEncoded());
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(kp.getPrivate());
		sig.update(tbs);
		byte[] signed = sig.sign();
		byte[] bits = new byte[signed.length + 1];
		System.arraycopy(signed, 0, bits, 1, signed.length);
		byte[] cert = der(0x30, tbs, alg, der(0x03, bits));
		return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(cert)
				+ "\n-----END CERTIFICATE-----\n";
	}

	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (byte[] p : parts) body.writeBytes(p);
		int n = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		if (n >= 256) out.writeBytes(new byte[] {(byte) 0x82, (byte) (n >> 8), (byte) n});
		else if (n >= 128) out.writeBytes(new byte[] {(byte) 0x81, (byte) n});
		else out.write(n);
		out.writeBytes(body.toByteArray());
		return out.toByteArray();
	}

	/*
	 * Satellite location getrecentmsgs (for OTOControl.load3DaysMsgs): POST <base>/getrecentmsgs with `token`. data = {"rooms":
	 * [{room_id, one_to_one, room_name, room_thumbnail, users: [{id, user_id, nick_name, image_path, intro_desc, owner, admin}]}], "messages":
	 * [{msg_id, room_id, sender_id, time, msg, un_read_count}]}: the caller's rooms and their messages of the last 3 days, oldest first.
	 */
	static void register(StubServer s) {
		Store st = s.store();
		s.route("/getrecentmsgs", r -> {
			Store.User u = st.userByToken(r.get("token"));
			JsonArray rooms = new JsonArray(), msgs = new JsonArray();
			long since = System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000;
			if (u != null) synchronized (st) {
				Set<Long> mine = new HashSet<>();
				for (Store.Room room : st.rooms.values()) {
					if (!room.members.contains(u.otoId)) continue;
					mine.add(room.roomId);
					JsonArray users = new JsonArray();
					for (long id : room.members) {
						Store.User m = st.userByOto(id);
						users.add(obj("id", id, "user_id", m == null ? "" : m.userId, "nick_name", m == null ? "" : m.nickNm,
								"image_path", m == null ? "" : m.thumb, "intro_desc", m == null ? "" : m.introDesc, "owner", id == room.owner, "admin", room.admins.contains(id)));
					}
					rooms.add(obj("room_id", room.roomId, "one_to_one", room.oneToOne, "room_name", room.name, "room_thumbnail", room.thumb,
							"users", users));
				}
				for (Store.Message m : st.messages.values()) {
					if (mine.contains(m.roomId) && !m.deleted && m.time >= since) msgs.add(obj("msg_id", m.msgId, "room_id", m.roomId,
							"sender_id", m.senderId, "time", m.time, "msg", m.msg, "un_read_count", m.unread.size()));
				}
			}
			r.json(obj("state", u == null ? "token is not valid" : "ok", "location", "getrecentmsgs", "data", obj("rooms", rooms, "messages", msgs)));
		});
	}
}
