// Part of the stand-in for the app's servers (web API, satellite chat API, push), used for local runs and tests.
package com.caldero.stubserver;

import static com.caldero.stubserver.StubServer.dec;
import static com.caldero.stubserver.StubServer.enc;
import static com.caldero.stubserver.StubServer.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/*
 * Web API of the gift shop (Mall): catalogue lists from the seed's "gift" goods, wish list toggles, orders, refunds, hiding.
 * Billing is not rebuilt: AppPay.aspx makes an unpaid order and ends at the app's payfinished link, so OrderView.aspx answers
 * ApprovalStatus "ready"; only tests set an order paid (Store.setOrderPaid). An order's refund goes to its sender while the
 * voucher is valid (card cancellation) and to its receiver once it has expired (90% to a bank account, paid out later).
 */
final class GiftApi {
	private static final String SCHEME = "com.ectk.14051501://gift?cmd=";

	private GiftApi() {
	}

	private static String today() {
		return new SimpleDateFormat("yyyy.MM.dd", Locale.ROOT).format(new Date());
	}

	private static JsonObject gift(Store st) {
		return st.seed.has("gift") ? st.seed.getAsJsonObject("gift") : new JsonObject();
	}

	private static JsonObject company(Store st, String companyId) {
		for (JsonElement e : gift(st).getAsJsonArray("companies")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("companyId").getAsString().equalsIgnoreCase(companyId)) return c;
		}
		return obj("companyId", companyId, "name", "", "hp", "");
	}

	private static String companyNm(Store st, Store.Goods g) {
		return company(st, g.companyId).get("name").getAsString();
	}

	private static JsonObject goods(Store st, Store.Goods g, String userId, int totalCnt) {
		String name = companyNm(st, g);
		boolean delivery = "delivery".equals(g.goodsType);
		return obj("GoodsCd", g.goodsCd, "goodsNm", g.goodsNm, "price", String.valueOf(g.price), "viewPrice", String.valueOf(g.viewPrice),
				"Discount", String.valueOf(g.discount), "writeCompanyId", g.companyId, "exChange", name, "thumbnail", "",
				"detailImage", g.detailImage, "goodsDetailinfo", g.goodsNm + " (" + name + ")",
				"operationguide", delivery ? "Enter the delivery address in the gift box." : "Show the barcode at the counter.",
				"GoodsInfo", g.goodsNm, "publisher", name, "customerCenter", company(st, g.companyId).get("hp").getAsString(),
				"SalesCnt", String.valueOf(g.salesCnt), "name", name, "UseYn", g.useYn, "eventContent", "",
				"popularityYn", g.salesCnt >= 50 ? "Y" : "N", "recommendYn", g.recomIdx > 0 ? "Y" : "N",
				"ZZimGoodsChk", userId != null && st.wishes(userId).contains(g.goodsCd), "totalCnt", String.valueOf(totalCnt));
	}

	private static Comparator<Store.Goods> sort(String sort) {
		Comparator<Store.Goods> c;
		switch (sort) {
			case "RegDtm": c = Comparator.comparing((Store.Goods g) -> g.regDtm).reversed(); break;
			case "priceASC": c = Comparator.comparingInt(g -> g.price); break;
			case "priceDESC": c = Comparator.comparingInt((Store.Goods g) -> g.price).reversed(); break;
			default: c = Comparator.comparingInt((Store.Goods g) -> g.salesCnt).reversed(); break;
		}
		return c.thenComparing(g -> g.goodsCd);
	}

	/** The goods on sale matching the filter, sorted, one page of rowCnt (all when rowCnt is 0), each carrying the total count. */
	private static JsonArray list(Store st, StubServer.Req r, Predicate<Store.Goods> filter) {
		List<Store.Goods> all = new ArrayList<>();
		for (Store.Goods g : st.goods) if ("Y".equals(g.useYn) && filter.test(g)) all.add(g);
		all.sort(sort(r.get("Sort")));
		int rows = (int) r.num("rowCnt"), from = rows == 0 ? 0 : (int) Math.max(0, r.num("pageNo") - 1) * rows;
		JsonArray a = new JsonArray();
		for (int i = from; i < all.size() && (rows == 0 || i < from + rows); i++) a.add(goods(st, all.get(i), r.get("userId"), all.size()));
		return a;
	}

	private static boolean expired(Store.Order o) {
		return o.expireDtm.compareTo(today()) < 0;
	}

	private static String refundType(Store.Order o) {
		if (!o.refundType.isEmpty()) return o.refundType;
		return expired(o) ? "receiver" : "sender";
	}

	private static JsonObject order(Store st, Store.Order o) {
		Store.Goods g = st.goods(o.goodsCd);
		Store.User s = st.user(o.sender), rc = st.user(o.receiver);
		String name = companyNm(st, g);
		boolean open = "normal".equals(o.status) && !expired(o);
		boolean receiverRefund = "receiver".equals(refundType(o));
		return obj("AppCd", o.appCd, "goodsCD", g.goodsCd, "goodsNm", g.goodsNm, "thumbnail", "", "ReceiveUserId", rc.userId,
				"Status", o.status, "nickNm", s.nickNm, "isExpire", expired(o) ? "Y" : "N", "Price", String.valueOf(g.price), "name", name,
				"expireDtm", o.expireDtm, "ReceiverNick", rc.nickNm, "exChange", name,
				"barcode", "delivery".equals(g.goodsType) ? "" : "8801" + o.appCd.substring(1), "barcodeThumbnail", "",
				"ApprovalDtm", o.approvalDtm, "userid", s.userId, "RefundType", refundType(o), "viewPrice", String.valueOf(g.viewPrice),
				"RefundPrice", String.valueOf(receiverRefund ? g.price * 9 / 10 : g.price), "ApprovalType", "card", "RefundDtm", o.refundDtm,
				"ApprovalStatus", o.paid ? "success" : "ready", "goodsType", g.goodsType, "CanDeleteYn", open ? "N" : "Y", "INIPayLink", "");
	}

	private static String page(String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	private static String go(String link) {
		return "<script>location.href='" + link + "';</script><a href=\"" + link + "\">OK</a>";
	}

	static void register(StubServer s) {
		Store st = s.store();

		s.route("/SmartPhoneApp/Json/Mall/MainInfo.aspx", r -> {
			JsonObject gift = gift(st);
			JsonArray brand = new JsonArray(), event = new JsonArray(), popular = new JsonArray(), themes = new JsonArray(), recom = new JsonArray();
			JsonArray ads = new JsonArray();
			for (JsonElement e : gift.getAsJsonArray("companies")) {
				JsonObject c = e.getAsJsonObject();
				String id = c.get("companyId").getAsString();
				int cnt = 0;
				for (Store.Goods g : st.goods) if ("Y".equals(g.useYn) && g.companyId.equals(id)) cnt++;
				brand.add(obj("name", c.get("name"), "companyId", id, "cnt", String.valueOf(cnt), "newYn", c.get("newYn")));
				if (c.get("event").getAsBoolean()) event.add(obj("thumbnail", "", "name", c.get("name"), "companyId", id, "newYn", c.get("newYn")));
			}
			List<Store.Goods> top = new ArrayList<>();
			for (Store.Goods g : st.goods) if ("Y".equals(g.useYn)) top.add(g);
			top.sort(sort("SalesCnt"));
			for (Store.Goods g : top.subList(0, Math.min(8, top.size()))) {
				popular.add(obj("goodsCd", g.goodsCd, "goodsNm", g.goodsNm, "price", String.valueOf(g.price), "discount", String.valueOf(g.discount),
						"thumbnail", "", "name", companyNm(st, g), "recomYn", g.recomIdx > 0 ? "Y" : "N", "ZZimGoodsChk", false));
			}
			for (JsonElement e : gift.getAsJsonArray("themes")) themes.add(obj("idx", e.getAsJsonObject().get("idx"), "name", e.getAsJsonObject().get("name"), "thumbnail", ""));
			for (JsonElement e : gift.getAsJsonArray("exhibits")) recom.add(obj("idx", e.getAsJsonObject().get("idx"), "thumbnail", ""));
			for (JsonElement e : gift.getAsJsonArray("ads")) {
				JsonObject a = e.getAsJsonObject();
				ads.add(obj("adIdx", a.get("adIdx"), "locCd", a.get("locCd"), "imgUrl", "", "linkUrl", a.get("linkUrl")));
			}
			r.json(obj("result", "success", "customerCenter", enc(gift.get("customerCenter").getAsString()), "brand", brand,
					"popularGoodsList", popular, "themeList", themes, "recomGoods", recom, "brandWithGoodList", event, "ad", ads));
		});

		s.route("/SmartPhoneApp/Json/Mall/GoodsList.aspx", r -> {
			String text = r.get("SearchText").toLowerCase(Locale.ROOT), companyId = r.get("companyId");
			r.json(list(st, r, g -> (text.isEmpty() || (g.goodsNm + " " + companyNm(st, g)).toLowerCase(Locale.ROOT).contains(text))
					&& (companyId.isEmpty() || g.companyId.equalsIgnoreCase(companyId))));
		});
		s.route("/SmartPhoneApp/Json/Mall/GoodsDiscountList.aspx", r -> r.json(list(st, r, g -> g.discount > 0)));
		s.route("/SmartPhoneApp/Json/Mall/ThemeGoodsList.aspx", r -> r.json(list(st, r, g -> String.valueOf(g.themeIdx).equals(r.get("themeIdx")))));
		s.route("/SmartPhoneApp/Json/Mall/RecomGoodsList.aspx", r -> r.json(list(st, r, g -> String.valueOf(g.recomIdx).equals(r.get("recomIdx")))));

		s.route("/SmartPhoneApp/Json/Mall/ThemeList.aspx", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : gift(st).getAsJsonArray("themes")) a.add(obj("idx", e.getAsJsonObject().get("idx"), "thumbnail", "", "name", e.getAsJsonObject().get("name")));
			r.json(a);
		});
		s.route("/SmartPhoneApp/Json/Mall/RecomList.aspx", r -> {
			JsonArray a = new JsonArray();
			for (JsonElement e : gift(st).getAsJsonArray("exhibits")) a.add(obj("idx", e.getAsJsonObject().get("idx").getAsString(), "thumbnail", ""));
			r.json(a);
		});

		s.route("/SmartPhoneApp/Json/Mall/GoodsView.aspx", r -> {
			Store.Goods g = st.goods(r.get("goodsCd"));
			r.json(g == null ? obj("UseYn", "N") : goods(st, g, r.get("userId"), 1));
		});

		s.route("/SmartPhoneApp/Json/Mall/CompanyList.aspx", r -> {
			JsonObject c = company(st, r.get("companyId"));
			r.json(c.has("addr") ? obj("companyList", obj("name", c.get("name"), "addr", c.get("addr"), "hp", c.get("hp"),
					"ManagerName", c.get("ManagerName"), "Etc", c.get("Etc"), "MapThumb", "")) : new JsonObject());
		});

		// Toggle: "success" when the goods is now wished, "fail" when it has been taken off.
		s.route("/SmartPhoneApp/Json/Mall/ZZimInsert.aspx", r -> {
			Store.Goods g = st.goods(r.get("goodsCd"));
			if (g == null || st.user(r.get("userId")) == null) {
				r.text("error");
				return;
			}
			var w = st.wishes(r.get("userId"));
			r.text(w.remove(g.goodsCd) ? "fail" : w.add(g.goodsCd) ? "success" : "fail");
		});

		s.route("/SmartPhoneApp/Json/Mall/PresentList.aspx", r -> {
			String userId = r.get("userId");
			JsonArray normal = new JsonArray(), use = new JsonArray(), send = new JsonArray(), zzim = new JsonArray();
			for (Store.Order o : st.orders.values()) {
				if (!o.paid) continue;
				if (o.receiver.equalsIgnoreCase(userId) && o.receiverView) ("normal".equals(o.status) && !expired(o) ? normal : use).add(order(st, o));
				if (o.sender.equalsIgnoreCase(userId) && o.senderView) send.add(order(st, o));
			}
			if (st.user(userId) != null) for (String cd : st.wishes(userId)) zzim.add(goods(st, st.goods(cd), userId, 0));
			r.json(obj("normalList", normal, "useList", use, "sendList", send, "zzimList", zzim));
		});

		s.route("/SmartPhoneApp/Json/Mall/OrderView.aspx", r -> {
			Store.Order o = st.order(r.get("AppCd"));
			r.json(o == null ? new JsonObject() : order(st, o));
		});

		s.route("/SmartPhoneApp/Json/Mall/OrderViewChange.aspx", r -> {
			Store.Order o = st.order(r.get("AppCd"));
			if (o == null) {
				r.json(obj("result", "fail"));
				return;
			}
			if ("Receiver".equalsIgnoreCase(r.get("Type"))) o.receiverView = "Y".equals(r.get("ViewYn"));
			else o.senderView = "Y".equals(r.get("ViewYn"));
			r.json(obj("result", "success"));
		});

		s.route("/SmartPhoneApp/Json/Mall/CancelInfo.aspx", r -> r.json(obj("result", "success", "msg", gift(st).get("cancelInfo"))));
		s.route("/SmartPhoneApp/Json/Mall/GetBankCd.aspx", r -> r.json(gift(st).getAsJsonArray("banks")));

		// The sender cancels a valid unused gift at once; the receiver of an expired one applies for 90% to a bank account.
		s.route("/SmartPhoneApp/Json/Mall/CancelRequest.aspx", r -> {
			Store.Order o = st.order(r.get("AppCd"));
			String type = r.get("CancelUserType"), result = "fail";
			if (o != null && o.paid) {
				String party = "receiver".equals(type) ? o.receiver : o.sender;
				if ("use".equals(o.status)) result = "alreadyused";
				else if (!"normal".equals(o.status)) result = "alreadydone";
				else if (type.equals(refundType(o)) && party.equalsIgnoreCase(r.get("CancelUserID"))) {
					Store.Goods g = st.goods(o.goodsCd);
					if ("sender".equals(type)) {
						o.status = "refund";
						o.refundDtm = today();
						o.refund = g.price;
						result = "success";
					} else if (!r.get("accountnum").isEmpty() && !r.get("BankCode").isEmpty() && !r.get("AccountName").isEmpty()) {
						o.status = "refunding";
						o.refundDtm = "1900.01.01";
						o.refund = g.price * 9 / 10;
						o.accountNum = r.get("accountnum");
						o.bankCode = r.get("BankCode");
						o.accountName = r.get("AccountName");
						o.hp = r.get("Hp");
						result = "success";
					}
					if ("success".equals(result)) o.refundType = type;
				}
			}
			r.json(obj("result", result));
		});

		s.route("/SmartPhoneApp/Json/Mall/CancelView.aspx", r -> {
			Store.Order o = st.order(r.get("AppCd"));
			if (o == null || o.refundDtm.isEmpty()) {
				r.json(new JsonObject());
				return;
			}
			Store.Goods g = st.goods(o.goodsCd);
			String bankNm = "";
			for (JsonElement e : gift(st).getAsJsonArray("banks")) {
				if (e.getAsJsonObject().get("Code").getAsString().equals(o.bankCode)) bankNm = e.getAsJsonObject().get("Coment").getAsString();
			}
			r.json(obj("ApprovalDtm", o.approvalDtm, "thumbnail", "", "name", companyNm(st, g), "goodsNm", g.goodsNm, "Price", String.valueOf(g.price),
					"appCd", o.appCd, "refund", String.valueOf(o.refund), "AccountName", o.accountName, "BankNm", bankNm, "accountnum", o.accountNum,
					"refundDtm", o.refundDtm, "depositNm", o.accountName));
		});

		s.route("/SmartPhoneApp/Json/Mall/ResendGiftMsg.aspx", r -> {
			Store.User u = st.userByToken(dec(r.get("token")));
			Store.Order o = st.order(r.get("appCd"));
			boolean ok = u != null && o != null && o.paid && "normal".equals(o.status) && o.sender.equalsIgnoreCase(u.userId);
			if (ok) { // the gift card again, in the one-to-one room of sender and receiver (the self room for an own gift)
				Store.Room room = SatelliteApi.roomOf(st, new LinkedHashSet<>(List.of(u.otoId, st.user(o.receiver).otoId)), u);
				st.post(room, u.otoId, obj("name", "text_message_with_append_data", "msg", "", "append_data", obj("type", "msgButton",
						"msg", "[선물가게]\n" + u.nickNm + "님이 " + st.goods(o.goodsCd).goodsNm + "을(를) 선물하셨습니다.\n" + o.msg, "thumb_url", "",
						"btn_thumb", "gift", "btn_title", "선물 확인", "btn_link", SCHEME + "giftsent&appCd=" + o.appCd + "&receiverUserId=" + o.receiver)), true);
			}
			r.json(obj("result", ok ? "success" : "fail"));
		});

		// The payment page: an unpaid order, then the app's payfinished link (the card step is not rebuilt).
		s.route("/SmartPhoneApp/Json/Mall/AppPay.aspx", r -> {
			Store.User u = st.user(r.get("userId")), to = st.user(r.get("receiveUserId"));
			Store.Goods g = st.goods(r.get("goodsCd"));
			r.type = "text/html; charset=utf-8";
			if (u == null || u != st.userByToken(dec(r.get("token"))) || to == null || g == null || !"Y".equals(g.useYn) || !"Y".equals(r.get("termsYn"))) {
				r.body = page("<script>alert('주문 정보가 올바르지 않습니다.');</script>" + go(SCHEME + "close")).getBytes(java.nio.charset.StandardCharsets.UTF_8);
				return;
			}
			String now = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ROOT).format(new Date());
			String expire = new SimpleDateFormat("yyyy.MM.dd", Locale.ROOT).format(new Date(System.currentTimeMillis() + 90L * 86400000L));
			Store.Order o = st.newOrder(g.goodsCd, u.userId, to.userId, dec(r.get("msg")), now, expire);
			r.body = page(go(SCHEME + "payfinished&appCd=" + o.appCd)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});

		// The voucher page of delivery goods: a form for the address; sent with one, the voucher is used and the page closes.
		s.route("/M/Mall/OrderAddressConfirm.aspx", r -> {
			Store.Order o = st.order(r.get("appCd"));
			String html;
			if (o == null || !o.paid) {
				html = go(SCHEME + "close");
			} else if (!r.get("addr").isEmpty() && "normal".equals(o.status) && !expired(o)) {
				o.status = "use";
				o.deliveryAddr = r.get("addr");
				html = go(SCHEME + "close");
			} else if ("use".equals(o.status)) {
				html = "<p>" + o.deliveryAddr + "</p><a href=\"" + SCHEME + "close\">OK</a>";
			} else {
				html = "<form method=\"post\"><input type=\"hidden\" name=\"appCd\" value=\"" + o.appCd + "\"><input name=\"addr\"><button>OK</button></form>";
			}
			r.type = "text/html; charset=utf-8";
			r.body = page(html).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		});
	}
}
