/*
 * init must run first, since call uses the address, port and identity it sets. Every public method
 * funnels into call, which builds the request from name-value pairs, runs exchange on the worker
 * pool and waits for the result, so the caller returns only when the round trip ends. toDetail
 * turns a bill reply into DeskDetailInfo with its DeskDishInfo lines, unsentLines does the reverse
 * for lines still to be booked, and getDesksState and getDeskDetail also write what they read into
 * the shared DataStore.
 */
package com.dalnolor.dishes.proto.main;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.SelloutInfo;
import com.dalnolor.dishes.vo.YiChuCai;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the restaurant server. Each call opens one TCP connection to the address and port
 * given to init, sends one line of JSON with the command, the device code and the client type,
 * and reads one line of JSON back: {"ok":true,...} or {"ok":false,"msg":text}. A refusal is
 * thrown as ServerMsgException with the server's text.
 */
public class MainClient {
	/**
	 * Created on the first getInstance call and shared by every caller after that.
	 */
	private static MainClient instance = null;
	/** The calls run here, so that callers on the UI thread do no network I/O themselves. */
	private final ExecutorService worker = Executors.newCachedThreadPool();
	private String deviceId = "";
	private String clientType = "";
	private String address = "";
	/**
	 * Only a default: init always overwrites it, with its port argument or with the port written
	 * in the address.
	 */
	private int port = 7990;

	/**
	 * Synchronized so that two threads asking at the same time cannot each create an instance.
	 */
	public static synchronized MainClient getInstance() {
		if (instance == null)
			instance = new MainClient();
		return instance;
	}

	/**
	 * Sets the server and this client's identity. An address of the form host:port, a number after
	 * the colon, names its own port. The callers pass null as the last argument.
	 */
	public void init(String deviceId, String clientType, String address, int port, Object reserved) {
		this.deviceId = deviceId;
		this.clientType = clientType;
		this.address = address;
		this.port = port;
		// With "server:8000" the address becomes "server" and the port 8000. "fe80::1" has two
		// colons, so it is kept whole with the given port; ":80" (colon at 0) and "server:" (no
		// digits) are also kept unchanged.
		int colon = address.lastIndexOf(':');
		if (colon > 0 && address.indexOf(':') == colon
				&& address.substring(colon + 1).matches("\\d{1,5}")) {
			this.address = address.substring(0, colon);
			this.port = Integer.parseInt(address.substring(colon + 1));
		}
	}

	/**
	 * Sends one command with its arguments, given as name, value, name, value…, and returns the
	 * server's answer.
	 */
	public JSONObject call(String cmd, Object... args) throws ServerMsgException {
		final JSONObject request = new JSONObject();
		try {
			request.put("cmd", cmd);
			for (int i = 0; i < args.length; i += 2)
				request.put((String) args[i], args[i + 1] == null ? JSONObject.NULL : args[i + 1]);
		} catch (JSONException e) {
			throw new ServerMsgException(e.getMessage());
		}
		try {
			// Put after the caller's pairs, so they replace any argument that uses the same name.
			request.put("device", deviceId);
			request.put("client", clientType);
			// get blocks the calling thread until exchange returns or throws.
			return worker.submit(new Callable<JSONObject>() {
				@Override
				public JSONObject call() throws Exception {
					return exchange(request);
				}
			}).get();
		} catch (ExecutionException e) {
			// A ServerMsgException from exchange (a refusal or no answer) passes through with its
			// own text.
			Throwable cause = e.getCause();
			if (cause instanceof ServerMsgException)
				throw (ServerMsgException) cause;
			// Any other failure, such as a refused connection, a socket timeout or a reply line
			// that is not JSON, gets the fixed connection-failure prefix before its own message.
			throw new ServerMsgException("连接服务器失败:" + cause.getMessage());
		} catch (InterruptedException | JSONException e) {
			throw new ServerMsgException("连接服务器失败:" + e.getMessage());
		}
	}

	private JSONObject exchange(JSONObject request) throws Exception {
		// The time limit is in seconds: 10 gives 10000 ms, used both for connecting and for
		// waiting on the reply line. A socket timeout of 0 means no limit.
		int timeout = DataStore.getInstance().getTimelimit() * 1000;
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), timeout);
			socket.setSoTimeout(timeout);
			OutputStream out = socket.getOutputStream();
			// The newline ends the request, since each side reads exactly one line.
			out.write((request.toString() + "\n").getBytes("UTF-8"));
			out.flush();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			// readLine gives null when the server closes without sending a line.
			if (line == null)
				throw new ServerMsgException("服务器没有应答");
			JSONObject reply = new JSONObject(line);
			// optBoolean treats a missing "ok" as false, so a reply without it counts as a
			// refusal.
			if (!reply.optBoolean("ok"))
				throw new ServerMsgException(reply.optString("msg", "服务器拒绝"));
			return reply;
		} finally {
			socket.close();
		}
	}

	/**
	 * Never returns false: a refusal throws, so true means the server accepted the login.
	 */
	public boolean login(String userId, String password) throws ServerMsgException {
		call("login", "user", userId, "password", password);
		return true;
	}

	/** Writes every desk's state, bill and guests into the desks of DesksDataStore. */
	public void getDesksState() throws ServerMsgException {
		// A reply without "desks" leaves optJSONArray null, and the loop below then does nothing
		// after the clear.
		JSONArray desks = call("desks").optJSONArray("desks");
		// Cleared first, so a desk missing from the reply keeps only what clearDeskStats leaves on
		// it.
		DataStore.getInstance().getDesksDataStore().clearDeskStats();
		for (int i = 0; desks != null && i < desks.length(); i++) {
			JSONObject state = desks.optJSONObject(i);
			// Desks the reply names but the local store lacks are skipped, not created.
			DeskInfo desk = DataStore.getInstance().getDesksDataStore().getDeskInfo(state.optString("id"));
			if (desk == null)
				continue;
			// A desk whose entry has no state is given state "1".
			desk.getDeskDetailInfo().setmDeskState(state.optString("state", "1"));
			desk.getDeskDetailInfo().setmConsumeId(state.optString("consume"));
			desk.getDeskDetailInfo().setmClientNum(state.optInt("guests"));
			desk.getDeskDetailInfo().setmResName(state.optString("resName"));
		}
	}

	/** 开台: opens a bill on a free desk. */
	public void selectDesk(String deskId, int guests, String waiterId, String remark) throws ServerMsgException {
		call("open", "desk", deskId, "guests", guests, "waiter", waiterId, "remark", remark);
	}

	/**
	 * The desk's bill with its lines and the amount to pay; it also refreshes the sold-out list.
	 */
	public DeskDetailInfo getDeskDetail(String deskId, String consumeId) throws ServerMsgException {
		JSONObject reply = call("detail", "desk", deskId, "consume", consumeId);
		JSONArray sellout = reply.optJSONArray("sellout");
		List<SelloutInfo> selloutInfos = new ArrayList<SelloutInfo>();
		for (int i = 0; sellout != null && i < sellout.length(); i++) {
			JSONObject s = sellout.optJSONObject(i);
			selloutInfos.add(new SelloutInfo(s.optString("dish"), s.optString("name"), s.optString("desc"), s.optInt("qty")));
		}
		// Replaced on every bill fetch, even with an empty list.
		DataStore.getInstance().getDishesDataStore().setAllSelloutInfos(selloutInfos);
		DeskDetailInfo detail = toDetail(reply.optJSONObject("bill"));
		// The desk id passed in wins over any id in the bill.
		detail.setId(deskId);
		return detail;
	}

	/**
	 * Missing numbers default to 0, missing strings to "", a missing state to "1", and the line
	 * count is the number of lines parsed.
	 */
	private static DeskDetailInfo toDetail(JSONObject bill) {
		ArrayList<DeskDishInfo> lines = new ArrayList<DeskDishInfo>();
		JSONArray rows = bill.optJSONArray("lines");
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject l = rows.optJSONObject(i);
			DeskDishInfo line = new DeskDishInfo(l.optString("name"), l.optString("id"), l.optString("dish"),
					l.optInt("state"), (float) l.optDouble("qty", 0), l.optString("time"), (float) l.optDouble("price", 0),
					(float) l.optDouble("zf", 0), l.optString("waiter"), l.optString("waiterName"), l.optString("unit"),
					l.optString("operator"), l.optBoolean("varPrice"));
			line.setmUid(l.optInt("uid"));
			line.setmAddAmt((float) l.optDouble("add", 0));
			line.setmFlavorIds(l.optString("kouw"));
			line.setmFlavorNames(l.optString("kouwName"));
			line.setOtherRequire(l.optString("require"));
			line.setmServingMode(l.optInt("fs"));
			line.setmIsPackage(l.optBoolean("set"));
			line.setmIsPackageDish(l.optBoolean("exp"));
			line.setmReasonID(l.optString("reason"));
			lines.add(line);
		}
		DeskDetailInfo detail = new DeskDetailInfo(bill.optString("id"), bill.optString("consume"),
				bill.optInt("guests"), bill.optString("state", "1"), bill.optString("waiter"), bill.optString("resName"),
				bill.optString("begin"), lines.size(), lines);
		detail.setmOrderTime(bill.optString("ordered"));
		detail.setmTel(bill.optString("tel"));
		detail.setPayFor((float) bill.optDouble("payFor", 0));
		return detail;
	}

	/** The unsent lines (state 101) of the detail, as the server takes them. */
	private static JSONArray unsentLines(DeskDetailInfo detail) throws ServerMsgException {
		JSONArray lines = new JSONArray();
		try {
			for (DeskDishInfo d : detail.getmDeskDishInfos()) {
				// Lines in any other state are already booked and are not sent again.
				if (d.getmState() != DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED)
					continue;
				JSONObject l = new JSONObject();
				l.put("uid", d.getmUid());
				l.put("dish", d.getmDishInfoId());
				l.put("name", d.getmDishInfoName());
				l.put("qty", d.getmCount());
				l.put("unit", d.getmUnit());
				l.put("price", d.getmPrice());
				l.put("zf", d.getZfPrice());
				l.put("add", d.getmAddAmt());
				l.put("kouw", d.getmFlavorIds());
				l.put("kouwName", d.getmFlavorNames());
				l.put("require", d.getOtherRequire());
				l.put("fs", d.getmServingMode());
				l.put("set", d.ismIsPackage());
				l.put("exp", d.ismIsPackageDish());
				l.put("varPrice", d.ismIsVariablePrice());
				lines.put(l);
			}
		} catch (JSONException e) {
			throw new ServerMsgException(e.getMessage());
		}
		return lines;
	}

	/**
	 * For newPayOrder the arguments come out as desk, consume, guests, waiter, lines, then paid
	 * and due; names in more come last, so they would replace a common one.
	 */
	private JSONObject order(String cmd, DeskDetailInfo detail, Object... more) throws ServerMsgException {
		List<Object> args = new ArrayList<Object>(Arrays.asList("desk", detail.getId(), "consume", detail.getmConsumeId(),
				"guests", detail.getmClientNum(), "waiter", detail.getmWaiterID(), "lines", unsentLines(detail)));
		args.addAll(Arrays.asList(more));
		return call(cmd, args.toArray());
	}

	/** 下单: sends the unsent lines; each client uid is booked once. */
	public String newOrder(DeskDetailInfo detail) throws ServerMsgException {
		// The server's text, or "" when the reply has no "msg".
		return order("order", detail).optString("msg");
	}

	/** 结账: books the unsent lines and settles the bill with the amount paid. */
	public String newPayOrder(DeskDetailInfo detail, float paid, float due) throws ServerMsgException {
		return order("pay", detail, "paid", paid, "due", due).optString("msg");
	}

	public void xPrintBill(DeskDetailInfo detail) throws ServerMsgException {
		call("print", "desk", detail.getId(), "consume", detail.getmConsumeId());
	}

	/** 清台 */
	public void xClearDesk(DeskDetailInfo detail) throws ServerMsgException {
		call("clear", "desk", detail.getId(), "consume", detail.getmConsumeId());
	}

	/** 换台: the bill moves to the target desk. */
	public void xChangeDesk(DeskInfo nowDesk, DeskInfo targetDesk) throws ServerMsgException {
		call("change", "desk", nowDesk.getId(), "target", targetDesk.getId());
	}

	/** 并台: the bill of this desk joins the target desk's bill. */
	public void xUnionDesk(DeskInfo nowDesk, DeskInfo targetDesk) throws ServerMsgException {
		call("union", "desk", nowDesk.getId(), "target", targetDesk.getId());
	}

	/** 赠菜: gives qty of a line free, for a reason. */
	public void xRebateDish(DeskDetailInfo detail, String lineId, String reasonId, String qty) throws ServerMsgException {
		// qty goes as a JSON string, as the caller gives it.
		call("gift", "desk", detail.getId(), "line", lineId, "reason", reasonId, "qty", qty);
	}

	/** 催菜 or, with action "划菜", marks the line served. The callers pass null as remark. */
	public void XHastenDish(DeskDishInfo line, String deskId, String remark, String action) throws ServerMsgException {
		// A null remark is sent as JSON null.
		call("hasten", "desk", deskId, "line", line.getmId(), "remark", remark, "action", action);
	}

	/** The notices of dishes served that were not handed out before. */
	public ArrayList<YiChuCai> getYiChuCai(String deskId, String consumeId) throws ServerMsgException {
		// Every field is read as a string, so a numeric qty arrives as its text.
		JSONArray served = call("served", "desk", deskId, "consume", consumeId).optJSONArray("served");
		ArrayList<YiChuCai> list = new ArrayList<YiChuCai>();
		for (int i = 0; served != null && i < served.length(); i++) {
			JSONObject s = served.optJSONObject(i);
			YiChuCai yichucai = new YiChuCai();
			yichucai.setTaihao(s.optString("desk"));
			yichucai.setCaipin(s.optString("name"));
			yichucai.setQty(s.optString("qty"));
			yichucai.setDanwei(s.optString("unit"));
			list.add(yichucai);
		}
		return list;
	}

	/** 预订: the desk's reservation, its id in the detail's id. */
	public DeskDetailInfo xYudinfo(DeskInfo desk) throws ServerMsgException {
		// Unlike getDeskDetail, this leaves the sold-out list alone and keeps the bill's own id.
		return toDetail(call("reservation", "desk", desk.getId()).optJSONObject("bill"));
	}

	/** The reservation of the desk, to import into the current desk. */
	public DeskDetailInfo xYudinfo2(DeskInfo desk) throws ServerMsgException {
		// The same request and result as xYudinfo.
		return xYudinfo(desk);
	}

	/** Seats a reservation: opens the bill with its dishes booked; returns the bill's id. */
	public String xYudOpen(DeskInfo desk, String guests, String waiterId, String reservationId, String remark)
			throws ServerMsgException {
		// guests goes as a JSON string here but as a number in selectDesk. Returns "" when the
		// reply has no "consume".
		return call("seat", "desk", desk.getId(), "guests", guests, "waiter", waiterId, "reservation",
				reservationId, "remark", remark).optString("consume");
	}

	public String xYudOpen2(DeskInfo desk, String guests, String waiterId, String reservationId, String remark)
			throws ServerMsgException {
		// The same request and result as xYudOpen.
		return xYudOpen(desk, guests, waiterId, reservationId, remark);
	}

	/** Checks that the server answers this device. */
	public void xCheck(String user, String password) throws ServerMsgException {
		// Returns nothing: getting here without an exception is the whole answer.
		call("check", "user", user, "password", password);
	}
}
