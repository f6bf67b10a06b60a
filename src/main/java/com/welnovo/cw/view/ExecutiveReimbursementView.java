/*
 * Shows two picker grids: a horizontally sized strip of selected people backed by list, and a grid
 * of all people backed by list1. Tapping an entry in the full grid appends it to list, and tapping
 * an entry in the strip removes it by position. Each change refreshes the adapters, the count
 * label and the strip width. The select-all image switches both grids between enabled and
 * disabled. The context must be an Activity, because display metrics are read through its window
 * manager.
 */
package com.welnovo.cw.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovo.cw.R;
import com.welnovo.cw.adapter.ExpenseRembursementExecutiveAllAdapter;
import com.welnovo.cw.adapter.ExpenseRembursementExecutiveSelectAdapter;
import com.welnovo.cw.response.ExpensePhotoResponse;

import java.util.ArrayList;

public class ExecutiveReimbursementView extends LinearLayout implements View.OnClickListener{

	private Context mContext;
	private GridView expensePhoto;//已选择人员图集
	private TextView selectCount;//已选人数
	private ImageView selectExpense;//全选按钮
	private BanRollGridView expenseAllPhoto;//全部人员图集	
	/**
	 * Both fields hold the caller's own ArrayList references, so additions and removals made here
	 * are visible to whoever passed the lists in.
	 */
	public ArrayList<ExpensePhotoResponse.PhotoDatas> list,list1;//已选列表和全部列表
	/**
	 * True while the grids are enabled; onClick flips it on each press of the select-all image.
	 */
	private boolean isclicked=true;
	private ExpenseRembursementExecutiveSelectAdapter adapter1;
	private ExpenseRembursementExecutiveAllAdapter adapter;
	
	/**
	 * Used for XML inflation; it inflates nothing and leaves every field null.
	 */
	public ExecutiveReimbursementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ExecutiveReimbursementView(Context context,final ArrayList<ExpensePhotoResponse.PhotoDatas> list,final ArrayList<ExpensePhotoResponse.PhotoDatas> list1) {
		super(context);
		this.mContext=context;
		this.list=list;
		this.list1=list1;
		View layout=View.inflate(context, R.layout.view_add_loan_submit_account, null);
		expensePhoto=(GridView)layout.findViewById(R.id.expensePhoto);
		selectCount=(TextView)layout.findViewById(R.id.select_count);
		selectExpense=(ImageView)layout.findViewById(R.id.select_expense);
		selectExpense.setOnClickListener(this);
		selectCount.setText(list.size()+"人");
		expenseAllPhoto=(BanRollGridView)layout.findViewById(R.id.expenseAllPhoto);		
		int size = list.size();
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Each selected person gets a 100 dp column, all side by side in one row. With 3 people at
		// density 2.0 the strip is 3*100*2 = 600 px wide, with 200 px columns and 3 columns.
		int gridviewWidth = (int) (size * (length) * density);
		int itemWidth = (int) ((length) * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
		expensePhoto.setLayoutParams(params); 
		expensePhoto.setColumnWidth(itemWidth); 
		expensePhoto.setStretchMode(GridView.NO_STRETCH);
		expensePhoto.setNumColumns(size); 
		expensePhoto.setSelection(list.size());
		/**
		 * 全部注册用户列表
		 */
		expenseAllPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Nothing checks membership, so tapping the same person twice appends two entries.
				// The sizing below repeats the constructor's steps so the strip width follows the
				// new count.
				list.add(list1.get(position));//添加数据到已选人员列表
				// adapter1 is assigned after these listeners are registered, but before any tap
				// can reach them.
				adapter1.notifyDataSetChanged();//刷新已选人员列表
				adapter.notifyDataSetChanged();//刷新全部注册人员列表
				int size=list.size();
				selectCount.setText(size+"人");
				int length = 100;
				DisplayMetrics dm = new DisplayMetrics();
				((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				int gridviewWidth = (int) (size * (length) * density);
				int itemWidth = (int) ((length) * density);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
				expensePhoto.setLayoutParams(params); 
				expensePhoto.setColumnWidth(itemWidth); 
				expensePhoto.setStretchMode(GridView.NO_STRETCH);
				expensePhoto.setNumColumns(size); 
				expensePhoto.setSelection(list.size());//滚动到列表末尾
				
			}
		});
		expensePhoto.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pros, long id) {
					((CircleImageView)view.findViewById(R.id.image_executive)).setBackgroundResource(R.drawable.expense_select);
					list.remove(pros);//从已选人员列表中移除
					adapter1.notifyDataSetChanged();
					int size=list.size();
					selectCount.setText(size+"人");
					int length = 100;
					DisplayMetrics dm = new DisplayMetrics();
					((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
					float density = dm.density;
					int gridviewWidth = (int) (size * (length) * density);
					int itemWidth = (int) ((length) * density);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							gridviewWidth, LinearLayout.LayoutParams.FILL_PARENT);
					expensePhoto.setLayoutParams(params); 
					expensePhoto.setColumnWidth(itemWidth); 
					expensePhoto.setStretchMode(GridView.NO_STRETCH);
					expensePhoto.setNumColumns(size); 
					expensePhoto.setSelection(list.size());
				}
			});
		adapter1 = new ExpenseRembursementExecutiveSelectAdapter(context,list);
		expensePhoto.setAdapter(adapter1);
		// The full-list adapter is attached only when list1 has entries; if list1 is null or
		// empty, the grid has no adapter.
		if(list1!=null&&list1.size()!=0){
			adapter=new ExpenseRembursementExecutiveAllAdapter(context,list1);
			expenseAllPhoto.setAdapter(adapter);
		}
		addView(layout);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.select_expense:
				if(isclicked){
					selectExpense.setBackgroundResource(R.drawable.expense_select);
					expensePhoto.setEnabled(false);
					expenseAllPhoto.setEnabled(false);
					isclicked=false;
				}else{
					selectExpense.setBackgroundResource(R.drawable.expense_no_select);
					expensePhoto.setEnabled(true);
					expenseAllPhoto.setEnabled(true);
					isclicked=true;
				}
				break;
		}
	}
}
