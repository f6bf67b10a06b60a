/*
 * DelSlideListView calls isCandelete before onDelete, and onDelete receives the list position
 * where the fling started.
 */
package com.welnovo.cw.widget;

/**
 * DelSlideListView 的删除回调: asked whether a row may be deleted, told when a row is slid away
 * to delete it, and told when a slide goes back.
 */
public interface OnDeleteListioner {

	boolean isCandelete(int position);

	void onDelete(int ID);

	void onBack();
}
