/*
 * Shows a grid of four permission icons and opens PermissionManageActivity for the first three,
 * passing which one was tapped. onCreateView reads the user token, enables the options menu and
 * then builds the grid. initData fills the icon array in grid order before handing it to the
 * adapter, and registers the item listener that turns a position into a permission type.
 */
package com.welnovo.cw.fragmnet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welnovo.cw.R;
import com.welnovo.cw.fragment.BaseFragment;
import com.welnovo.cw.activity.PermissionManageActivity;
import com.welnovo.cw.adapter.PermissionsGridViewAdapter;
import com.welnovo.cw.utils.Sharedpreferences;

/**
 * 从gridview跳转到权限管理页面，通过传递一个type过去判断是哪个按钮跳过去
 */

public class PermissionManageFragment extends BaseFragment {

    private GridView mGridViewLists;
    /**
     * Drawable ids for the four cells, in grid order; the array index equals the grid position.
     */
    private int[] mPictureList = new int[4];
    private PermissionsGridViewAdapter mAdapter;
    private Sharedpreferences mSharedpreferences;
    private Context mContext;
    private String mUserToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_manage, null);
        mContext = getActivity();
        mSharedpreferences = new Sharedpreferences();
        mUserToken = mSharedpreferences.getUserToken(mContext);
        setHasOptionsMenu(true);/*表示可以拥有menu菜单*/
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        mGridViewLists = (GridView) view.findViewById(R.id.gv_permission_manage);
    }

    private void initData() {
        mPictureList[0] = R.drawable.permission_examine;
        mPictureList[1] = R.drawable.permission_borrow;
        mPictureList[2] = R.drawable.permission_project;
        mPictureList[3] = R.drawable.permission_endless;
        mAdapter = new PermissionsGridViewAdapter(mContext, mPictureList);
        mGridViewLists.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mGridViewLists.setOnItemClickListener(new clickListener());
    }

    /**
     * Maps a grid position to the permission_type extra: positions 0, 1 and 2 send 1, 2 and 3.
     */
    class clickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            Intent intent = new Intent(mContext, PermissionManageActivity.class);
            // Example: tapping the second icon (position 1) starts the activity with
            // permission_type 2.
            switch (position) {
                case 0:
                    intent.putExtra("permission_type", 1);
                    break;
                case 1:
                    intent.putExtra("permission_type", 2);
                    break;
                case 2:
                    intent.putExtra("permission_type", 3);
                    break;
                default:
                    break;

            }
            // Position 3, the last icon, starts nothing, and the intent built above is dropped.
            if (position != 3) {
                startActivity(intent);
            }
        }

    }

}
