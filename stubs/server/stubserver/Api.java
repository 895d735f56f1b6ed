/*
 * The requests the app makes of the backend stand-in (see Backend), each answered from the
 * in-memory state. "ret" is "0" on success; "-1" means an empty or unknown shop id, "-2" bad or
 * missing parameters, "-3" a refused order move, "1" nothing to show.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Api {
	interface Handler {
		Object on(JSONObject shop, Map<String, String> p, Map<String, byte[]> files);
	}

	static final int PAGE = 10;
	static final String[] BRIEF = { "userName", "userOrderId", "userOrderNo", "userId", "price", "orderDate", "orderState", "nickName", "remind", "dzContent" };
	static final String[][] REGISTER = { { "userName", "user_name" }, { "name", "name" }, { "address", "dz_content" }, { "openTime", "opentime" }, { "closeTime", "closetime" }, { "shopPic", "shopPic" } };

	private final Backend b;
	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private int jwSeq, uploads;

	Api(Backend b) {
		this.b = b;
		load();
		on("merchants/viewShoper.do", (s, p, f) -> viewShoper(s));
		on("merchants/setMerchantTime.do", (s, p, f) -> setTime(s, p));
		on("merchants/getShopPics.do", (s, p, f) -> ok().fluentPut("data", s.get("pictures")).fluentPut("totalPic", s.get("totalPic")));
		on("merchants/updateMerchants.do", (s, p, f) -> register(p));
		on("file/uploadImage.do", (s, p, f) -> p.getOrDefault("shopId", "").isEmpty() || file(f) == null ? "-1" : store(file(f)));
		on("file/updateImage.do", (s, p, f) -> updateImage(s, f));
		on("file/uploadShopPic.do", (s, p, f) -> uploadShopPic(s, p, f));
		on("user/getBanners.do", (s, p, f) -> banners(p));
		on("order/orderInfo.do", (s, p, f) -> ok().fluentPut("data", new JSONObject(true).fluentPut("order_1_num", count(s, 1)).fluentPut("remind_num", count(s, 4))));
		on("order/showShopOrderList.do", (s, p, f) -> orderList(s, p));
		on("order/merchantsUpdateState.do", (s, p, f) -> updateState(s, p));
		on("order/cancellation.do", (s, p, f) -> cancel(s, p));
		on("orderItem/merchantsOrderItems.do", (s, p, f) -> order(s, p) == null ? ret("-2") : ok().fluentPut("data", new JSONArray().fluentAdd(order(s, p))));
		on("orderItem/updateOrderItem.do", (s, p, f) -> setItems(s, p));
		on("order/orderAccount.do", (s, p, f) -> account(s, p));
		on("orderItem/getItemsByShopIdAndCategory.do", (s, p, f) -> categoryItems(s, p));
		on("price/merchantsClientPrice.do", (s, p, f) -> ok().fluentPut("data", s.get("prices")));
		on("price/addPrice.do", (s, p, f) -> addPrice(s, p));
		on("price/deletePrice.do", (s, p, f) -> s.getJSONArray("prices").remove(find(s.getJSONArray("prices"), "jwId", p.get("jwId"))) ? ok() : ret("-2"));
		on("category/aCategory.do", (s, p, f) -> mainCategories());
		on("category/sCategory.do", (s, p, f) -> find(b.categories(), "categoryId", p.get("parentId")) == null ? ret("-2") : ok().fluentPut("data", find(b.categories(), "categoryId", p.get("parentId")).get("subs")));
		on("bankcard/getBankCard.do", (s, p, f) -> ok().fluentPut("data", s.get("card") == null ? new JSONArray() : new JSONArray().fluentAdd(s.get("card"))));
		on("bankcard/addBankCard.do", (s, p, f) -> addCard(s, p));
		on("bankcard/getAccount.do", (s, p, f) -> ok().fluentPut("data", new JSONObject(true).fluentPut("user_name", s.get("user_name")).fluentPut("available_put_balance", balance(s))));
		on("bankcard/getAccountAndBankCard.do", (s, p, f) -> accountAndCard(s));
		on("bankcard/addTakenAmount.do", (s, p, f) -> withdraw(s, p));
		on("bankcard/getTakenAmounts.do", (s, p, f) -> withdrawals(s, p));
		on("bankcard/getReward.do", (s, p, f) -> reward(s));
		on("leave/addMerchantsLeave.do", (s, p, f) -> leave(s, p));
	}

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	/** The answer to a request: a JSONObject, a String (plain text), or null for an unknown path. */
	Object call(String path, Map<String, String> p, Map<String, byte[]> files) {
		Handler h = routes.get(path);
		if (h == null) {
			return null;
		}
		JSONObject s = b.shop(p.getOrDefault("shopId", ""));
		boolean open = path.equals("merchants/updateMerchants.do") || path.equals("file/uploadImage.do") || path.equals("user/getBanners.do");
		if (s == null && !open) {
			return ret("-1");
		}
		try {
			return h.on(s, p, files);
		} catch (IllegalArgumentException | DateTimeException | IndexOutOfBoundsException e) {
			return ret("-2");
		}
	}

	// ---- seed ----

	/** Turns the seed into the state the requests read: full URLs, dates relative to today, item names and totals. */
	private void load() {
		JSONObject st = b.state;
		for (Object o : st.getJSONArray("banners")) {
			abs((JSONObject) o, "value");
		}
		LocalDate today = LocalDate.now();
		JSONObject shops = st.getJSONObject("shops");
		for (String id : shops.keySet()) {
			JSONObject s = shops.getJSONObject(id);
			s.put("shopId", id);
			prepare(s);
			abs(s, "shopPic");
			for (Object o : s.getJSONArray("pictures")) {
				abs((JSONObject) o, "url");
			}
			JSONArray prices = s.getJSONArray("prices");
			for (Object o : prices) {
				JSONObject e = (JSONObject) o;
				fill(e, sub(e.getString("s_Id")));
				jwSeq = Math.max(jwSeq, Integer.parseInt(e.getString("jwId")));
			}
			for (Object o : s.getJSONArray("withdrawals")) {
				JSONObject w = (JSONObject) o;
				w.put("date", Backend.stamp(today.minusDays((Integer) w.remove("daysAgo")), (String) w.remove("time")));
			}
			for (Object x : s.getJSONArray("orders")) {
				JSONObject o = (JSONObject) x;
				o.putAll(st.getJSONArray("customers").getJSONObject((Integer) o.remove("c")));
				LocalDate d = today.minusDays((Integer) o.remove("daysAgo"));
				o.put("orderDate", Backend.stamp(d, (String) o.remove("time")));
				o.put("userOrderNo", "KX" + d.toString().replace("-", "") + o.getString("userOrderId"));
				JSONArray items = new JSONArray();
				BigDecimal sum = BigDecimal.ZERO;
				for (Object y : o.containsKey("items") ? o.getJSONArray("items") : new JSONArray()) {
					JSONObject e = find(prices, "jwId", ((JSONObject) y).getString("jw_id"));
					JSONObject it = item(e, e.getString("sName"), ((JSONObject) y).getIntValue("num"), dec(e.get("price")));
					sum = sum.add(dec(it.get("price")));
					items.add(it);
				}
				o.put("items", items);
				o.putIfAbsent("price", norm(sum));
				o.putIfAbsent("remark", "");
				o.putIfAbsent("remind", 0);
			}
		}
		jwSeq++;
	}

	private void prepare(JSONObject s) {
		for (String k : new String[] { "user_name", "name", "dz_content", "opentime", "closetime", "shopPic" }) {
			s.putIfAbsent(k, "");
		}
		s.putIfAbsent("totalPic", 4);
		for (String k : new String[] { "pictures", "prices", "orders", "withdrawals", "feedback" }) {
			s.putIfAbsent(k, new JSONArray());
		}
	}

	private void abs(JSONObject o, String key) {
		String v = o.getString(key);
		if (v != null && !v.isEmpty() && !v.startsWith("http")) {
			o.put(key, b.baseUrl() + v);
		}
	}

	// ---- helpers ----

	static JSONObject ret(String code) {
		return new JSONObject(true).fluentPut("ret", code);
	}

	static JSONObject ok() {
		return ret("0");
	}

	static JSONObject find(JSONArray a, String key, String value) {
		for (Object o : a) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static BigDecimal dec(Object o) {
		return new BigDecimal(String.valueOf(o).trim());
	}

	/** 25.0 → 25, so amounts print as the app shows them. */
	static BigDecimal norm(BigDecimal v) {
		v = v.stripTrailingZeros();
		return v.scale() < 0 ? v.setScale(0) : v;
	}

	static int num(Map<String, String> p, String key, int def) {
		String v = p.get(key);
		return v == null || v.isEmpty() ? def : Integer.parseInt(v);
	}

	static boolean blank(String... values) {
		for (String v : values) {
			if (v == null || v.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** "yyyy-MM-dd" (single digits allowed), or null when absent. */
	static LocalDate day(String s) {
		if (blank(s)) {
			return null;
		}
		String[] f = s.trim().substring(0, Math.min(s.trim().length(), 10)).split("-");
		return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
	}

	static boolean within(String date, LocalDate from, LocalDate to) {
		LocalDate d = day(date);
		return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
	}

	static boolean paid(JSONObject o) {
		int st = o.getIntValue("orderState");
		return st >= 4 && st != 7;
	}

	static int count(JSONObject s, int state) {
		int n = 0;
		for (Object o : s.getJSONArray("orders")) {
			n += ((JSONObject) o).getIntValue("orderState") == state ? 1 : 0;
		}
		return n;
	}

	/** The shop's orders, newest first. */
	static List<JSONObject> orders(JSONObject s) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Object o : s.getJSONArray("orders")) {
			l.add((JSONObject) o);
		}
		l.sort(Comparator.comparing((JSONObject o) -> o.getString("orderDate") + o.getString("userOrderId")).reversed());
		return l;
	}

	/** One page of 10 (pageIndex from 1) when isPage is 1, else all. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		if (!"1".equals(p.get("isPage"))) {
			return all;
		}
		int from = Math.min(all.size(), start(p));
		return all.subList(from, Math.min(all.size(), from + PAGE));
	}

	static int start(Map<String, String> p) {
		return "1".equals(p.get("isPage")) ? (Math.max(1, num(p, "pageIndex", 1)) - 1) * PAGE : 0;
	}

	static JSONArray brief(List<JSONObject> orders) {
		JSONArray a = new JSONArray();
		for (JSONObject o : orders) {
			JSONObject r = new JSONObject(true);
			for (String k : BRIEF) {
				r.put(k, o.get(k));
			}
			a.add(r);
		}
		return a;
	}

	/** {main category, sub-category} for a sub-category id, or null. */
	JSONObject[] sub(String id) {
		for (Object m : b.categories()) {
			JSONObject s = find(((JSONObject) m).getJSONArray("subs"), "categoryId", id);
			if (s != null) {
				return new JSONObject[] { (JSONObject) m, s };
			}
		}
		return null;
	}

	static void fill(JSONObject entry, JSONObject[] ms) {
		entry.put("a_Id", ms[0].get("categoryId"));
		entry.put("kind", ms[0].get("categoryName"));
		entry.put("s_Id", ms[1].get("categoryId"));
		entry.put("sName", ms[1].get("categoryName"));
	}

	/** An order line; price is the line total. */
	static JSONObject item(JSONObject entry, String name, int n, BigDecimal unit) {
		return new JSONObject(true).fluentPut("jw_id", entry == null ? null : entry.get("jwId")).fluentPut("name", name).fluentPut("num", n)
				.fluentPut("price", norm(unit.multiply(BigDecimal.valueOf(n)))).fluentPut("a_Id", entry == null ? null : entry.get("a_Id"));
	}

	BigDecimal balance(JSONObject s) {
		BigDecimal v = BigDecimal.ZERO;
		for (Object x : s.getJSONArray("orders")) {
			JSONObject o = (JSONObject) x;
			if (paid(o) && o.getIntValue("payment") == 1) {
				v = v.add(dec(o.get("price")));
			}
		}
		for (Object w : s.getJSONArray("withdrawals")) {
			v = v.subtract(dec(((JSONObject) w).get("amount")));
		}
		return norm(v);
	}

	static byte[] file(Map<String, byte[]> files) {
		byte[] f = files.containsKey("filename") ? files.get("filename") : files.isEmpty() ? null : files.values().iterator().next();
		return f == null || f.length == 0 ? null : f;
	}

	/** Keeps an uploaded image and gives the URL it is served at. */
	String store(byte[] f) {
		String t = Backend.type(f);
		String name = "up" + (++uploads) + (t.endsWith("png") ? ".png" : t.endsWith("jpeg") ? ".jpg" : ".bin");
		b.images.put(name, f);
		return b.url(name);
	}

	// ---- shop ----

	static JSONObject viewShoper(JSONObject s) {
		JSONObject d = new JSONObject(true);
		for (String k : new String[] { "shopPic", "opentime", "closetime", "dz_content", "shopId", "name", "user_name" }) {
			d.put(k, s.get(k));
		}
		return ok().fluentPut("data", d);
	}

	static JSONObject setTime(JSONObject s, Map<String, String> p) {
		String open = p.get("openTime"), close = p.get("closeTime");
		if (blank(open, close) || !(open + close).matches("\\d{1,2}:\\d{2}\\d{1,2}:\\d{2}")) {
			return ret("-2");
		}
		s.put("opentime", open);
		s.put("closetime", close);
		return ok();
	}

	/** Registers a shop, or updates the fields sent for a known one. */
	JSONObject register(Map<String, String> p) {
		String id = p.getOrDefault("shopId", "");
		if (id.isEmpty()) {
			return ret("-1");
		}
		JSONObject s = b.shop(id);
		if (s == null) {
			s = new JSONObject(true).fluentPut("shopId", id);
			b.state.getJSONObject("shops").put(id, s);
		}
		for (String[] m : REGISTER) {
			if (p.containsKey(m[0])) {
				s.put(m[1], p.get(m[0]));
			}
		}
		for (String k : new String[] { "alipayAccount", "businessLicence", "idCardUrl", "leftMesssage", "province", "city", "District", "latitude", "longitude" }) {
			if (p.containsKey(k)) {
				s.put(k, p.get(k));
			}
		}
		prepare(s);
		return ok();
	}

	JSONObject updateImage(JSONObject s, Map<String, byte[]> f) {
		if (file(f) == null) {
			return ret("-2");
		}
		s.put("shopPic", store(file(f)));
		return ok().fluentPut("url", s.get("shopPic"));
	}

	/** Replaces picture Id, or fills a free slot when Id is 0. */
	JSONObject uploadShopPic(JSONObject s, Map<String, String> p, Map<String, byte[]> f) {
		JSONArray pics = s.getJSONArray("pictures");
		int id = num(p, "Id", 0);
		JSONObject pic = find(pics, "iId", String.valueOf(id));
		if (file(f) == null || (id != 0 && pic == null) || (id == 0 && pics.size() >= s.getIntValue("totalPic"))) {
			return ret("-2");
		}
		if (pic == null) {
			int max = 0;
			for (Object o : pics) {
				max = Math.max(max, ((JSONObject) o).getIntValue("iId"));
			}
			pic = new JSONObject(true).fluentPut("iId", max + 1);
			pics.add(pic);
		}
		pic.put("url", store(file(f)));
		return ok().fluentPut("iId", pic.get("iId")).fluentPut("url", pic.get("url"));
	}

	JSONObject banners(Map<String, String> p) {
		JSONArray d = new JSONArray();
		for (Object o : b.state.getJSONArray("banners")) {
			JSONObject x = (JSONObject) o;
			if (blank(p.get("flag")) || p.get("flag").equals(x.getString("flag"))) {
				d.add(new JSONObject(true).fluentPut("value", x.get("value")));
			}
		}
		return ok().fluentPut("data", d);
	}

	// ---- orders ----

	/** The order named by orderId, if userAlias (when sent) is its customer. */
	static JSONObject order(JSONObject s, Map<String, String> p) {
		JSONObject o = find(s.getJSONArray("orders"), "userOrderId", p.get("orderId"));
		String alias = p.get("userAlias");
		return o == null || (!blank(alias) && !alias.equals(o.getString("userId"))) ? null : o;
	}

	static JSONObject orderList(JSONObject s, Map<String, String> p) {
		int state = num(p, "state", 0);
		String user = p.get("userId");
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders(s)) {
			if ((state == 0 || o.getIntValue("orderState") == state) && (blank(user) || user.equals(o.getString("userId")))) {
				l.add(o);
			}
		}
		return ok().fluentPut("data", new JSONObject(true).fluentPut("totalRecords", l.size()).fluentPut("records", brief(page(l, p))));
	}

	/** Accepting (1 → 2) and sending back (4 → 5) only. */
	static JSONObject updateState(JSONObject s, Map<String, String> p) {
		JSONObject o = order(s, p);
		if (o == null) {
			return ret("-2");
		}
		int from = o.getIntValue("orderState"), to = num(p, "state", -1);
		if (!(from == 1 && to == 2) && !(from == 4 && to == 5)) {
			return ret("-3");
		}
		o.put("orderState", to);
		return ok();
	}

	static JSONObject cancel(JSONObject s, Map<String, String> p) {
		JSONObject o = order(s, p);
		if (o == null) {
			return ret("-2");
		}
		if (o.getIntValue("orderState") > 3) {
			return ret("-3");
		}
		o.put("orderState", 7);
		return ok();
	}

	/** Sets the list (jwId_count_unitPrice,…) of an accepted or unpaid order; it becomes unpaid (3). */
	static JSONObject setItems(JSONObject s, Map<String, String> p) {
		JSONObject o = order(s, p);
		if (o == null) {
			return ret("-2");
		}
		int st = o.getIntValue("orderState");
		BigDecimal paid = dec(p.get("paid"));
		if (st != 2 && st != 3) {
			return ret("-3");
		}
		JSONArray items = new JSONArray();
		for (String e : p.getOrDefault("categoryNumPrice", "").split(",")) {
			String[] f = e.split("_");
			JSONObject entry = find(s.getJSONArray("prices"), "jwId", f[0]);
			JSONObject old = find(o.getJSONArray("items"), "jw_id", f[0]);
			if (f.length != 3 || Integer.parseInt(f[1]) <= 0 || (entry == null && old == null)) {
				return ret("-2");
			}
			JSONObject it = item(entry, entry != null ? entry.getString("sName") : old.getString("name"), Integer.parseInt(f[1]), dec(f[2]));
			if (entry == null) {
				it.fluentPut("jw_id", f[0]).put("a_Id", old.get("a_Id"));
			}
			items.add(it);
		}
		if (paid.signum() <= 0) {
			return ret("-2");
		}
		o.put("items", items);
		o.put("price", norm(paid));
		o.put("remark", p.getOrDefault("remark", ""));
		o.put("orderState", 3);
		return ok();
	}

	/** time 1-4 (today, this week, this month, this year), else minDate..maxDate. */
	static LocalDate[] range(Map<String, String> p) {
		LocalDate now = LocalDate.now();
		switch (p.getOrDefault("time", "")) {
		case "1":
			return new LocalDate[] { now, now };
		case "2":
			return new LocalDate[] { now.with(DayOfWeek.MONDAY), now };
		case "3":
			return new LocalDate[] { now.withDayOfMonth(1), now };
		case "4":
			return new LocalDate[] { now.withDayOfYear(1), now };
		case "":
			LocalDate a = day(p.get("minDate")), z = day(p.get("maxDate"));
			return a == null || z == null ? null : new LocalDate[] { a, z };
		default:
			return null;
		}
	}

	static List<JSONObject> paidIn(JSONObject s, LocalDate[] r) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : orders(s)) {
			if (paid(o) && (r == null || within(o.getString("orderDate"), r[0], r[1]))) {
				l.add(o);
			}
		}
		return l;
	}

	static JSONObject account(JSONObject s, Map<String, String> p) {
		LocalDate[] r = range(p);
		if (r == null) {
			return ret("-2");
		}
		List<JSONObject> l = paidIn(s, r);
		BigDecimal amount = BigDecimal.ZERO, cash = BigDecimal.ZERO, alipay = BigDecimal.ZERO;
		for (JSONObject o : l) {
			BigDecimal v = dec(o.get("price"));
			amount = amount.add(v);
			if (o.getIntValue("payment") == 1) {
				alipay = alipay.add(v);
			} else {
				cash = cash.add(v);
			}
		}
		List<JSONObject> pg = page(l, p);
		return ret(pg.isEmpty() ? "1" : "0").fluentPut("num", l.size()).fluentPut("amount", norm(amount)).fluentPut("cash", norm(cash))
				.fluentPut("alipay", norm(alipay)).fluentPut("startIndex", start(p)).fluentPut("data", brief(pg));
	}

	/** Items of main category categoryId (0: all) in paid orders in the range, summed by name. */
	static JSONObject categoryItems(JSONObject s, Map<String, String> p) {
		int cat = num(p, "categoryId", 0);
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : paidIn(s, new LocalDate[] { day(p.get("minDate")), day(p.get("maxDate")) })) {
			for (Object x : o.getJSONArray("items")) {
				JSONObject it = (JSONObject) x;
				if (cat == 0 || cat == it.getIntValue("a_Id")) {
					JSONObject r = rows.computeIfAbsent(it.getString("name"), n -> new JSONObject(true).fluentPut("name", n).fluentPut("num", 0).fluentPut("price", BigDecimal.ZERO));
					r.put("num", r.getIntValue("num") + it.getIntValue("num"));
					r.put("price", norm(dec(r.get("price")).add(dec(it.get("price")))));
				}
			}
		}
		List<JSONObject> l = new ArrayList<JSONObject>(rows.values());
		return ok().fluentPut("total", l.size()).fluentPut("data", page(l, p));
	}

	// ---- prices and categories ----

	/** Updates entry jwId, else adds or updates the entry for sub-category sType. */
	JSONObject addPrice(JSONObject s, Map<String, String> p) {
		BigDecimal v = dec(p.get("price"));
		JSONArray prices = s.getJSONArray("prices");
		JSONObject[] ms = sub(p.get("sType"));
		JSONObject e = blank(p.get("jwId")) ? (ms == null ? null : find(prices, "s_Id", p.get("sType"))) : find(prices, "jwId", p.get("jwId"));
		if (v.signum() <= 0 || (e == null && (ms == null || !blank(p.get("jwId"))))) {
			return ret("-2");
		}
		if (e == null) {
			e = new JSONObject(true).fluentPut("jwId", String.valueOf(jwSeq++));
			prices.add(e);
		}
		if (ms != null) {
			fill(e, ms);
		}
		e.put("price", norm(v).toPlainString());
		return ok().fluentPut("jwId", e.get("jwId"));
	}

	JSONObject mainCategories() {
		JSONArray d = new JSONArray();
		for (Object m : b.categories()) {
			d.add(new JSONObject(true).fluentPut("categoryId", ((JSONObject) m).get("categoryId")).fluentPut("categoryName", ((JSONObject) m).get("categoryName")));
		}
		return ok().fluentPut("data", d);
	}

	// ---- bank card, balance, withdrawals, reward ----

	static JSONObject addCard(JSONObject s, Map<String, String> p) {
		if (blank(p.get("cardNo"), p.get("cardName"), p.get("bankName"), p.get("branchName"))) {
			return ret("-2");
		}
		s.put("card", new JSONObject(true).fluentPut("card_name", p.get("cardName")).fluentPut("card_no", p.get("cardNo")).fluentPut("bank_name", p.get("bankName")).fluentPut("branch_name", p.get("branchName")));
		return ok();
	}

	JSONObject accountAndCard(JSONObject s) {
		JSONObject c = s.getJSONObject("card");
		if (c == null) {
			return ret("1");
		}
		return ok().fluentPut("data", new JSONObject(true).fluentPut("card_name", c.get("card_name")).fluentPut("card_no", c.get("card_no")).fluentPut("bank_name", c.get("bank_name")).fluentPut("available_put_balance", balance(s)));
	}

	/** Refused without a card, for another card number, or above the balance. */
	JSONObject withdraw(JSONObject s, Map<String, String> p) {
		JSONObject c = s.getJSONObject("card");
		BigDecimal v = dec(p.get("amount"));
		if (c == null || (!blank(p.get("cardNo")) && !p.get("cardNo").equals(c.getString("card_no"))) || v.signum() <= 0 || v.compareTo(balance(s)) > 0) {
			return ret("-2");
		}
		s.getJSONArray("withdrawals").add(0, new JSONObject(true).fluentPut("amount", norm(v)).fluentPut("date", LocalDateTime.now().format(Backend.TIME)).fluentPut("card_no", c.get("card_no")).fluentPut("bank_name", c.get("bank_name")));
		return ok();
	}

	static JSONObject withdrawals(JSONObject s, Map<String, String> p) {
		LocalDate from = day(p.get("minDate")), to = day(p.get("maxDate"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		BigDecimal total = BigDecimal.ZERO;
		for (Object x : s.getJSONArray("withdrawals")) {
			JSONObject w = (JSONObject) x;
			if (within(w.getString("date"), from, to)) {
				l.add(w);
				total = total.add(dec(w.get("amount")));
			}
		}
		if (l.isEmpty()) {
			return ret("1");
		}
		l.sort(Comparator.comparing((JSONObject w) -> w.getString("date")).reversed());
		return ok().fluentPut("totalAmount", norm(total)).fluentPut("data", new JSONObject(true).fluentPut("totalRecords", l.size()).fluentPut("pageSize", PAGE).fluentPut("records", page(l, p)));
	}

	/** unit × orders signed or rated (6, 9), by order date. */
	JSONObject reward(JSONObject s) {
		LocalDate now = LocalDate.now();
		int[] n = new int[4];
		for (JSONObject o : orders(s)) {
			int st = o.getIntValue("orderState");
			if (st == 6 || st == 9) {
				String d = o.getString("orderDate");
				n[0] += within(d, now.minusDays(1), now.minusDays(1)) ? 1 : 0;
				n[1] += within(d, now.with(DayOfWeek.MONDAY), now) ? 1 : 0;
				n[2] += within(d, now.withDayOfMonth(1), now) ? 1 : 0;
				n[3]++;
			}
		}
		BigDecimal unit = dec(b.state.get("unit"));
		BigDecimal[] r = new BigDecimal[4];
		for (int i = 0; i < 4; i++) {
			r[i] = norm(unit.multiply(BigDecimal.valueOf(n[i])));
		}
		return ok().fluentPut("data", new JSONObject(true).fluentPut("rewardOfYesterday", r[0]).fluentPut("rewardOfWeek", r[1]).fluentPut("rewardOfMonth", r[2])
				.fluentPut("totalReward", r[3]).fluentPut("ordersNum", n[3]).fluentPut("unit", norm(unit)));
	}

	static JSONObject leave(JSONObject s, Map<String, String> p) {
		if (blank(p.get("leaveContent"))) {
			return ret("-2");
		}
		s.getJSONArray("feedback").add(new JSONObject(true).fluentPut("content", p.get("leaveContent")).fluentPut("versionNo", p.get("versionNo")).fluentPut("appType", p.get("appType"))
				.fluentPut("date", LocalDateTime.now().format(Backend.TIME)));
		return ok();
	}
}
