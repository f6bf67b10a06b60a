/*
 * A single callback with no arguments, which DelSlideListView calls on each tap.
 */
package com.welnovo.cw.widget;

/**
 * DelSlideListView 的单击回调: a tap (finger down and up without a slide) on the list.
 */
public interface ListViewonSingleTapUpListenner {

	void onSingleTapUp();
}
