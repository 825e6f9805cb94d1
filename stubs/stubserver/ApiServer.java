// Stand-in for the app's API server (R.string.app_server = http://127.0.0.1:9088/HRZAPI: the .action endpoints, two pages and goods images), which is not available here.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Small working replacement of the shop API. State lives in memory, seeded from data.json (System
 * property "server.data", else stubs/stubserver/data.json): shops with location, delivery radius,
 * layout tree, ads and their own three-level category tree; goods (each of one shop); users with
 * balance and addresses; orders; feedback; the latest app version. The SMS code is printed to the
 * log. Replies of homeData, goodsByCate, goodsByGoods and userLogin are zipped:
 * {"result": base64 of zlib-deflated UTF-8 JSON}. Failures reply {"errorCode": n != 0, "errorMsg"}.
 * Start: java -cp ... stubserver.ApiServer [port] (or -Dserver.port=...), default port 9088.
 */
public class ApiServer {

	static final String CTX = "/HRZAPI";
	static final int PAGE = 10;
	static final List<String> ZIPPED = Arrays.asList("homeData", "goodsByCate", "goodsByGoods", "userLogin");
	static boolean started;
	static JSONObject config;
	static JSONArray shops, goods, users, orders, feedback;
	static final Map<String, String> codes = new HashMap<>();
	static final Random random = new Random();
	static int seq = 1000; // next ids; seeded ids stay below 1000

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 9088));
	}

	/** Starts the server once per JVM; returns at once if the port is already bound (running elsewhere). */
	public static synchronized void start(int port) {
		if (started)
			return;
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			log("port " + port + " already bound, taken as already running");
			return;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		load();
		server.createContext(CTX, ApiServer::serve);
		server.start();
		started = true;
		log("listening on http://127.0.0.1:" + port + CTX);
	}

	static void load() {
		String path = System.getProperty("server.data", "stubs/stubserver/data.json");
		try {
			JSONObject d = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
			config = d.getJSONObject("config");
			shops = d.getJSONArray("shops");
			goods = d.getJSONArray("goods");
			users = d.getJSONArray("users");
			orders = d.getJSONArray("orders");
			feedback = d.getJSONArray("feedback");
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + path, e);
		}
	}

	static synchronized void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CTX.length());
			Map<String, String> p = params(ex);
			log(ex.getRequestMethod() + " " + path + " " + p);
			if (path.endsWith(".jpg") || path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path.replaceAll("A\\.jpg$", "").hashCode()));
			} else if (path.equals("/pages/zcxy.htm") || path.equals("/pages/gy.html")) {
				send(ex, 200, "text/html;charset=UTF-8", page(path.contains("zcxy")).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".action")) {
				String a = path.substring(1, path.length() - 7);
				JSONObject r;
				try {
					r = action(a, p);
				} catch (RuntimeException e) {
					r = err(1, "bad request: " + e);
				}
				if (r == null) {
					send(ex, 404, "text/plain", "no such action".getBytes());
					return;
				}
				String json = JSON.toJSONString(r);
				log(" -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
				if (ZIPPED.contains(a))
					json = JSON.toJSONString(obj("result", Base64.getEncoder().encodeToString(deflate(json.getBytes(StandardCharsets.UTF_8)))));
				send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes());
		}
	}

	/** One endpoint; null for an unknown one. Missing or malformed parameters throw and end as errorCode 1. */
	static JSONObject action(String a, Map<String, String> p) {
		JSONObject u = user(p.get("phoneNo")), s, o;
		switch (a) {
		case "shopList": {
			double x = Double.parseDouble(p.get("location_x")), y = Double.parseDouble(p.get("location_y"));
			List<JSONObject> near = new ArrayList<>();
			for (Object e : shops)
				if (dist((JSONObject) e, x, y) <= ((JSONObject) e).getDoubleValue("radius"))
					near.add((JSONObject) e);
			near.sort(Comparator.comparingDouble(e -> dist(e, x, y)));
			JSONArray r = arr();
			for (JSONObject e : near)
				r.add(obj("id", e.get("id"), "shopName", e.get("shopName"), "distance", Math.round(dist(e, x, y)),
						"layout", obj("items", arr(layout(e.getJSONObject("layout")))), "ads", e.get("ads")));
			return ok("shops", r);
		}
		case "homeData":
			if ((s = shop(p.get("shopNo"))) == null)
				return err(1, "no such shop");
			List<JSONObject[]> all = new ArrayList<>();
			JSONArray tree = arr();
			for (Object c : s.getJSONArray("cates")) {
				leaves((JSONObject) c, null, all);
				tree.add(cate((JSONObject) c, null, true));
			}
			return ok("homeGoods", groups(all, null), "allCates", tree);
		case "goodsByCate": {
			JSONObject[] n = null;
			for (Object e : shops)
				n = n != null ? n : findCate(((JSONObject) e).getJSONArray("cates"), null, p.get("cateId"));
			if (n == null)
				return err(1, "no such category");
			List<JSONObject[]> l = new ArrayList<>();
			leaves(n[0], n[1], l);
			return ok("goodsByCate", groups(l, null));
		}
		case "goodsByGoods": {
			String w = p.get("goodsCode").trim();
			if (w.isEmpty())
				return err(1, "empty keyword");
			List<JSONObject[]> l = new ArrayList<>();
			for (Object e : shops)
				for (Object c : ((JSONObject) e).getJSONArray("cates"))
					leaves((JSONObject) c, null, l);
			return ok("goodsByCate", groups(l, w));
		}
		case "goodsByCode":
			o = goodsById(p.get("goodsCode"));
			if (o == null || !o.getString("shopId").equals(p.get("shopNo")))
				return err(1, "no such goods in this shop");
			return ok("goodsByCode", entry(o, null));
		case "userMakeYZM": {
			String ph = p.get("phoneNo");
			if (ph == null || !ph.matches("1\\d{10}"))
				return err(1, "bad phone number");
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(ph, code);
			log("SMS to " + ph + ": " + code + " (yzmFlag " + p.get("yzmFlag") + ")");
			return ok();
		}
		case "userLogin": {
			String ph = p.get("phoneNo");
			if (ph == null || !p.getOrDefault("phoneYZM", "").equals(codes.get(ph)))
				return err(2, "wrong code");
			codes.remove(ph);
			if (u == null) {
				users.add(u = obj("id", ++seq, "phoneNo", ph, "remain", 0, "addresses", arr()));
				log("new user " + ph);
			}
			return ok("userInfo", userJson(u, true));
		}
		case "checkUserMoney":
			return u == null ? err(1, "no such user") : ok("user", userJson(u, false));
		case "updateUser":
			if (u == null)
				return err(1, "no such user");
			for (String k : new String[] { "userName", "sex" })
				if (p.containsKey(k))
					u.put(k, p.get(k));
			return ok("user", userJson(u, false));
		case "fadeback": {
			String t = p.getOrDefault("fadeback", "").trim();
			if (u == null || t.isEmpty())
				return err(1, "no user or empty feedback");
			feedback.add(obj("phoneNo", p.get("phoneNo"), "fadeback", t, "time", now()));
			log("feedback from " + p.get("phoneNo") + ": " + t);
			return ok();
		}
		case "addressList":
			return u == null ? err(1, "no such user") : ok("addressList", addrs(u));
		case "addressDelete":
		case "addressSelect":
			if (u == null || (o = address(u, p.get("address_id"))) == null)
				return err(1, "no such address");
			JSONArray list = u.getJSONArray("addresses");
			if (a.equals("addressDelete")) {
				list.remove(o);
				if (o.getIntValue("selected") == 1 && !list.isEmpty())
					list.getJSONObject(0).put("selected", 1);
			} else {
				for (Object e : list)
					((JSONObject) e).put("selected", e == o ? 1 : 0);
			}
			return ok("addressList", addrs(u));
		case "addressAdd": {
			if (u == null)
				return err(1, "no such user");
			String id = p.getOrDefault("address_id", "");
			JSONArray l = u.getJSONArray("addresses");
			if (id.isEmpty())
				l.add(o = obj("id", ++seq, "selected", l.isEmpty() ? 1 : 0));
			else if ((o = address(u, id)) == null)
				return err(1, "no such address");
			o.putAll(obj("name", p.get("address_user"), "phoneNo", p.get("address_phone"), "address", p.get("address_address"),
					"addressDetail", p.getOrDefault("address_addressDetail", ""),
					"x", Double.parseDouble(p.get("location_x")), "y", Double.parseDouble(p.get("location_y"))));
			return ok("addresses", addrs(u));
		}
		case "checkSendAndRemain": {
			if (u == null || (s = shop(p.get("shopNo"))) == null)
				return err(1, "no such user or shop");
			double d = dist(s, Double.parseDouble(p.get("location_x")), Double.parseDouble(p.get("location_y")));
			if (d > s.getDoubleValue("radius"))
				return err(3, "out of delivery range (" + Math.round(d) + " m)");
			return ok("user", userJson(u, false), "distance", Math.round(d));
		}
		case "makeOrder":
			return makeOrder(p);
		case "myOrders": {
			String ph = p.get("userPhone");
			if (user(ph) == null)
				return err(1, "no such user");
			int from = (Integer.parseInt(p.get("pageNo")) - 1) * PAGE, i = 0;
			JSONArray r = arr();
			for (Object e : orders) { // newest first
				JSONObject c = (JSONObject) e;
				if (c.getString("owner").equals(ph) && i++ >= from && r.size() < PAGE) {
					c = (JSONObject) c.clone();
					c.remove("items");
					c.remove("owner");
					r.add(c);
				}
			}
			return ok("orders", r);
		}
		case "myOrdersItems":
			for (Object e : orders)
				if (((JSONObject) e).getString("id").equals(p.get("orderId"))) {
					JSONArray r = arr();
					for (Object i : ((JSONObject) e).getJSONArray("items")) {
						JSONObject it = (JSONObject) i;
						r.add(obj("id", it.get("id"), "count", it.get("count"), "backCount", it.get("backCount"),
								"goods", entry(goodsById(it.getString("goodsId")), it.get("priceSale"))));
					}
					return ok("items", r);
				}
			return err(1, "no such order");
		case "checkUpdate":
			return ok("apkConfig", config);
		default:
			return null;
		}
	}

	/**
	 * Stores an order of the items in orderJson (the app's loose JSON: {items:[{count:n,goods:{shopId,
	 * goodsId,priceSale,weight}}]}) at the server's prices, takes the stock, adds the delivery fee by
	 * the app's rules (3, free above 69, +0.5 per whole kg above 10 kg) and pays what the balance covers.
	 */
	static JSONObject makeOrder(Map<String, String> p) {
		JSONObject u = user(p.get("adminPhone")), s = shop(p.get("shopId"));
		if (u == null || s == null)
			return err(1, "no such user or shop");
		JSONArray items = arr();
		int cnt = 0, weight = 0;
		double price = 0;
		for (Object e : JSON.parseObject(p.get("orderJson")).getJSONArray("items")) {
			JSONObject it = (JSONObject) e, g = goodsById(it.getJSONObject("goods").getString("goodsId"));
			int n = it.getIntValue("count");
			if (g == null || !g.getString("shopId").equals(s.getString("id")))
				return err(4, "goods not sold by this shop");
			if (n <= 0 || n > g.getIntValue("stock"))
				return err(5, "not enough stock of " + g.getString("goodsName"));
			cnt += n;
			weight += n * g.getIntValue("weight");
			price += n * g.getDoubleValue("priceSale");
			items.add(obj("id", ++seq, "goodsId", g.get("id"), "count", n, "backCount", 0, "priceSale", g.get("priceSale")));
		}
		if (items.isEmpty())
			return err(6, "empty order");
		for (Object e : items) {
			JSONObject g = goodsById(((JSONObject) e).getString("goodsId"));
			g.put("stock", g.getIntValue("stock") - ((JSONObject) e).getIntValue("count"));
		}
		double fee = (price > 69 ? 0 : 3) + (weight > 10000 ? (weight - 10000) / 1000 * 0.5 : 0), total = price + fee;
		double paid = Math.min(Math.max(u.getDoubleValue("remain"), 0), total);
		u.put("remain", Math.round((u.getDoubleValue("remain") - paid) * 100) / 100.0);
		int id = ++seq;
		String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id;
		orders.add(0, obj("id", id, "orderNo", no, "owner", u.getString("phoneNo"), "shop", obj("id", s.get("id"), "shopName", s.get("shopName")),
				"orderState", 0, "logInfo", paid >= total ? 1 : 0, "orderTime", now(), "sendTime", p.get("sendTime"),
				"orderCount", cnt, "orderTotalWeight", weight, "orderTotalPrice", money(total), "orderSendPrice", money(fee),
				"orderRemainPay", money(paid), "orderAddress", p.get("userAddress"), "orderPhoneNo", p.get("userPhone"),
				"orderUserName", p.get("userName"), "orderRemark", p.getOrDefault("remark", ""), "items", items));
		log("order " + no + " of " + u.getString("phoneNo") + ": total " + money(total) + ", paid from balance " + money(paid));
		return ok("orderNo", no, "orderId", id, "remainPay", money(paid), "remain", u.get("remain"));
	}

	// ---- data helpers

	static JSONObject find(JSONArray list, String key, String value) {
		if (list != null && value != null)
			for (Object e : list)
				if (value.equals(((JSONObject) e).getString(key)))
					return (JSONObject) e;
		return null;
	}

	static JSONObject shop(String id) { return find(shops, "id", id); }
	static JSONObject user(String phone) { return find(users, "phoneNo", phone); }
	static JSONObject goodsById(String id) { return find(goods, "id", id); }
	static JSONObject address(JSONObject u, String id) { return find(u.getJSONArray("addresses"), "id", id); }

	/** The category with that id in a tree, with its parent: {node, parent}. */
	static JSONObject[] findCate(JSONArray nodes, JSONObject parent, String id) {
		for (Object e : nodes == null ? arr() : nodes) {
			JSONObject n = (JSONObject) e;
			JSONObject[] r = n.getString("id").equals(id) ? new JSONObject[] { n, parent } : findCate(n.getJSONArray("children"), n, id);
			if (r != null)
				return r;
		}
		return null;
	}

	/** Collects the lowest categories under a node (the node itself if it has none), each with its parent. */
	static void leaves(JSONObject n, JSONObject parent, List<JSONObject[]> out) {
		JSONArray ch = n.getJSONArray("children");
		if (ch == null || ch.isEmpty())
			out.add(new JSONObject[] { n, parent });
		else
			for (Object c : ch)
				leaves((JSONObject) c, n, out);
	}

	/** One {cate, goods} block per category that holds goods (matching the word, if one is given). */
	static JSONArray groups(List<JSONObject[]> leaves, String word) {
		JSONArray r = arr();
		for (JSONObject[] l : leaves) {
			JSONArray g = arr();
			for (Object e : goods) {
				JSONObject x = (JSONObject) e;
				if (x.getString("cateId").equals(l[0].getString("id"))
						&& (word == null || x.getString("id").equals(word) || x.getString("goodsName").contains(word)))
					g.add(entry(x, null));
			}
			if (!g.isEmpty())
				r.add(obj("cate", cate(l[0], l[1], false), "goods", g));
		}
		return r;
	}

	static JSONObject cate(JSONObject c, JSONObject parent, boolean tree) {
		JSONObject r = obj("id", c.get("id"), "cateName", c.get("cateName"), "imageUrl", c.get("imageUrl"),
				"parentId", parent == null ? 0 : parent.get("id"), "parentName", parent == null ? "" : parent.get("cateName"));
		if (tree) {
			JSONArray ch = arr();
			for (Object e : c.getJSONArray("children") == null ? arr() : c.getJSONArray("children"))
				ch.add(cate((JSONObject) e, c, true));
			r.put("children", ch);
		}
		return r;
	}

	/** A goods entry as Goods.instanceByJson reads it; priceSale overrides the current price (orders). */
	static JSONObject entry(JSONObject g, Object priceSale) {
		JSONArray urls = arr();
		for (Object url : g.getJSONArray("images"))
			urls.add(obj("url", url));
		JSONObject s = shop(g.getString("shopId"));
		return obj("goods", obj("id", g.get("id"), "goodsName", g.get("goodsName"), "weight", g.get("weight"), "imageUrl", urls),
				"shop", obj("id", s.get("id"), "shopName", s.get("shopName")), "stock", g.get("stock"), "priceOld", g.get("priceOld"),
				"priceSale", priceSale != null ? priceSale : g.get("priceSale"), "standard", g.get("standard"), "tag", g.get("tag"),
				"info", g.get("info"), "remainFlag", g.get("remainFlag"));
	}

	static final String[] LAYOUT_KEYS = { "layoutType", "viewType", "p_top", "p_right", "p_bottom", "p_left", "wide", "height",
			"imageUrl", "clickType", "clickAction" };

	/** A layout node with every key ShopLayoutItem requires (0 or "" when the data leaves it out). */
	static JSONObject layout(JSONObject n) {
		JSONObject r = obj("id", n.get("id"));
		for (String k : LAYOUT_KEYS)
			r.put(k, n.containsKey(k) ? n.get(k) : k.startsWith("click") || k.equals("imageUrl") ? "" : 0);
		JSONArray items = arr();
		for (Object c : n.getJSONArray("items") == null ? arr() : n.getJSONArray("items"))
			items.add(layout((JSONObject) c));
		r.put("items", items);
		return r;
	}

	static JSONObject userJson(JSONObject u, boolean withAddresses) {
		JSONObject r = obj("id", u.get("id"), "phoneNo", u.get("phoneNo"), "userName", u.get("userName"), "sex", u.get("sex"),
				"remain", u.get("remain"));
		if (withAddresses)
			r.put("addresses", addrs(u));
		return r;
	}

	static JSONArray addrs(JSONObject u) {
		JSONArray l = u.getJSONArray("addresses");
		for (Object e : l)
			((JSONObject) e).put("adminPhone", u.get("phoneNo"));
		return l;
	}

	/** Distance in metres from a shop to a point (x latitude, y longitude). */
	static double dist(JSONObject s, double x, double y) {
		double x0 = Math.toRadians(s.getDoubleValue("x")), x1 = Math.toRadians(x), dy = Math.toRadians(y - s.getDoubleValue("y"));
		double h = Math.pow(Math.sin((x1 - x0) / 2), 2) + Math.cos(x0) * Math.cos(x1) * Math.pow(Math.sin(dy / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- JSON, HTTP, zip and image helpers

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static JSONArray arr(Object... v) {
		return new JSONArray(new ArrayList<Object>(Arrays.asList(v)));
	}

	static JSONObject ok(Object... kv) {
		JSONObject o = obj("errorCode", 0);
		o.putAll(obj(kv));
		return o;
	}

	static JSONObject err(int code, String msg) {
		return obj("errorCode", code, "errorMsg", msg);
	}

	static String money(double v) { return String.format("%.2f", v); }
	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
	static void log(String s) { System.out.println("[ApiServer " + now() + "] " + s); }

	/** Form fields of the body and the query string, decoded as UTF-8; a bare name gives "". */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		String q = ex.getRequestURI().getRawQuery();
		String all = (q == null ? "" : q) + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String f : all.split("&")) {
			int i = f.indexOf('=');
			if (!f.isEmpty())
				m.put(URLDecoder.decode(i < 0 ? f : f.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(f.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(bos)) {
			z.write(data);
		}
		return bos.toByteArray();
	}

	/** A 64x64 solid-colour PNG, its light colour taken from the seed (the image path). */
	static byte[] png(int seed) throws IOException {
		int w = 64, rgb = 0x808080 | (seed & 0x7f7f7f);
		byte[] raw = new byte[w * (1 + w * 3)];
		for (int i = 0; i < raw.length; i++)
			raw[i] = i % (1 + w * 3) == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((i % (1 + w * 3) - 1) % 3)));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bos);
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", deflate(raw));
		chunk(out, "IEND", new byte[0]);
		return bos.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	static String page(boolean agreement) {
		String title = agreement ? "注册协议" : "关于我们", body = agreement
				? "<p>欢迎注册优选商城。注册即表示您同意：使用本人手机号注册，妥善保管验证码；订单以店铺确认为准，余额可用于抵扣订单金额；我们仅为配送与售后使用您的地址和电话。</p>"
				: "<p>优选商城为您附近的生鲜便利店提供线上下单与送货上门服务。当前版本：" + config.getString("key2") + "。</p><p>客服电话：0100-5550123</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
				+ "</body></html>";
	}
}
