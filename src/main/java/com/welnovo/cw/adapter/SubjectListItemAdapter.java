/*
 * Shows a chart of accounts as a flat, indented list of rows. Each row carries a level, a code
 * that extends its parent's code by two digits, a name, a direction and a status, where 0 means
 * selected and 1 unselected. The constructor flattens the nested response tree depth-first unless
 * the caller passes a list that is already flat. Before binding a row, getView applies any pending
 * command written into mCommand. It then wires three editors: the checkbox, which spreads
 * selection up to ancestors or clearing down to descendants; the add button, which inserts a
 * numbered child after the parent's last descendant; and the name, which can be edited for rows
 * without an id. Renumbering needs mDeletePostion set before mCommand becomes "renumbered".
 */
package com.welnovo.cw.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.R;
import com.welnovo.cw.response.OpiningBalanceResponse;
import com.welnovo.cw.utils.FontUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class SubjectListItemAdapter extends BaseAdapter {
    /**
     * Rows are kept in depth-first order, with every row followed by its descendants. The level
     * and code-prefix scans below depend on that order.
     */
    public ArrayList<OpiningBalanceResponse.LiabilitiesList> lists = new ArrayList<OpiningBalanceResponse.LiabilitiesList>();
    private Context mContext;
    private boolean isSelectSubject = false;
    private boolean isMutiSelect = false;
    private int itemsNum = 0;
    /**
     * Holds a pending bulk action: "select_all", "unselect_all" or "renumbered". The next getView
     * call runs it and resets it to "normal", so setting it has no effect until the list is
     * redrawn.
     */
    public String mCommand = "normal";
    /**
     * Insertion index for a new child. The add dialog seeds it with the parent's position, and
     * getChildSubjectNum then moves it to the last descendant.
     */
    public  int mAddPosition = 0;
    /**
     * Index of the row that is removed, together with its subtree, when the "renumbered" command
     * runs.
     */
    public  int mDeletePostion = 0;
    private  int mParentPosition = 0;
    private  boolean isUpdate = false;
    private String subjectAddName = null;
    public SubjectListItemAdapter(Context context,ArrayList<OpiningBalanceResponse.LiabilitiesList> lists,boolean isUpdate) {
    	this.isUpdate = isUpdate;
    	
    	// mergeList appends into the field list, which the field initializer has already made
    	// empty, so the flattened result starts from no rows.
    	if (!isUpdate) {
    		this.lists = mergeList(lists);
		} else
			this.lists = lists;

		mContext = context;
	}
  @Override
        public int getCount() {
    	return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_subject_detail_new, null);

                holder = new ViewHolder();
                holder.mIvAdd = (ImageView)convertView.findViewById(R.id.iv_add);
                holder.mCbxSubject = (CheckBox)convertView.findViewById(R.id.cbx_subject_count);
				holder.mTvSubjectName = (TextView)convertView.findViewById(R.id.et_subject_name);
				holder.mTvBorrowOrLoan = (TextView)convertView.findViewById(R.id.tv_subject_type);
				holder.mTvSubjectCode = (TextView)convertView.findViewById(R.id.tv_subject_code);
				holder.mLLSubjectInfo = (LinearLayout) convertView.findViewById(R.id.ll_subject_title);
                holder.mCbxSubject.setTypeface(FontUtils.setNumberFont(mContext));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            //处理命令
            handleCommand();

			// Checking marks the row and its ancestors selected; unchecking marks the row and its
			// contiguous descendants unselected. The listener is attached before the setChecked
			// call near the end of getView, so a recycled checkbox that changes state fires it for
			// this position and re-applies the row's own status with the same propagation.
			holder.mCbxSubject.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								if(isChecked){
									//设置父节点为选中
									lists.get(position).setStatus(0);
									setParentChecked(position);
									notifyDataSetChanged();
								}else{
									//设置子节点同为未选中
									lists.get(position).setStatus(1);
									setChildUnchecked(position);
									notifyDataSetChanged();
								}
							}
						});
            holder.mIvAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Prompts for the name of a new child. The hint shows the parent's code and
					// name.
					final Dialog dialog = new Dialog(mContext,R.style.Translucent_NoTitle);
					Window window = dialog.getWindow();
					dialog.setContentView(R.layout.dialog_statement_email);
					
					TextView dialogTitle = (TextView) window.findViewById(R.id.dialog_title);
					ImageView clearText = (ImageView) window.findViewById(R.id.clear_text);
					clearText.setVisibility(View.GONE);
					dialogTitle.setText(mContext.getString(R.string.subject_title));
					
					final EditText editName = (EditText) window.findViewById(R.id.edit_email);
					editName.setHint(lists.get(position).getOldCode() + " " + lists.get(position).getName());
					editName.setInputType(InputType.TYPE_CLASS_TEXT);
					
					TextView cancel = (TextView) window.findViewById(R.id.cancel);
					TextView confirm = (TextView) window.findViewById(R.id.confirm);
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					
					confirm.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							subjectAddName = editName.getText().toString().trim();
							// An empty trimmed name, or a name already used under this row's
							// parent, is refused with a toast, and the dialog stays open.
							if (subjectAddName == null || "".equals(subjectAddName)) {
								Toast.makeText(mContext, "请输入科目名称!", Toast.LENGTH_SHORT).show();
							} else if(checkExist(subjectAddName,position))
							{
								Toast.makeText(mContext, "科目名称已存在!", Toast.LENGTH_SHORT).show();
							}else {

							//找出最后一个子孙科目的位置，作为插入位置
							mAddPosition = position;
							// Leaves mAddPosition at the parent's last descendant, so the new row
							// lands after the whole subtree and depth-first order is kept.
							getChildSubjectNum(position);
							
							//添加新科目
							OpiningBalanceResponse.LiabilitiesList bean = (new OpiningBalanceResponse()).new LiabilitiesList();
							
							
							// The suffix is the count of existing children plus one, padded to two
							// digits. With children 100101 and 100102 under 1001, itemsNum is 3
							// and the new code is 100103. From the tenth child on, no zero is
							// added.
							itemsNum = getNextAddCode(position) + 1;
							String itemName = "";
							if (itemsNum < 10) {
								itemName = "0" +itemsNum;
							} else
								itemName = String.valueOf(itemsNum);
							//设置新增节点的参数
							bean.setLevel(lists.get(position).getLevel() + 1);
							bean.setOldCode(lists.get(position).getOldCode() + itemName);
							bean.setCode(lists.get(position).getOldCode() + itemName);
							bean.setName(subjectAddName);

							bean.setDirection(lists.get(position).getDirection());
							// The new row is created selected, and setParentChecked then selects
							// each of its ancestors.
							bean.setStatus(0);
							lists.add(mAddPosition + 1,bean);
							
							setParentChecked(mAddPosition + 1);
							notifyDataSetChanged();
							
							dialog.cancel();
							Toast.makeText(mContext, "科目添加成功!", Toast.LENGTH_SHORT).show();
						}
						}
					});

					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					
				}
		});
            
			holder.mTvSubjectName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only rows whose id is null can be renamed, and a blank entry is refused with
					// a toast.
					if (lists.get(position).getId() == null) {
						final View view = LayoutInflater
								.from(mContext).inflate(R.layout.dialog_input_layout,null);
						final EditText edtInput = (EditText) view
								.findViewById(R.id.edt_input);
						edtInput.setText(lists.get(position).getName());
						new AlertDialog.Builder(mContext)
								.setTitle("请输入科目名").setView(view)
								.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(	DialogInterface dialog,
															int which) {
										if (!"".equals(edtInput.getText().toString().trim())) {
											lists.get(position).setName(edtInput.getText().toString());
											holder.mTvSubjectName.setText(edtInput.getText());
											notifyDataSetChanged();
										} else {
											Toast.makeText(	mContext,"输入内容为空！",Toast.LENGTH_SHORT	).show();;
										}	
									}
								})
								.setNegativeButton("取消", null).create().show();
					}
				}
			});
         
    	// Status 0 shows the row checked on the highlight background; any other status shows it
    	// unchecked on white.
    	if (lists.get(position).getStatus() == 0) {
    		holder.mCbxSubject.setChecked(true);
    		convertView.setBackgroundResource(R.color.subject_item_selected);
		}
    	else
		{
			holder.mCbxSubject.setChecked(false);
			convertView.setBackgroundResource(R.color.white);
		}
		holder.mTvSubjectName.setText(lists.get(position).getName());
		holder.mTvSubjectCode.setText(lists.get(position).getOldCode() + "");
		holder.mTvBorrowOrLoan.setText(getDirection(lists.get(position).getDirection()));

		return convertView;
        }
        /**
         * 检查是否存在
         * @return
         */
		private boolean checkExist(String subjectName,int position)
		{
			boolean isExist = false;
			// Finds the nearest row above with a lower level and uses its code as the prefix that
			// bounds the search. A top row with no such parent uses its own code. For example,
			// checking row 100102 under 1001 flags any other row with the same name whose code
			// starts with 1001.
			int parentPosition = findParentPosition(position, lists.get(position).getLevel());
			String parentCode = lists.get(position).getOldCode();
			if (parentPosition != -1) {
				parentCode = lists.get(parentPosition).getOldCode();
			}
			
			for (int i = 0; i < lists.size(); i++) {
				if (i != position && lists.get(i).getName().equals(subjectName)) {
					if (lists.get(i).getOldCode().startsWith(parentCode)) {
						isExist = true;
						break;
					}

				}
			}
			return isExist;
		}
        
        /*
         * 全选/全不选/重新编号
         */
        private void handleCommand()
        {
        	// Runs on every getView call. select_all and unselect_all set every row's status and
        	// then reset the command; renumbered removes a subtree and recodes the siblings that
        	// remain.
        	switch (mCommand) {
			case "select_all":
				for (int i = 0; i < lists.size(); i++) {
					lists.get(i).setStatus(0);
				}
				mCommand = "normal";
				break;
			case "unselect_all":
				for (int i = 0; i < lists.size(); i++) {
					lists.get(i).setStatus(1);
				}
				mCommand = "normal";
				break;
			case "renumbered":
				renumberSujects();
				mCommand = "normal";
			default:
				break;
			}
        }
        /***
         * 科目序号重新排序
         */
        private void renumberSujects()
        {
        	// The removed row's code is the prefix. Every row in the list whose code starts with
        	// it is deleted, which takes out the row and all of its descendants.
        	String parentCode = lists.get(mDeletePostion).getOldCode();
        	
        	//找到父节点
        	int parentPosition = 0;

        	// Scans upward for the nearest row one level shallower. Index 0 is never tested, so a
        	// child of row 0 or a top-level row leaves parentPosition at 0.
        	for (int j=mDeletePostion; j>0; j--) {
				if (lists.get(j).getLevel() - lists.get(mDeletePostion).getLevel() == -1) {
					parentPosition = j;
					break;
				}
			}
        	
        	//删除本节点及其所有子节点
        	for (Iterator<OpiningBalanceResponse.LiabilitiesList> iter = lists.iterator(); iter.hasNext();) {
 		        OpiningBalanceResponse.LiabilitiesList bean = iter.next();
 		        if (bean.getOldCode().startsWith(parentCode)) {
 		        	iter.remove();
 		        }
 		    }
        	//然后重新排序
        	notifyDataSetChanged();
        	// The parent's range ends at the next row of the parent's own level, and sortCode
        	// closes the numbering gap among its remaining children. For example, removing 100102
        	// from 100101, 100102 and 100103 turns 100103 into 100102.
        	int endPosition = getSubjectLength(parentPosition);
    		sortCode(parentPosition,endPosition);
        	isUpdate = true;
        	notifyDataSetChanged();
        }
        
        /**
         * Gives the direct children of the row at currentPosition its code plus 01, 02 and so on,
         * in list order, and each child's descendants the child's new code in place of its old one.
         */
        private void sortCode(int currentPosition,int endPosition)
        {
			if (currentPosition <= endPosition) {
				int num = 1;
				String subjectCode = lists.get(currentPosition).getOldCode();
				int child = currentPosition;
				// childCode starts as the parent's own code, so rows met before the first child
				// are rewritten to the same code.
				String childCode = subjectCode;
				// endPosition is exclusive.
				for (int i = currentPosition + 1; i < endPosition ;i++) {
					if (lists.get(i).getLevel() - lists.get(currentPosition).getLevel() == 1
							&& lists.get(i).getOldCode().startsWith(subjectCode)) {
						child = i;
						childCode = lists.get(i).getOldCode();
						if (num < 10) {
							lists.get(i).setOldCode(subjectCode + "0" + num);
						} else
							lists.get(i).setOldCode(subjectCode + num);
						
						num ++;
					} else if (lists.get(i).getOldCode().startsWith(childCode)) {
						// A descendant keeps the part of its code after the child's old code. When
						// child 100103 becomes 100102, 10010301 becomes 10010201.
						lists.get(i).setOldCode(lists.get(child).getOldCode() + lists.get(i).getOldCode().substring(childCode.length()));
					}
				}
			}
        }
        
        /**
         * 获取下一个同级科目的位置，没有则返回列表长度
         * @param currentPosition
         * @return
         */
        private int getSubjectLength(int currentPosition)
        {
			// Returns the list size when no later row shares the level, so callers can use the
			// result as an exclusive end.
			int endPosition = lists.size();
			for (int endPo = currentPosition + 1; endPo < lists.size(); endPo ++) {
				if (lists.get(endPo).getLevel() == lists.get(currentPosition).getLevel()) {
					endPosition = endPo;
					break;
				}
			}
			
			return endPosition;
        }

        /**
         * 找到父级位置
         */	
        private int findParentPosition(int currentPosition,int level) {
        	int parentPosition = -1;
        	// Recurses one row up per call while the row is at or below the given level. It
        	// returns the first shallower index, or -1 when row 0 is reached without finding one.
        	if (lists.get(currentPosition).getLevel() >= level && currentPosition != 0) {
				parentPosition = findParentPosition(currentPosition - 1, level);
			} else if (lists.get(currentPosition).getLevel() < level)
				parentPosition = currentPosition;

			return parentPosition;
		}
        
        /**
         * 返回子级的下一个编号
         * @param position
         * @return
         */
        private int getNextAddCode(int position) {
			int childrenNum = 0;
			int parentPosition = position;
			int childPosition = parentPosition + 1;
			String perentCode = lists.get(parentPosition).getOldCode();
			
			for (int i = childPosition; i < lists.size(); i++) {
				// Counts later rows that share the level of the row just below position and whose
				// code starts with the parent's code. When position is the last row the loop does
				// not run and 0 is returned.
				if (lists.get(i).getLevel() == lists.get(childPosition).getLevel()) {
					if (lists.get(i).getOldCode().startsWith(perentCode))
					childrenNum ++;
				}
			}
			return childrenNum;
		}

        /**
         * 找到最后一个子孙科目的位置，存入mAddPosition
         * @param position
         */
        private void getChildSubjectNum(int position) {

        	int i = 0;
			int parentPosition = position;
			String parentCode = lists.get(parentPosition).getOldCode();
			
			// The last direct child found anywhere after position wins.
			for (i = position + 1; i < lists.size(); i++) {
				if (lists.get(i).getLevel() - lists.get(parentPosition).getLevel() == 1) {
					if (lists.get(i).getOldCode().startsWith(parentCode)) {
						mAddPosition = i;
					}
					
				}
			}
			// Recurses from that child until a row has no child, leaving the last descendant in
			// mAddPosition. The recursion stops once no child is found, because mAddPosition then
			// still equals the position passed in, so callers must set mAddPosition to the start
			// position first.
			if (position != mAddPosition) {
				getChildSubjectNum(mAddPosition);
			}
		}

		/**
		 * Walks upward from position and stops at the first level-1 row, setting each ancestor
		 * (the nearest row above one level up, then its own parent) to selected.
		 */
		private void setParentChecked(int position) {
			int level = lists.get(position).getLevel();
			// With levels 1, 2 and 3 at rows 0 to 2, starting at row 2 selects row 1 and then row
			// 0. Row 0 is never i itself; it is reached only as i-1.
			for (int i = position; i > 0 ;i--) {
				if (lists.get(i).getLevel() == 1) {
					break;
				}
				if (lists.get(i-1).getLevel() == level - 1) {
					lists.get(i-1).setStatus(0);
					level--;
				}
			}

		}
		
		private void setChildUnchecked(int position){
			// Stops at the first following row that is not both deeper and prefixed by this row's
			// code, so only the contiguous subtree is cleared.
			for (int i = position; i < lists.size() - 1; i++) {
				if (lists.get(i + 1).getLevel() > lists.get(position).getLevel()
						&& lists.get(i + 1).getOldCode().startsWith(lists.get(position).getOldCode())) {
					lists.get(i + 1).setStatus(1);
				}else
					break;
			}
		}
		
        private String getDirection(String direction){
    		// Direction "1" shows the debit label 借 and "2" shows the credit label 贷; any other
    		// value falls back to the debit label.
    		String result = "借";
    		switch (direction) {
    		case "1":
    			result = "借";
    			break;
    		case "2":
    			result = "贷";
    			break;

    		default:
    			break;
    		}
    		return result;
    	}
        
        /**
         * Appends each node into the field list and then, recursively, its account items, so
         * children follow their parent in pre-order. A null list or null items are skipped.
         */
        protected ArrayList<OpiningBalanceResponse.LiabilitiesList> mergeList(ArrayList<OpiningBalanceResponse.LiabilitiesList> liabilitiesList){

    		if (liabilitiesList != null) {
    			for (int i = 0; i < liabilitiesList.size(); i++) {
    				lists.add(liabilitiesList.get(i));
    				if (liabilitiesList.get(i).getAccountItems() != null) {
    					mergeList(liabilitiesList.get(i).getAccountItems());
    				}
    			}
    		}
    		return lists;
    	}
        
        /**
         * Cached on the inflated row's tag, so a recycled row skips the findViewById lookups.
         */
        public final class ViewHolder {
            public CheckBox mCbxSubject;
    		public TextView mTvSubjectName,mTvBorrowOrLoan,mTvSubjectCode;
    		public LinearLayout mLLSubjectInfo;
    		public ImageView mIvAdd;
        }
    }
