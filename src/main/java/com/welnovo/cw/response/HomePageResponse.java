/*
 * Maps one page of the home feed as a list of HomeDataBean.
 */
package com.welnovo.cw.response;

import com.welnovo.cw.bean.HomeDataBean;

import java.util.List;

/**
 * 首页: one page of the home feed.
 */
public class HomePageResponse extends BaseJsonResponse {

	private List<HomeDataBean> datas;

	public List<HomeDataBean> getDatas() {
		return datas;
	}
}
