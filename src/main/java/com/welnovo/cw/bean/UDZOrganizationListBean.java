/*
 * Holds one page of the customer list: the total number of pages and the rows. ListData is an
 * inner, non-static class, so each row belongs to an outer UDZOrganizationListBean and can't be
 * created on its own.
 */
package com.welnovo.cw.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 账套列表的一页: the agency's customers (service relationships) of one status.
 */
public class UDZOrganizationListBean implements Serializable {

	/**
	 * 0 when the response has no page count.
	 */
	private int totalPage;

	private ArrayList<ListData> list;

	public int getTotalPage() {
		return totalPage;
	}

	public ArrayList<ListData> getList() {
		return list;
	}

	/**
	 * One customer: id is the service relationship's id; status 1 in service, 2 stopped, 3 paused;
	 * beginTime the start of the service in epoch milliseconds.
	 */
	public class ListData implements Serializable {

		private String id;

		private int status;

		/**
		 * Epoch milliseconds kept as text, so parse it with Long.parseLong before building a date
		 * from it.
		 */
		private String beginTime;

		private UDZOrganizationBean organizationByDemander;

		private List<UDZAccountantBean> serviceSupplierDetails;

		/**
		 * Starts false; it is the only field of a row that can be changed, through setChecked.
		 */
		private boolean checked;

		public String getId() {
			return id;
		}

		public int getStatus() {
			return status;
		}

		public String getBeginTime() {
			return beginTime;
		}

		public UDZOrganizationBean getOrganizationByDemander() {
			return organizationByDemander;
		}

		public List<UDZAccountantBean> getServiceSupplierDetails() {
			return serviceSupplierDetails;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}
	}
}
