/*
 * Part of the stand-in server (see StubServer): reasons and feedback. Reasons (particularsMatter)
 * are kept per organisation in table "reasons", feedback per user in table "feedback" (keyed by
 * the user's id).
 */
package com.welnovo.cw.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps reasons per organisation and feedback per user in Store tables, inserting new feedback at
 * the front. Also gives the 1-based page slicing that ManageArea's list reuses, which returns an
 * empty copy past the end.
 */
public class ReasonArea implements Area {

	/** Feedback rows a page holds. */
	static final int PAGE_SIZE = 10;

	@Override
	public void register(StubServer server) {
		server.route("/particularsMatterRest/getParticularsMatter.json",
				StubServer.withSession((r, s) -> r.ok(r.store().table("reasons", s.orgId))));
		server.route("/particularsMatterRest/updateParticularsMatter.json", StubServer.withSession((r, s) -> {
			String content = r.param("content");
			if (content == null || content.trim().isEmpty()) {
				return r.fail(1, "事由内容不能为空");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", r.store().newId("pm"));
			row.put("content", content);
			row.put("createTime", String.valueOf(System.currentTimeMillis()));
			r.store().table("reasons", s.orgId).add(row);
			return r.ok(row.get("id"));
		}));
		server.route("/particularsMatterRest/delParticularsMatter.json", StubServer.withSession((r, s) -> {
			Map<String, Object> row = r.store().row("reasons", s.orgId, r.param("id"));
			if (row == null) {
				return r.fail(1, "事由不存在");
			}
			r.store().table("reasons", s.orgId).remove(row);
			return r.ok(null);
		}));
		server.route("/basicUserInfoRest/updateUserFeedback.json", StubServer.withSession((r, s) -> {
			String content = r.param("content");
			if (content == null || content.trim().isEmpty()) {
				return r.fail(1, "反馈内容不能为空");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", r.store().newId("fb"));
			row.put("content", content);
			row.put("createTime", String.valueOf(System.currentTimeMillis()));
			// newest first
			r.store().table("feedback", s.userId).add(0, row);
			return r.ok(row.get("id"));
		}));
		server.route("/basicUserInfoRest/getUserFeedback.json", StubServer.withSession(
				(r, s) -> r.ok(page(r.store().table("feedback", s.userId), r.intParam("pageIndex", 1), PAGE_SIZE))));
	}

	/** Rows of a 1-based page. */
	static List<Map<String, Object>> page(List<Map<String, Object>> rows, int page, int size) {
		int from = Math.max(0, (page - 1) * size);
		return new ArrayList<Map<String, Object>>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
	}
}
