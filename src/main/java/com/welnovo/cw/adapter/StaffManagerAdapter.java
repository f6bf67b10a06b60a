/*
 * Adapts a staff list in which staff rows alternate with letter header rows into list views, and
 * deletes staff members through a confirm dialog. setData thins out repeated headers and stores
 * the token that later delete requests send. getView draws a row with a photo, name, count and
 * action buttons when it has user info, and a plain letter band when it does not. The delete
 * button opens confirmBatch, whose confirm button calls delete. On success, delete closes the
 * dialog and calls the fragment's onResume.
 */
package com.welnovo.cw.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.UDZOrganizationManageActivity;
import com.welnovo.cw.fragment.StaffManagerFragment;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.UDaiZhangManagerHelper;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.UDaiZhangStaffManagerResponse;
import com.welnovo.cw.widget.OnDeleteListioner;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;

public class StaffManagerAdapter extends BaseAdapter implements SectionIndexer{
	private Context context;
	private boolean delete = false;
	/**
	 * Holds both staff rows (user info present) and header rows (user info null, only an initial);
	 * it starts empty, so the adapter reports zero rows before setData.
	 */
	private ArrayList<UDaiZhangStaffManagerResponse.Datas> datas = new ArrayList<UDaiZhangStaffManagerResponse.Datas>();

	private StaffManagerFragment fragment;
	/**
	 * Set by confirmBatch so that delete's success callback can dismiss the same dialog later.
	 */
	private Dialog dialog;
	/**
	 * Token from the most recent setData call; each delete request sends it.
	 */
	private String token;
	private UDaiZhangManagerHelper helper;
	private OnDeleteListioner mOnDeleteListioner;
	private int mType;
	
	public StaffManagerAdapter(Context context, StaffManagerFragment fragment, int type) {
		this.context = context;
		this.fragment = fragment;
		this.mType = type;
	}
    
	/**
	 * deleteList edits the given list in place, so this adapter and the caller share one list
	 * object.
	 */
	public void setData(ArrayList<UDaiZhangStaffManagerResponse.Datas> datas,String token){
		this.datas = deleteList(datas);
		this.token = token;
		notifyDataSetChanged();
	}
	
	public ArrayList<UDaiZhangStaffManagerResponse.Datas> getData(){
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return datas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position is used as the id, so ids are not stable across setData calls.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final UDaiZhangStaffManagerResponse.Datas bean = datas.get(position);
		View view;
		ViewHolder holder;
		// Recycled views keep their ViewHolder in the tag, so findViewById runs only once per
		// inflated view.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(context, R.layout.list_staff_item,null);
			holder = new ViewHolder();
			holder.itemView = (LinearLayout)view.findViewById(R.id.itemView);
			holder.staffPhoto = (ImageView) view.findViewById(R.id.staffPhoto);
			holder.staffName = (TextView) view.findViewById(R.id.staffName);
			holder.tv_staffDepartment = (TextView) view.findViewById(R.id.tv_staffDepartment);
			holder.staffDepartment = (TextView) view.findViewById(R.id.staffDepartment);
			holder.manager_account = (TextView)view.findViewById(R.id.manager_account);
			holder.delete_action=(TextView)view.findViewById(R.id.delete_action);
			view.setTag(holder);
		}

		// Rows are recycled between staff and header types, so each branch must set every
		// visibility, padding and background again.
		if (bean.getUserBaseInfo()!=null) {
			holder.staffDepartment.setText(""+bean.getCustomerCount());
			holder.tv_staffDepartment.setVisibility(View.VISIBLE);
			holder.staffDepartment.setVisibility(View.VISIBLE);
			holder.manager_account.setVisibility(View.VISIBLE);
			
			view.setBackgroundResource(R.color.white);
			holder.itemView.setPadding(0, 0, 0, 0);
			holder.staffPhoto.setVisibility(View.VISIBLE);

			holder.delete_action.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					datas.get(position).getUserBaseInfo().getIconUrl(), holder.staffPhoto);

			
			holder.staffName.setText(datas.get(position).getUserBaseInfo().getName());
		} else {
			holder.itemView.setPadding(5, 5, 5, 5);
			holder.staffDepartment.setText("");
			view.setBackgroundResource(R.color.list_zimu);
			holder.staffPhoto.setVisibility(View.GONE);
			holder.manager_account.setVisibility(View.GONE);
			holder.tv_staffDepartment.setVisibility(View.GONE);
			
			holder.staffName.setText(bean.getInitial());
			holder.staffDepartment.setVisibility(View.GONE);

			holder.delete_action.setVisibility(View.GONE);
		}
		// Listeners are set again on each bind so they capture the current row's bean and not one
		// left over from a recycled view. On header rows both buttons are hidden, so their
		// handlers are not reached there.
		holder.delete_action.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				confirmBatch(bean.getUserBaseInfo().getId());
			}
		});
		holder.manager_account.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,UDZOrganizationManageActivity.class);
				intent.putExtra("id", bean.getUserBaseInfo().getId());
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	private final class ViewHolder{
		private LinearLayout itemView;
		private TextView staffName, staffDepartment;
		private ImageView staffPhoto;
		private TextView tv_staffDepartment;
		private TextView delete_action;
		private TextView manager_account;
	} 
	

	@Override
	 public int getSectionForPosition(int position) {  
		// Returns the raw char code of the initial's first character, for example 'B' gives 66;
		// unlike getPositionForSection, no upper-casing is done here.
		return  datas.get(position).getInitial().charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {            
			String sortStr =datas.get(i).getInitial();            
			char firstChar = sortStr.toUpperCase().charAt(0);            
			if (firstChar == section) {                
				return i;            
			}        
		}
		return -1;	
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	/**
	 * Walks the list once and compares only header rows against the last header initial seen;
	 * staff rows never change that initial. For example, [header A, staff, header A, header B]
	 * becomes [header A, staff, header B].
	 */
	private ArrayList<UDaiZhangStaffManagerResponse.Datas> deleteList(ArrayList<UDaiZhangStaffManagerResponse.Datas> arrayList){
		if(arrayList==null || arrayList.size() ==0)
			return arrayList;
		String code = arrayList.get(0).getInitial();
		for (int i = 1; i < arrayList.size(); i++) {
			if(arrayList.get(i).getUserBaseInfo() == null){
				if(arrayList.get(i).getInitial().equals(code)){
					arrayList.remove(i);
					// Stepping back after removing keeps the element that moved down into index i
					// from being skipped.
					i--;
				} else {
					code = arrayList.get(i).getInitial();
				}
			}
		}
		return arrayList;
	}
	
	public void setDelete(boolean b) {
	}

	public boolean isDelete() {
		return delete ;
	}
	
	public void setOnDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}
	
	/**
	 * Builds a new dialog on each call and replaces the field. Cancel only closes it. Outside
	 * touches do not close it, so the user must pick a button.
	 */
	private void confirmBatch(final String id) {
		dialog = new Dialog(context,
				R.style.Translucent_NoTitle);
		Window window = dialog.getWindow();
		dialog.setContentView(R.layout.dialog_confirm_batch);

		TextView dialogTitle = (TextView) window
				.findViewById(R.id.dialog_title);
		dialogTitle.setText(context.getString(R.string.reminder));
		EditText editName = (EditText) window.findViewById(R.id.edit_email);
		// The disabled EditText is used only to show a fixed prompt, not to take input.
		editName.setEnabled(false);
		editName.setText("是否删除该员工");
		editName.setInputType(InputType.TYPE_CLASS_TEXT);
		
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		TextView confirm = (TextView) window.findViewById(R.id.confirm);
		confirm.setText(context.getString(R.string.confirm));
		cancel.setText(context.getString(R.string.cancel));
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				delete(id);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * 删除员工
	 * 
	 * @param id
	 */
	protected void delete(String id) {
		// The progress dialog is on the fragment. Both callbacks dismiss it before doing anything
		// else.
		fragment.showProgressDialog(context.getString(R.string.deleting));
		helper = UDaiZhangManagerHelper.getInstance();
		// Sends the stored token, the staff id and the fixed value 1. The helper reports back
		// through the handler's onSuccess or onFailure.
		helper.reviseEmployee(token, id, 1, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				fragment.dismissProgressDialog();
				BaseStringResponse response = new BaseStringResponse();
				response = JsonUtils.fromJson(arg2, BaseStringResponse.class);
                // If the server reports failure, its message is shown and the confirm dialog stays
                // open, so the user can try again or cancel.
                if (response.isSuccess()) {
					dialog.dismiss();					
					// Calling the fragment's onResume is the step that makes it reload its list;
					// the adapter does not remove the row by itself.
					fragment.onResume();
					Toast.makeText(context,context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                } else{ 
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				fragment.dismissProgressDialog();
				
				
				// On a transport failure the confirm dialog also stays open, and only a generic
				// error message is shown.
				Toast.makeText(context,
						context.getString(R.string.delete_error), Toast.LENGTH_SHORT)
						.show();

			}

		});

	}

}
