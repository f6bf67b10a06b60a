/*
 * Part of the stand-in server (see StubServer): an agency's staff, SMS invitations and QR codes.
 * Staff are the users whose unitId is the agency of the session's user; invitation links lead to
 * the agency and the inviting user, and the QR code image of a link is drawn here and served
 * under /files/.
 */
package com.welnovo.cw.stub;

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
		server.route(EMPLOYEE + "list.json", this::list);
		server.route(EMPLOYEE, this::detail);
		server.route(EMPLOYEE + "save.json", this::save);
		server.route(EMPLOYEE + "updateStatus.json", this::updateStatus);
		server.route("/invitation/internal/registerUrl.json", r -> {
			Store.User me = me(r);
			if (me == null) {
				return r.notLoggedIn();
			}
			int mode = r.intParam("mode", 0);
			if (mode != 1 && mode != 2) {
				return r.fail(1, "邀请方式不正确");
			}
			return r.ok(link(r, me, "mode=" + mode));
		});
		server.route("/invitation/rqCode.json", r -> {
			Store.User me = me(r);
			if (me == null) {
				return r.notLoggedIn();
			}
			String link = link(r, me, "qr=" + r.intParam("type", 1));
			String file = "qr-" + me.unitId + "-" + me.id + "-" + r.intParam("type", 1) + ".png";
			r.store().files.put(file, QrCode.png(link));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("imageUrl", "http://" + r.host + "/files/" + file);
			m.put("linkTarget", link);
			return r.ok(m);
		});
		server.route("/invitation/internal/sendSms.json", this::sendSms);
	}

	/** The user of the request's session, or null. */
	private static Store.User me(Request r) {
		Store.Session s = r.session();
		return s == null ? null : r.store().users.get(s.userId);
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

	/** A row of the staff list: the member's userBaseInfo and the number of their customers. */
	private static Map<String, Object> row(Store store, Store.User u) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("id", u.id);
		info.put("name", u.name);
		info.put("mobile", u.mobile);
		info.put("iconUrl", u.iconUrl);
		info.put("role", u.role.json());
		info.put("authorities", new ArrayList<Object>());
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("userBaseInfo", info);
		m.put("customerCount", CustomerArea.customerCount(store, u));
		return m;
	}

	/** The agency's enabled members, narrowed by a part of the name or the mobile when sent. */
	private Object list(Request r) {
		Store.User me = me(r);
		if (me == null) {
			return r.notLoggedIn();
		}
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
	private Object detail(Request r) {
		Store.User me = me(r);
		if (me == null) {
			return r.notLoggedIn();
		}
		Store.User u = staff(r, me, r.rest().replace(".json", ""));
		return u == null ? r.fail(1, "员工不存在") : r.ok(row(r.store(), u));
	}

	/** Changes a member (with id) or adds one to the agency (without id; a password is needed). */
	private Object save(Request r) {
		Store.User me = me(r);
		if (me == null) {
			return r.notLoggedIn();
		}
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
	private Object updateStatus(Request r) {
		Store.User me = me(r);
		if (me == null) {
			return r.notLoggedIn();
		}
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
	private Object sendSms(Request r) throws Exception {
		Store.User me = me(r);
		if (me == null) {
			return r.notLoggedIn();
		}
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

	/**
	 * A QR code (ISO/IEC 18004) of a text in byte mode, error correction level L, versions 1 to 5
	 * (up to 106 bytes), mask 0, drawn as a PNG.
	 */
	static final class QrCode {

		private static final int[] DATA = { 0, 19, 34, 55, 80, 108 };

		private static final int[] ECC = { 0, 7, 10, 15, 20, 26 };

		private final int size;

		private final boolean[][] dark;

		private final boolean[][] fixed;

		private QrCode(int version) {
			size = 17 + 4 * version;
			dark = new boolean[size][size];
			fixed = new boolean[size][size];
		}

		static byte[] png(String text) throws Exception {
			byte[] bytes = text.getBytes("UTF-8");
			int version = 1;
			while (version <= 5 && DATA[version] * 8 < 12 + bytes.length * 8) {
				version++;
			}
			if (version > 5) {
				throw new IllegalArgumentException("text too long for the QR code: " + text);
			}
			QrCode qr = new QrCode(version);
			qr.drawFunctions(version);
			qr.drawData(codewords(bytes, DATA[version], ECC[version]));
			int scale = 4, border = 4, side = (qr.size + 2 * border) * scale;
			BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_BYTE_BINARY);
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					int mx = x / scale - border, my = y / scale - border;
					boolean on = mx >= 0 && my >= 0 && mx < qr.size && my < qr.size && qr.dark[my][mx];
					image.setRGB(x, y, on ? 0x000000 : 0xFFFFFF);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		}

		/** Mode, count, the bytes, terminator and pad bytes, then the error correction bytes. */
		private static byte[] codewords(byte[] bytes, int dataCount, int eccCount) {
			byte[] all = new byte[dataCount + eccCount];
			long bits = 0;
			int n = 0, at = 0;
			int[] fields = new int[bytes.length + 2];
			fields[0] = 4;
			fields[1] = bytes.length;
			for (int i = 0; i < bytes.length; i++) {
				fields[i + 2] = bytes[i] & 0xFF;
			}
			for (int i = 0; i < fields.length; i++) {
				int width = i == 0 ? 4 : 8;
				bits = bits << width | fields[i];
				n += width;
				while (n >= 8) {
					all[at++] = (byte) (bits >>> (n - 8));
					n -= 8;
				}
			}
			if (n > 0) {
				all[at++] = (byte) (bits << (8 - n));
			}
			for (int pad = 0xEC; at < dataCount; pad ^= 0xEC ^ 0x11) {
				all[at++] = (byte) pad;
			}
			byte[] divisor = new byte[eccCount];
			divisor[eccCount - 1] = 1;
			int root = 1;
			for (int i = 0; i < eccCount; i++) {
				for (int j = 0; j < eccCount; j++) {
					divisor[j] = (byte) multiply(divisor[j] & 0xFF, root);
					if (j + 1 < eccCount) {
						divisor[j] ^= divisor[j + 1];
					}
				}
				root = multiply(root, 2);
			}
			byte[] rest = new byte[eccCount];
			for (int i = 0; i < dataCount; i++) {
				int factor = (all[i] ^ rest[0]) & 0xFF;
				System.arraycopy(rest, 1, rest, 0, eccCount - 1);
				rest[eccCount - 1] = 0;
				for (int j = 0; j < eccCount; j++) {
					rest[j] ^= multiply(divisor[j] & 0xFF, factor);
				}
			}
			System.arraycopy(rest, 0, all, dataCount, eccCount);
			return all;
		}

		/** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
		private static int multiply(int x, int y) {
			int z = 0;
			for (int i = 7; i >= 0; i--) {
				z = (z << 1) ^ ((z >>> 7) * 0x11D);
				z ^= ((y >>> i) & 1) * x;
			}
			return z;
		}

		private void set(int x, int y, boolean on) {
			dark[y][x] = on;
			fixed[y][x] = true;
		}

		private void drawFunctions(int version) {
			for (int i = 0; i < size; i++) {
				set(6, i, i % 2 == 0);
				set(i, 6, i % 2 == 0);
			}
			int[][] finders = { { 3, 3 }, { size - 4, 3 }, { 3, size - 4 } };
			for (int[] c : finders) {
				for (int dy = -4; dy <= 4; dy++) {
					for (int dx = -4; dx <= 4; dx++) {
						int x = c[0] + dx, y = c[1] + dy, d = Math.max(Math.abs(dx), Math.abs(dy));
						if (x >= 0 && y >= 0 && x < size && y < size) {
							set(x, y, d != 2 && d != 4);
						}
					}
				}
			}
			if (version > 1) {
				for (int dy = -2; dy <= 2; dy++) {
					for (int dx = -2; dx <= 2; dx++) {
						set(size - 7 + dx, size - 7 + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
					}
				}
			}
			// 格式信息: level L (01), mask 0, with its BCH bits
			int data = 1 << 3, rem = data;
			for (int i = 0; i < 10; i++) {
				rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
			}
			int format = (data << 10 | rem) ^ 0x5412;
			for (int i = 0; i <= 5; i++) {
				set(8, i, bit(format, i));
			}
			set(8, 7, bit(format, 6));
			set(8, 8, bit(format, 7));
			set(7, 8, bit(format, 8));
			for (int i = 9; i < 15; i++) {
				set(14 - i, 8, bit(format, i));
			}
			for (int i = 0; i < 8; i++) {
				set(size - 1 - i, 8, bit(format, i));
			}
			for (int i = 8; i < 15; i++) {
				set(8, size - 15 + i, bit(format, i));
			}
			set(8, size - 8, true);
		}

		private static boolean bit(int value, int i) {
			return ((value >>> i) & 1) != 0;
		}

		/** The codewords in the zigzag of column pairs from the bottom right, with mask 0. */
		private void drawData(byte[] data) {
			int i = 0;
			for (int right = size - 1; right >= 1; right -= 2) {
				if (right == 6) {
					right = 5;
				}
				for (int vert = 0; vert < size; vert++) {
					for (int j = 0; j < 2; j++) {
						int x = right - j;
						int y = ((right + 1) & 2) == 0 ? size - 1 - vert : vert;
						if (!fixed[y][x]) {
							boolean on = i < data.length * 8 && bit(data[i >>> 3], 7 - (i & 7));
							dark[y][x] = on ^ ((x + y) % 2 == 0);
							i++;
						}
					}
				}
			}
		}
	}
}
