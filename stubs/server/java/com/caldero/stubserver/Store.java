// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.LongConsumer;

/** The in-memory state of the stand-in, loaded from seed.json; every method locks the store itself. */
public final class Store {
	static final Gson GSON = new Gson();
	private static final SecureRandom RANDOM = new SecureRandom();

	public static final class User {
		public String userId, pwd = "", nickNm = "", realNickNm = "", introDesc = "", thumb = "", hp1 = "", hp2 = "", hp3 = "";
		public String openPhoneYn = "N", birthDay = "", nodeCd = "", state = "normal"; // state: normal, identity, terms, withdrawn, dormant
		public long otoId;
		public int dormancyPeriod;
		public boolean birthDaySendPushYn = true, birthDayReceivePushYn = true, isPCUser, isDongSchoolUser, hwaduUserDisplay, hwadapBtnDisplay;
		public List<Long> plusFriends = new ArrayList<>(); // otoIds of the plus friends this user receives
		public transient String token, pk, loginPk, udid; // pk: last issued; loginPk: the pk of the last typed sign-in (key of the saved password)
		public transient long adminRoomId, selfRoomId;
		public transient Backup backup;
		public transient List<Folder> folders = new ArrayList<>();
		public transient List<String> addrBook; // the numbers last sent from the phone's contacts
		public transient List<Long> favorites = new ArrayList<>(); // favourite room ids (a plus friend's as -otoId)
		public transient Map<Long, String> roomNames = new HashMap<>(); // the user's own names for rooms

		/** loginResult for a correct password: 0 ok, 1 identity check, 2 terms, 4 withdrawn, 5 dormant. */
		public int loginCode() {
			switch (state) {
				case "identity": return 1;
				case "terms": return 2;
				case "withdrawn": return 4;
				case "dormant": return 5;
				default: return 0;
			}
		}
	}

	public static final class Friend {
		public String userId, friendUserId, status = "S", userFriendNm = ""; // status S normal, H hidden, R recommended
	}

	public static final class PlusFriend {
		public long otoId;
		public String nickNm = "", url = "", thumb = "", introDesc = "", phone = "", address = "";
		public JsonArray msgList = new JsonArray(); // PlusFriendMsgList items as the profile returns them
	}

	public static final class Room {
		public long roomId, owner;
		public String name = "", thumb = "", kind = ""; // kind: "", "admin", "self"
		public boolean oneToOne;
		public LinkedHashSet<Long> members = new LinkedHashSet<>();
		public HashSet<Long> admins = new HashSet<>();
		public transient Map<Long, Boolean> feed = new HashMap<>();
	}

	public static final class Message {
		public long msgId, roomId, senderId, time;
		public String msg;
		public Set<Long> unread = new HashSet<>();
		public boolean deleted;
	}

	public static final class Folder {
		public long folderIdx;
		public String folderNm = "";
		public List<Long> roomIds = new ArrayList<>();
	}

	public static final class Backup {
		public byte[] data;
		public String pwd, os, dtm;
	}

	/** A talk message waiting in a user's push queue until acknowledged. */
	public static final class Push {
		public final long msgId, roomId, senderId, time;
		public final String msg;

		Push(long msgId, long roomId, long senderId, long time, String msg) {
			this.msgId = msgId; this.roomId = roomId; this.senderId = senderId; this.time = time; this.msg = msg;
		}
	}

	/** A read notice (NotifyRead) waiting in a user's push queue. */
	public static final class Read {
		public final long msgId, unread;

		Read(long msgId, long unread) { this.msgId = msgId; this.unread = unread; }
	}

	/** A gift shop item (seed: gift.goods); price is after the discount (percent), viewPrice before it. */
	public static final class Goods {
		public String goodsCd, goodsNm = "", companyId = "", regDtm = "", goodsType = "coupon", useYn = "Y", detailImage = "";
		public int price, viewPrice, discount, themeIdx, recomIdx, salesCnt;
	}

	/** A gift order (seed: gift.orders): unpaid until setOrderPaid; status normal, use, refunding, refund. */
	public static final class Order {
		public String appCd, goodsCd, sender, receiver, msg = "", status = "normal", approvalDtm = "", expireDtm = "", refundDtm = "";
		public String bankCode = "", accountNum = "", accountName = "", hp = "", deliveryAddr = "", refundType = ""; // refundType: who refunded
		public boolean paid, senderView = true, receiverView = true;
		public int refund;
	}

	/** The whole seed; later areas read their catalogues (goods, songs, texts, emoticon packs, banners) from it. */
	public final JsonObject seed;
	final List<User> users = new ArrayList<>();
	final List<Friend> friends = new ArrayList<>();
	public final List<PlusFriend> plusFriends = new ArrayList<>();
	final Map<Long, Room> rooms = new LinkedHashMap<>();
	final Map<Long, Message> messages = new LinkedHashMap<>();
	final List<Goods> goods = new ArrayList<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, LinkedHashSet<String>> wishes = new HashMap<>(); // userId (lower case) -> goodsCds
	private long nextAppCd = 1;
	final Map<String, byte[]> files = new HashMap<>(); // uploaded resources by path ("/res/...")
	public final Map<String, String> sms = new HashMap<>(); // the last text message sent to each phone number (digits)
	private final Map<Long, List<Push>> pushes = new HashMap<>();
	private final Map<Long, List<Read>> reads = new HashMap<>();
	private long nextRoomId = 2000, nextMsgId = 1000000, nextFileId = 1;
	/** Called with the otoId after each enqueue, outside the lock; the push server sets it (it must not block). */
	public volatile LongConsumer onPush = otoId -> { };

	Store(JsonObject seed) {
		this.seed = seed;
		if (seed.has("users")) for (var e : seed.getAsJsonArray("users")) users.add(GSON.fromJson(e, User.class));
		if (seed.has("friends")) for (var e : seed.getAsJsonArray("friends")) friends.add(GSON.fromJson(e, Friend.class));
		if (seed.has("plusFriends")) for (var e : seed.getAsJsonArray("plusFriends")) plusFriends.add(GSON.fromJson(e, PlusFriend.class));
		if (seed.has("rooms")) for (var e : seed.getAsJsonArray("rooms")) {
			Room r = GSON.fromJson(e, Room.class);
			rooms.put(r.roomId, r);
			nextRoomId = Math.max(nextRoomId, r.roomId);
		}
		JsonObject gift = seed.has("gift") ? seed.getAsJsonObject("gift") : new JsonObject();
		if (gift.has("goods")) for (var e : gift.getAsJsonArray("goods")) goods.add(GSON.fromJson(e, Goods.class));
		if (gift.has("orders")) for (var e : gift.getAsJsonArray("orders")) {
			Order o = GSON.fromJson(e, Order.class);
			orders.put(o.appCd, o);
		}
	}

	/** Loads stubs/server/seed.json from the working directory, else the class path resource /stubserver/seed.json. */
	public static Store load() throws IOException {
		Path file = Path.of("stubs", "server", "seed.json");
		String text;
		if (Files.exists(file)) {
			text = Files.readString(file, StandardCharsets.UTF_8);
		} else {
			try (InputStream in = Store.class.getResourceAsStream("/stubserver/seed.json")) {
				if (in == null) throw new IOException("seed.json not found");
				text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return new Store(JsonParser.parseString(text).getAsJsonObject());
	}

	static String randomKey(int len) {
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		return sb.toString();
	}

	public synchronized User user(String userId) {
		if (userId == null) return null;
		for (User u : users) if (u.userId.equalsIgnoreCase(userId)) return u;
		return null;
	}

	public synchronized User userByOto(long otoId) {
		for (User u : users) if (u.otoId == otoId) return u;
		return null;
	}

	public synchronized User userByToken(String token) {
		if (token == null || token.isEmpty()) return null;
		for (User u : users) if (token.equals(u.token)) return u;
		return null;
	}

	public synchronized PlusFriend plusFriend(long otoId) {
		for (PlusFriend p : plusFriends) if (p.otoId == otoId) return p;
		return null;
	}

	public synchronized Friend friend(String userId, String friendUserId) {
		for (Friend f : friends) if (f.userId.equalsIgnoreCase(userId) && f.friendUserId.equalsIgnoreCase(friendUserId)) return f;
		return null;
	}

	public synchronized Friend addFriend(String userId, String friendUserId, String status) {
		Friend f = friend(userId, friendUserId);
		if (f == null) {
			f = new Friend();
			f.userId = userId;
			f.friendUserId = friendUserId;
			friends.add(f);
		}
		f.status = status;
		return f;
	}

	public synchronized List<Friend> friendsOf(String userId) {
		List<Friend> list = new ArrayList<>();
		for (Friend f : friends) if (f.userId.equalsIgnoreCase(userId)) list.add(f);
		return list;
	}

	/** Issues a new token (the previous one stops being valid) and makes the user's admin and self rooms once. */
	public synchronized void register(User u, String udid) {
		u.token = randomKey(32);
		u.udid = udid;
		if (u.adminRoomId == 0) u.adminRoomId = newRoom(List.of(u.otoId), u.otoId, "admin").roomId;
		if (u.selfRoomId == 0) u.selfRoomId = newRoom(List.of(u.otoId), u.otoId, "self").roomId;
	}

	public synchronized Room room(long roomId) {
		return rooms.get(roomId);
	}

	public synchronized Room newRoom(Collection<Long> members, long owner, String kind) {
		Room r = new Room();
		r.roomId = ++nextRoomId;
		r.owner = owner;
		r.kind = kind;
		r.members.addAll(members);
		r.oneToOne = kind.isEmpty() && members.size() == 2;
		rooms.put(r.roomId, r);
		return r;
	}

	/** The one-to-one room of exactly these two members, or null. */
	public synchronized Room oneToOneRoom(Set<Long> members) {
		for (Room r : rooms.values()) if (r.oneToOne && r.members.equals(members)) return r;
		return null;
	}

	public synchronized Message message(long msgId) {
		return messages.get(msgId);
	}

	/** Stores a message in the room (unread by every other member when countUnread) and queues it for every member. */
	public Message post(Room room, long senderId, JsonObject msg, boolean countUnread) {
		Message m = new Message();
		List<Long> to;
		synchronized (this) {
			m.msgId = ++nextMsgId;
			m.roomId = room.roomId;
			m.senderId = senderId;
			m.time = System.currentTimeMillis();
			m.msg = msg.toString();
			if (countUnread) for (long id : room.members) if (id != senderId) m.unread.add(id);
			messages.put(m.msgId, m);
			to = new ArrayList<>(room.members);
		}
		for (long id : to) enqueuePush(id, m.msgId, m.roomId, m.senderId, m.time, m.msg);
		return m;
	}

	/** Saves an uploaded file under a new resource path ending in ext; with thumb also as the "_thumb" variant, whose path is returned. */
	public synchronized String saveFile(byte[] data, String ext, boolean thumb) {
		String path = "/res/" + (nextFileId++) + ext.toLowerCase(Locale.ROOT);
		files.put(path, data);
		if (!thumb) return path;
		String thumbPath = path.substring(0, path.length() - ext.length()) + "_thumb" + ext.toLowerCase(Locale.ROOT);
		files.put(thumbPath, data);
		return thumbPath;
	}

	// Push queue: talk messages per otoId stay until ackPush; read notices go with takeReads; onPush(otoId) follows each enqueue.
	public void enqueuePush(long otoId, long msgId, long roomId, long senderId, long timeMs, String msgJson) {
		synchronized (this) {
			pushes.computeIfAbsent(otoId, k -> new ArrayList<>()).add(new Push(msgId, roomId, senderId, timeMs, msgJson));
		}
		onPush.accept(otoId);
	}

	public void enqueueRead(long otoId, long msgId, long unreadCount) {
		synchronized (this) {
			reads.computeIfAbsent(otoId, k -> new ArrayList<>()).add(new Read(msgId, unreadCount));
		}
		onPush.accept(otoId);
	}

	/** The talk messages not yet acknowledged by otoId, oldest first. */
	public synchronized List<Push> pendingPushes(long otoId) {
		return new ArrayList<>(pushes.getOrDefault(otoId, List.of()));
	}

	public synchronized void ackPush(long otoId, long msgId) {
		List<Push> list = pushes.get(otoId);
		if (list != null) list.removeIf(p -> p.msgId == msgId);
	}

	/** Removes and returns the read notices queued for otoId. */
	public synchronized List<Read> takeReads(long otoId) {
		List<Read> list = reads.remove(otoId);
		return list == null ? new ArrayList<>() : list;
	}

	public synchronized Goods goods(String goodsCd) {
		for (Goods g : goods) if (g.goodsCd.equalsIgnoreCase(goodsCd)) return g;
		return null;
	}

	public synchronized Order order(String appCd) {
		return orders.get(appCd);
	}

	/** A new unpaid order (the payment page's); it counts as a sale only once paid. */
	public synchronized Order newOrder(String goodsCd, String sender, String receiver, String msg, String approvalDtm, String expireDtm) {
		Order o = new Order();
		o.appCd = String.format("P%05d", nextAppCd++);
		o.goodsCd = goodsCd;
		o.sender = sender;
		o.receiver = receiver;
		o.msg = msg;
		o.approvalDtm = approvalDtm;
		o.expireDtm = expireDtm;
		orders.put(o.appCd, o);
		return o;
	}

	/** Only tests call this: the card company's approval, which the stand-in's payment page never gives. */
	public synchronized void setOrderPaid(String appCd) {
		Order o = orders.get(appCd);
		if (o == null || o.paid) return;
		o.paid = true;
		goods(o.goodsCd).salesCnt++;
	}

	/** The user's wish list, oldest first. */
	public synchronized LinkedHashSet<String> wishes(String userId) {
		return wishes.computeIfAbsent(userId.toLowerCase(Locale.ROOT), k -> new LinkedHashSet<>());
	}
}
