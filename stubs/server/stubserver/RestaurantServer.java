/*
 * Stand-in for the restaurant's server, written from the app's calls (MainClient, SyncManager,
 * Update). It keeps desks, bills, order lines, reservations, sold-out counts and served notices
 * in memory, seeded from seed.json, and answers one line of JSON per TCP connection. Over HTTP it
 * serves config.xml and an APK for the update check. It prints bills to its own output, since it
 * has no printer.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestaurantServer {
	private final JSONObject seed;
	private final File filesDir;
	private final File apk;
	private final Map<String, Desk> desks = new LinkedHashMap<String, Desk>();
	private final Map<String, Integer> sellout = new LinkedHashMap<String, Integer>();
	private final List<JSONObject> notices = new ArrayList<JSONObject>();
	private int billSeq = 1000;
	private int lineSeq = 0;
	private ServerSocket socket;
	private HttpServer http;
	/** Where printed bills go. */
	public PrintStream printer = System.out;

	private static class Desk {
		String id, name, state = "1";
		Bill bill;
		JSONObject reservation;
	}

	private static class Bill {
		String consume, waiter, remark, begin, resName = "", tel = "", ordered = "", state = "6";
		int guests;
		float paid;
		List<JSONObject> lines = new ArrayList<JSONObject>();
		Set<Integer> uids = new HashSet<Integer>();
	}

	public RestaurantServer(File seedFile, File filesDir, File apk) throws IOException, JSONException {
		this.seed = new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
		this.filesDir = filesDir;
		this.apk = apk;
		JSONArray rows = seed.getJSONObject("tables").getJSONArray("desk");
		for (int i = 0; i < rows.length(); i++) {
			Desk desk = new Desk();
			desk.id = rows.getJSONArray(i).getString(0);
			desk.name = rows.getJSONArray(i).getString(1);
			desk.reservation = seed.getJSONObject("reservations").optJSONObject(desk.id);
			if (desk.reservation != null)
				desk.state = "4";
			desks.put(desk.id, desk);
		}
		JSONObject counts = seed.getJSONObject("sellout");
		for (java.util.Iterator<String> dishes = counts.keys(); dishes.hasNext();) {
			String dish = dishes.next();
			sellout.put(dish, counts.getInt(dish));
		}
	}

	/** Listens on loopback; port 0 takes a free port. The HTTP port is the next one, or free. */
	public void start(int port) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		socket = new ServerSocket(port, 50, loopback);
		http = HttpServer.create(new InetSocketAddress(loopback, port == 0 ? 0 : port + 1), 0);
		http.createContext("/", this::serveHttp);
		http.start();
		Thread accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(() -> serve(client)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public void stop() throws IOException {
		socket.close();
		http.stop(0);
	}

	private void serve(Socket client) {
		try (Socket s = client) {
			String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
			JSONObject reply;
			try {
				reply = handle(new JSONObject(line));
				reply.put("ok", true);
			} catch (Refused | JSONException | RuntimeException e) {
				reply = new JSONObject().put("ok", false).put("msg", e.getMessage() == null ? "请求有误" : e.getMessage());
			}
			OutputStream out = s.getOutputStream();
			out.write((reply.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	private static class Refused extends Exception {
		Refused(String msg) {
			super(msg);
		}
	}

	private Desk desk(JSONObject req, String key) throws Refused {
		Desk desk = desks.get(req.optString(key));
		if (desk == null)
			throw new Refused("桌台不存在");
		return desk;
	}

	private static Bill bill(Desk desk) throws Refused {
		if (desk.bill == null)
			throw new Refused("桌台[" + desk.name + "]未开台");
		return desk.bill;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static float amount(JSONObject line) {
		if (line.optInt("fs") == 7)
			return 0;
		return (float) (line.optDouble("qty", 0) * (line.optDouble("price", 0) + line.optDouble("zf", 0)) + line.optDouble("add", 0));
	}

	private static float total(Bill bill) {
		float total = 0;
		for (JSONObject line : bill.lines)
			total += amount(line);
		return total;
	}

	private Bill open(Desk desk, int guests, String waiter, String remark) {
		Bill bill = new Bill();
		bill.consume = String.valueOf(++billSeq);
		bill.guests = guests;
		bill.waiter = waiter;
		bill.remark = remark;
		bill.begin = now();
		desk.bill = bill;
		desk.state = "6";
		return bill;
	}

	/** The lines whose client uid is new; refused when a dish has not enough left. */
	private List<JSONObject> fresh(Bill bill, JSONArray lines) throws Refused, JSONException {
		List<JSONObject> fresh = new ArrayList<JSONObject>();
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			int uid = line.optInt("uid");
			if (uid != 0 && bill.uids.contains(uid))
				continue;
			Integer left = sellout.get(line.optString("dish"));
			if (left != null && left < line.optDouble("qty"))
				throw new Refused("[" + line.optString("name") + "]已沽清,剩余" + left);
			fresh.add(line);
		}
		return fresh;
	}

	/** Books the lines as ordered and counts them off the sold-out list. */
	private int book(Bill bill, List<JSONObject> fresh) throws JSONException {
		for (JSONObject line : fresh) {
			String dish = line.optString("dish");
			if (sellout.containsKey(dish))
				sellout.put(dish, sellout.get(dish) - (int) line.optDouble("qty"));
			bill.uids.add(line.optInt("uid"));
			line.put("id", String.valueOf(++lineSeq)).put("state", 1).put("time", now()).put("waiter", bill.waiter);
			bill.lines.add(line);
		}
		return fresh.size();
	}

	private JSONObject lineOf(Bill bill, String id) throws Refused {
		for (JSONObject line : bill.lines)
			if (line.optString("id").equals(id))
				return line;
		throw new Refused("菜品不存在");
	}

	private JSONObject billJson(Desk desk, Bill bill) throws JSONException {
		JSONObject json = new JSONObject().put("id", desk.id).put("state", desk.state);
		if (bill != null)
			json.put("consume", bill.consume).put("guests", bill.guests).put("waiter", bill.waiter)
					.put("resName", bill.resName).put("tel", bill.tel).put("ordered", bill.ordered)
					.put("begin", bill.begin).put("lines", new JSONArray(bill.lines))
					.put("payFor", Math.max(0, total(bill) - bill.paid));
		return json;
	}

	private JSONObject dishRow(String id) throws JSONException {
		JSONArray dishes = seed.getJSONObject("tables").getJSONArray("dish");
		for (int i = 0; i < dishes.length(); i++)
			if (dishes.getJSONArray(i).getString(0).equals(id))
				return new JSONObject().put("dish", id).put("name", dishes.getJSONArray(i).getString(1))
						.put("price", dishes.getJSONArray(i).getDouble(4)).put("unit", dishes.getJSONArray(i).getString(5));
		return null;
	}

	private synchronized JSONObject handle(JSONObject req) throws Refused, JSONException, IOException {
		JSONObject reply = new JSONObject();
		switch (req.optString("cmd")) {
		case "check":
			return reply;
		case "login": {
			String password = seed.getJSONObject("passwords").optString(req.optString("user"), null);
			if (password == null || !password.equals(req.optString("password")))
				throw new Refused("用户名或密码错误");
			return reply;
		}
		case "desks": {
			JSONArray list = new JSONArray();
			for (Desk desk : desks.values()) {
				JSONObject d = new JSONObject().put("id", desk.id).put("state", desk.state);
				if (desk.bill != null)
					d.put("consume", desk.bill.consume).put("guests", desk.bill.guests).put("resName", desk.bill.resName);
				else if (desk.reservation != null)
					d.put("resName", desk.reservation.optString("name"));
				list.put(d);
			}
			return reply.put("desks", list);
		}
		case "open": {
			Desk desk = desk(req, "desk");
			if (!desk.state.equals("1"))
				throw new Refused("桌台[" + desk.name + "]不是空台");
			open(desk, req.optInt("guests", 1), req.optString("waiter"), req.optString("remark"));
			return reply;
		}
		case "detail": {
			Desk desk = desk(req, "desk");
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> e : sellout.entrySet()) {
				JSONObject dish = dishRow(e.getKey());
				list.put(new JSONObject().put("dish", e.getKey()).put("name", dish == null ? "" : dish.optString("name"))
						.put("desc", e.getValue() == 0 ? "已沽清" : "限量").put("qty", e.getValue()));
			}
			return reply.put("bill", billJson(desk, desk.bill)).put("sellout", list);
		}
		case "order": {
			Bill bill = bill(desk(req, "desk"));
			return reply.put("msg", "下单成功,共" + book(bill, fresh(bill, req.optJSONArray("lines"))) + "道菜");
		}
		case "pay": {
			Desk desk = desk(req, "desk");
			Bill bill = bill(desk);
			List<JSONObject> fresh = fresh(bill, req.optJSONArray("lines"));
			float due = total(bill) - bill.paid;
			for (JSONObject line : fresh)
				due += amount(line);
			float paid = (float) req.optDouble("paid");
			if (paid + 0.005f < due)
				throw new Refused(String.format("付款金额不足,应付%.2f元", due));
			book(bill, fresh);
			bill.paid += paid;
			desk.state = "7";
			return reply.put("msg", String.format("结账成功,找零%.2f元", paid - due));
		}
		case "print": {
			Desk desk = desk(req, "desk");
			Bill bill = bill(desk);
			StringBuilder text = new StringBuilder("桌号:" + desk.name + " 人数:" + bill.guests + " 单号:" + bill.consume + "\n");
			for (JSONObject line : bill.lines)
				text.append(String.format("%s %.2f%s %.2f%n", line.optString("name"), line.optDouble("qty"),
						line.optString("unit"), amount(line)));
			text.append(String.format("合计:%.2f 已付:%.2f%n", total(bill), bill.paid));
			printer.print(text);
			printer.flush();
			return reply;
		}
		case "clear": {
			Desk desk = desk(req, "desk");
			desk.bill = null;
			desk.state = desk.reservation != null ? "4" : "1";
			return reply;
		}
		case "change": {
			Desk desk = desk(req, "desk"), target = desk(req, "target");
			Bill bill = bill(desk);
			if (!target.state.equals("1"))
				throw new Refused("桌台[" + target.name + "]不是空台");
			target.bill = bill;
			target.state = desk.state;
			desk.bill = null;
			desk.state = "1";
			return reply;
		}
		case "union": {
			Desk desk = desk(req, "desk"), target = desk(req, "target");
			Bill bill = bill(desk), into = bill(target);
			into.lines.addAll(bill.lines);
			into.uids.addAll(bill.uids);
			into.guests += bill.guests;
			into.paid += bill.paid;
			desk.bill = null;
			desk.state = "1";
			return reply;
		}
		case "gift": {
			Bill bill = bill(desk(req, "desk"));
			JSONObject line = lineOf(bill, req.optString("line"));
			float qty = Float.parseFloat(req.optString("qty"));
			if (line.optBoolean("exp"))
				throw new Refused("套餐内的菜品不能赠送");
			if (line.optInt("fs") == 7 || qty <= 0 || qty > line.optDouble("qty"))
				throw new Refused("赠送数量不对");
			if (qty < line.optDouble("qty")) {
				line.put("qty", line.optDouble("qty") - qty);
				line = new JSONObject(line.toString()).put("id", String.valueOf(++lineSeq)).put("qty", qty).put("uid", 0);
				bill.lines.add(line);
			}
			line.put("fs", 7).put("reason", req.optString("reason"));
			return reply;
		}
		case "hasten": {
			Desk desk = desk(req, "desk");
			JSONObject line = lineOf(bill(desk), req.optString("line"));
			if (req.optString("action").equals("划菜")) {
				line.put("state", 3);
				notices.add(new JSONObject().put("desk", desk.name).put("name", line.optString("name"))
						.put("qty", line.optString("qty")).put("unit", line.optString("unit")));
			} else {
				line.put("fs", 4);
			}
			return reply;
		}
		case "served": {
			reply.put("served", new JSONArray(notices));
			notices.clear();
			return reply;
		}
		case "reservation": {
			Desk desk = desk(req, "desk");
			if (desk.reservation == null)
				throw new Refused("桌台[" + desk.name + "]没有预订");
			Bill view = reserved(desk);
			return reply.put("bill", billJson(desk, view).put("id", desk.id).put("state", "4"));
		}
		case "seat": {
			Desk desk = desk(req, "desk");
			if (desk.reservation == null || !desk.id.equals(req.optString("reservation")))
				throw new Refused("桌台[" + desk.name + "]没有预订");
			Bill reserved = reserved(desk);
			Bill bill = open(desk, Integer.parseInt(req.optString("guests")), req.optString("waiter"), req.optString("remark"));
			bill.resName = reserved.resName;
			bill.tel = reserved.tel;
			bill.ordered = reserved.ordered;
			for (JSONObject line : reserved.lines)
				line.put("id", String.valueOf(++lineSeq)).put("waiter", bill.waiter);
			bill.lines.addAll(reserved.lines);
			desk.reservation = null;
			return reply.put("consume", bill.consume);
		}
		case "download": {
			JSONObject files = new JSONObject();
			for (String folder : new String[] { "images", "skins" }) {
				File[] list = new File(filesDir, folder).listFiles();
				for (int i = 0; list != null && i < list.length; i++)
					if (list[i].isFile())
						files.put(folder + "/" + list[i].getName(), Base64.getEncoder().encodeToString(Files.readAllBytes(list[i].toPath())));
			}
			return reply.put("tables", seed.getJSONObject("tables")).put("files", files);
		}
		default:
			throw new Refused("未知命令");
		}
	}

	/** The reservation as a bill, its dishes booked as ordered lines. */
	private Bill reserved(Desk desk) throws JSONException {
		JSONObject r = desk.reservation;
		Bill bill = new Bill();
		bill.resName = r.optString("name");
		bill.tel = r.optString("tel");
		bill.guests = r.optInt("guests");
		bill.ordered = r.optString("ordered");
		bill.begin = r.optString("time");
		bill.waiter = r.optString("waiter");
		JSONArray dishes = r.getJSONArray("dishes");
		for (int i = 0; i < dishes.length(); i++) {
			JSONObject line = dishRow(dishes.getJSONArray(i).getString(0));
			line.put("qty", dishes.getJSONArray(i).getDouble(1)).put("state", 1).put("fs", 0).put("time", bill.begin);
			bill.lines.add(line);
		}
		return bill;
	}

	private void serveHttp(HttpExchange exchange) throws IOException {
		byte[] body;
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/config.xml")) {
			JSONObject update = seed.optJSONObject("update");
			body = ("<update><app-version>" + update.optString("version") + "</app-version>"
					+ "<notice-upgrade>true</notice-upgrade><force-upgrade>false</force-upgrade>"
					+ "<new-apk-url>http://127.0.0.1:" + getHttpPort() + "/app.apk</new-apk-url>"
					+ "<upgrade-desc>" + update.optString("desc") + "</upgrade-desc></update>").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/app.apk") && apk.isFile()) {
			body = Files.readAllBytes(apk.toPath());
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Usage: RestaurantServer [port [seed.json [files folder [apk]]]] */
	public static void main(String[] args) throws Exception {
		RestaurantServer server = new RestaurantServer(new File(args.length > 1 ? args[1] : "stubs/server/seed.json"),
				new File(args.length > 2 ? args[2] : "src/main/assets"),
				new File(args.length > 3 ? args[3] : "target/resources.ap_"));
		server.start(args.length > 0 ? Integer.parseInt(args[0]) : 7990);
		System.out.println("restaurant server on 127.0.0.1:" + server.getPort() + ", update on http port " + server.getHttpPort());
		Thread.currentThread().join();
	}
}
