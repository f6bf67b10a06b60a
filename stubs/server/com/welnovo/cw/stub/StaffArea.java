/*
 * Part of the stand-in server (see StubServer): an agency's staff, SMS invitations and QR codes.
 * Staff are the users whose unitId is the agency of the session's user; invitation links lead to
 * the agency and the inviting user, and the QR code image of a link (made with ZXing) is served
 * under /files/.
 */
package com.welnovo.cw.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class StaffArea implements Area {

	private static final String EMPLOYEE = "/organization/supplier/employee/";

	@Override
	public void register(StubServer server) {
		server.route(EMPLOYEE + "list.json", withMe(this::list));
		server.route(EMPLOYEE, withMe(this::detail));
		server.route(EMPLOYEE + "save.json", withMe(this::save));
		server.route(EMPLOYEE + "updateStatus.json", withMe(this::updateStatus));
		server.route("/invitation/internal/registerUrl.json", withMe((r, me) -> {
			int mode = r.intParam("mode", 0);
			if (mode != 1 && mode != 2) {
				return r.fail(1, "邀请方式不正确");
			}
			return r.ok(link(r, me, "mode=" + mode));
		}));
		server.route("/invitation/rqCode.json", withMe((r, me) -> {
			String link = link(r, me, "qr=" + r.intParam("type", 1));
			String file = "qr-" + me.unitId + "-" + me.id + "-" + r.intParam("type", 1) + ".png";
			r.store().files.put(file, qrPng(link));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("imageUrl", "http://" + r.host + "/files/" + file);
			m.put("linkTarget", link);
			return r.ok(m);
		}));
		server.route("/invitation/internal/sendSms.json", withMe(this::sendSms));
	}

	/** An endpoint that needs the user of the request's session. */
	private interface UserHandler {
		Object handle(Request r, Store.User me) throws Exception;
	}

	private static StubServer.Handler withMe(UserHandler h) {
		return StubServer.withSession((r, s) -> h.handle(r, r.store().users.get(s.userId)));
	}

	/** The agency's member with that id, enabled or not, or null. */
	private static Store.User staff(Request r, Store.User me, String id) {
		Store.User u = id == null ? null : r.store().users.get(id);
		return u != null && u.unitId.equals(me.unitId) ? u : null;
	}

	/** A register link that names the agency and the inviting user. */
	private static String link(Request r, Store.User me, String channel) {
		return "http://" + r.host + "/invite.html?org=" + me.unitId + "&inviter=" + me.id + "&" + channel;
	}

	/** A QR code of the text (ZXing's encoder), drawn black on white as a PNG. */
	private static byte[] qrPng(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A row of the staff list: the member's userBaseInfo and the number of their customers. */
	private static Map<String, Object> row(Store store, Store.User u) {
		Map<String, Object> info = CustomerArea.userBaseInfo(u);
		info.put("role", u.role.json());
		info.put("authorities", new ArrayList<Object>());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userBaseInfo", info);
		m.put("customerCount", CustomerArea.customerCount(store, u));
		return m;
	}

	/** The agency's enabled members, narrowed by a part of the name or the mobile when sent. */
	private Object list(Request r, Store.User me) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Store.User u : r.store().users.values()) {
			if (u.unitId.equals(me.unitId) && u.status == 1 && (!r.has("name") || u.name.contains(r.param("name")))
					&& (!r.has("mobile") || u.mobile.contains(r.param("mobile")))) {
				rows.add(row(r.store(), u));
			}
		}
		return r.ok(rows);
	}

	/** One member: the path ends in the member's id and ".json". */
	private Object detail(Request r, Store.User me) {
		Store.User u = staff(r, me, r.rest().replace(".json", ""));
		return u == null ? r.fail(1, "员工不存在") : r.ok(row(r.store(), u));
	}

	/** Changes a member (with id) or adds one to the agency (without id; a password is needed). */
	private Object save(Request r, Store.User me) {
		String mobile = r.param("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return r.fail(1, "请输入正确的手机号码");
		}
		if (!r.has("name")) {
			return r.fail(1, "姓名不能为空");
		}
		Store store = r.store();
		Store.User holder = store.userByMobile(mobile);
		Store.User u;
		if (r.has("id")) {
			u = staff(r, me, r.param("id"));
			if (u == null) {
				return r.fail(1, "员工不存在");
			}
		} else if (!r.has("password")) {
			return r.fail(1, "请输入密码");
		} else {
			u = null;
		}
		if (holder != null && holder != u) {
			return r.fail(1, "该手机号已注册");
		}
		if (u == null) {
			u = store.user(store.newId("u"), mobile, r.param("password"), r.param("name"), new Store.Role(0, 0),
					store.orgs.get(me.unitId));
		}
		u.mobile = mobile;
		u.name = r.param("name");
		if (r.has("password")) {
			u.password = r.param("password");
		}
		u.role.employee = r.intParam("employee", 0);
		u.role.admin = r.intParam("admin", 0);
		return r.ok(null);
	}

	/** status 1 stops a member (off the list, no login, sessions ended); 0 starts them again. */
	private Object updateStatus(Request r, Store.User me) {
		final Store.User u = staff(r, me, r.param("userId"));
		if (u == null) {
			return r.fail(1, "员工不存在");
		}
		int status = r.intParam("status", -1);
		if (status == 1) {
			u.status = 0;
			r.store().sessions.values().removeIf(s -> s.userId.equals(u.id));
		} else if (status == 0) {
			u.status = 1;
		} else {
			return r.fail(1, "状态不正确");
		}
		return r.ok(null);
	}

	/**
	 * Sends the invitation text to each number: the app encodes text and link once more than the
	 * form does, so they are decoded here once more.
	 */
	private Object sendSms(Request r, Store.User me) throws Exception {
		if (!r.has("mobiles") || !r.has("content")) {
			return r.fail(1, "请选择联系人并填写短信内容");
		}
		String text = URLDecoder.decode(r.param("content"), "UTF-8");
		for (String mobile : r.param("mobiles").split(",")) {
			if (!mobile.trim().isEmpty()) {
				Map<String, Object> sms = new LinkedHashMap<String, Object>();
				sms.put("mobile", mobile.trim());
				sms.put("text", text);
				r.store().smsLog.add(sms);
			}
		}
		return r.ok(null);
	}
}
