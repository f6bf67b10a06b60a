/*
 * Lets the user pick a statement period on two wheels, a year wheel and a combined
 * month/quarter/year wheel, and opens StatementsActivity for that period. The year array holds
 * 2000–2050 plus an extra copy of each end. The month array interleaves months with quarter and
 * year markers, also with copies at each end. updateYearView and updateMonthView move the wheels
 * off those copies so scrolling wraps around. Tapping a month-wheel item turns the selected year
 * and item into start and end dates and a date type; the previous/next labels step the month wheel
 * by one, and the title-bar search button opens StatementsSelectTimeActivity.
 */
package com.welnovo.cw.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelClickedListener;
import antistatic.spinnerwheel.WheelScroller;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.welnovo.cw.R;
import com.welnovo.cw.activity.StatementsActivity;
import com.welnovo.cw.activity.StatementsSelectTimeActivity;
import com.welnovo.cw.utils.CxbDUtils;
import com.welnovo.cw.utils.DateUtil;

public class StatementsFragment extends BaseFragment {
    private Context mContext;
    private TextView mTvPreviousMonth;
    private TextView mTvNextMonth;
    private LinearLayout right_menu;
    private ImageButton mIBSearch;
    private AbstractWheel mWheelYear;
    private AbstractWheel mWheelMonth;
    private ArrayWheelAdapter<String> mAdapterYear;
    private ArrayWheelAdapter<String> mAdapterMonth;
    /**
     * 53 slots filled by initData: index 0 is "2050", indices 1–51 are 2000–2050, and index 52 is
     * "2000".
     */
    private String[] mYearArr = new String[53];
    /**
     * 19 items: months 1–12 in groups of three, each group followed by its quarter marker at 4, 8,
     * 12 and 16, then "年" at 17 for the whole year. Index 0 copies 17 and index 18 copies 1, so
     * the wheel can wrap.
     */
    private String[] mMonthArr = {"年", "1", "2", "3",
            "一", "4", "5", "6",
            "二", "7", "8", "9",
            "三", "10", "11", "12",
            "四", "年", "1"};
    /**
     * Defaults that initData replaces with the current date.
     */
    private String mCurrentYear = "2015";
    private String mCurrentMonth = "10";
    private TextView mTvQuarter;
    private TextView mTvMonth;
    protected WheelScroller mScroller;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView, which uses it for both wheel adapters and the intents.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statements, null);
        mTvPreviousMonth = (TextView) view.findViewById(R.id.tv_previous_month);
        mTvNextMonth = (TextView) view.findViewById(R.id.tv_next_month);
        mTvPreviousMonth.setOnClickListener(new clickListener());
        mTvNextMonth.setOnClickListener(new clickListener());
        // Looks up views in the host activity's layout, not in this fragment's view.
        initTitleMenu();
        mWheelYear = (AbstractWheel) view.findViewById(R.id.ampm_top);
        mAdapterYear = new ArrayWheelAdapter<String>(mContext, mYearArr);
        mAdapterYear.setItemResource(R.layout.wheel_text_centered);
        mAdapterYear.setItemTextResource(R.id.tv_year_number);
        mWheelYear.setViewAdapter(mAdapterYear);
        mWheelMonth = (AbstractWheel) view.findViewById(R.id.ampm_bottom);
        mAdapterMonth = new ArrayWheelAdapter<String>(mContext, mMonthArr);
        mAdapterMonth.setItemResource(R.layout.wheel_text_month_centered);
        mAdapterMonth.setItemTextResource(R.id.tv_month_number);
        mAdapterMonth.setItemMonthResource(R.id.tv_month);
        mAdapterMonth.setItemQuarterResource(R.id.tv_quarter);
        mAdapterMonth.setItemQuarterOfYearResourceId(R.id.tv_quarter_of_year);
        mWheelMonth.setViewAdapter(mAdapterMonth);
        // Positions both wheels and sets the neighbour labels, so it must come after the adapter
        // setup and after both text views are looked up.
        initData();
        mWheelMonth.addClickingListener(new OnWheelClickedListener() {
            @Override
            public void onItemClicked(AbstractWheel wheel, int itemIndex) {

                String sdate = "";
                String edate = "";
                int statementtype = 3; //1:按年，2：按季，3：按月
                // The year comes from the year wheel's current item. The end copies hold the same
                // years, so index 0 or 52 still gives 2050 or 2000.
                String year = mYearArr[mWheelYear.getCurrentItem()];
                // Labels accepted by CxbDUtils.isNumeric are single months. For example, item 6
                // ("5") gives month 4, and edate is the last day of that zero-based month.
                if (CxbDUtils.isNumeric(mMonthArr[itemIndex])){
                    //按月
                    int month = Integer.parseInt(mMonthArr[itemIndex])-1;
                    sdate = year+"-"+1+"-"+1;
                    edate = DateUtil.getLastDayOfMonth(Integer.parseInt(year), month);
                    statementtype = 3;
                }else{
                    //按季度
                    int month = 0;
                    // Quarter markers map to the zero-based first month of their quarter. Item 8
                    // ("二") gives month 3, so the range runs from the first day of month 3 to the
                    // last day of month 5. Any other non-numeric item, such as 0, keeps month 0.
                    switch (itemIndex) {
                        case 4:
                            month = 0;
                            break;
                        case 8:
                            month = 3;
                            break;
                        case 12:
                            month = 6;
                            break;
                        case 16:
                            month = 9;
                            break;
                        case 17:
                            month = 0;
                            break;
                    }
                    sdate = DateUtil.getFirstDayOfMonth(Integer.parseInt(year), month);
                    edate = DateUtil.getLastDayOfMonth(Integer.parseInt(year), month + 2);
                    statementtype = 2;
                    // Item 17 ("年") keeps the month-0 start but ends on the last day of month 11,
                    // covering the whole year with type 1.
                    if (itemIndex == 17){
                        edate = DateUtil.getLastDayOfMonth(Integer.parseInt(year), 11);
                        statementtype = 1;
                    }
                }
                Intent intent = new Intent(mContext, StatementsActivity.class);
                intent.putExtra("startTime", sdate);
                intent.putExtra("endTime", edate);
                intent.putExtra("dateType", statementtype);

                startActivity(intent);
            }
        });
        // 月份滚轮滚动时
        mWheelMonth.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {

                // Every scroll relabels the neighbours and moves the wheel off the end copies.
                updateMonthView(newValue);
            }
        });
        // 年滚轮滚动时
        mWheelYear.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // Moves the year wheel off its end copies as it scrolls.
                updateYearView(newValue);
            }
        });
        return view;
    }

    private void initData() {
        // 首尾各额外添加一个年份（2050 和 2000），用于滚轮循环跳转
        mYearArr[0] = "2050";
        // i runs from 0 to 50 and writes indices 1–51: i=5 puts "2005" at 6, i=10 puts "2010" at
        // 11, and i=50 puts "2050" at 51. The "200" prefix keeps years below 2010 at four digits.
        for (int i = 0; i < 51; i++) {
            if (i < 10) {
                mYearArr[i + 1] = "200" + i;
            } else {
                mYearArr[i + 1] = "20" + i;
            }
        }
        mYearArr[52] = "2000";
        mCurrentYear = DateUtil.getCurrentYear(); // 当前年份
        mCurrentMonth = DateUtil.getCurrentMonth();
        // 查找当前年、当前月所在位置
        int candefaultyear = mYearArr.length - 1;
        // A month that matches no label leaves item 0, which updateMonthView turns into item 17,
        // the whole year. "1" matches index 1 before its copy at 18.
        int candefaultmonth = 0;
        // If the current year is not found, the wheel starts on 52, which updateYearView moves to
        // 1 (2000). The search takes the first match, so 2050 matches index 0 and is likewise
        // moved to 51.
        for (int i = 0; i < mYearArr.length; i++) {
            if (mCurrentYear.equals(mYearArr[i])) {
                candefaultyear = i ;
                break;
            }
        }
        for (int i = 0; i < mMonthArr.length; i++) {
            if (mCurrentMonth.equals(mMonthArr[i])) {
                candefaultmonth = i;
                break;
            }
        }

        mWheelYear.setCurrentItem(candefaultyear); // 初始化时显示的Item,直接定位到当前年
        mWheelMonth.setCurrentItem(candefaultmonth);
        // These calls apply the end-copy jumps and the neighbour labels for the starting items.
        updateMonthView(candefaultmonth);
        updateYearView(candefaultyear);
    }

    /**
     * Shows the search button in the host activity's title bar; onDestroy hides it again.
     */
    private void initTitleMenu() {
        // 标题
        right_menu = (LinearLayout) getActivity().findViewById(R.id.right_menu);
        mIBSearch = (ImageButton) getActivity().findViewById(R.id.right_btn);
        right_menu.setVisibility(View.VISIBLE);
        mIBSearch.setVisibility(View.VISIBLE);
        mIBSearch.setBackgroundResource(R.drawable.title_search);
        mIBSearch.setOnClickListener(new clickListener());

    }

    /**
     * itemIndex is the month wheel's item, 0..18. Items 0 and 18 jump to their twins 17 and
     * 1 and recurse once for the labels. Other items label their neighbours with 季 for quarters,
     * 度 for the year and 月 for months, e.g. item 5 shows "一季" and "5月", item 1 "年度".
     */
    private void updateMonthView(int itemIndex) {
        if (itemIndex == 0) { //首项跳到年度
            mCurrentMonth = "年度";//当前月份
            mWheelMonth.setCurrentItem(17);// 设置UI
            updateMonthView(17);
        } else if (itemIndex == 18) { //末项跳回1月
            mCurrentMonth = "1";//当前月份
            mWheelMonth.setCurrentItem(1);// 设置UI
            updateMonthView(1);
        } else {
            // Items 0 and 18 are handled above, so itemIndex-1 and itemIndex+1 stay within 0..18
            // here.
            if (!CxbDUtils.isNumeric(mMonthArr[itemIndex-1])){
                if (mMonthArr[itemIndex - 1].contains("年")){
                    mTvPreviousMonth.setText(mMonthArr[itemIndex - 1] + "度");
                }else{
                    mTvPreviousMonth.setText(mMonthArr[itemIndex - 1] + "季");
                }
            }else {
                mTvPreviousMonth.setText(mMonthArr[itemIndex - 1] + "月");
            }

            if (!CxbDUtils.isNumeric(mMonthArr[itemIndex+1])){
                if (mMonthArr[itemIndex+1].contains("年")){
                    mTvNextMonth.setText(mMonthArr[itemIndex + 1] + "度");
                }else{
                    mTvNextMonth.setText(mMonthArr[itemIndex + 1] + "季");
                }
            }else{
                mTvNextMonth.setText(mMonthArr[itemIndex + 1] + "月");
            }

        }
    }

    /**
     * itemIndex is the year wheel's item. The copies at 0 and 52 move to the same year at 51
     * and 1, so scrolling past either end wraps around.
     */
    private void updateYearView(int itemIndex) {
        // Acts only on the end copies. mCurrentYear is set here, but the tap handler reads the
        // year from mYearArr through the wheel position.
        if (itemIndex == 0) { //首项2050跳到对应的2050
            mCurrentYear = "2050";//当前年年份
            mWheelYear.setCurrentItem(51);// 设置UI
        }
        if (itemIndex == 52) { //末项2000跳回对应的2000
            mCurrentYear = "2000";//当前年年份
            mWheelYear.setCurrentItem(1);// 设置UI
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // These title-bar views belong to the host activity, so they are hidden when this fragment
        // goes away.
        mIBSearch.setVisibility(View.GONE);
        right_menu.setVisibility(View.GONE);

        super.onDestroy();
    }

    class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_previous_month: //减少一个position更新ui
                    // Stepping back from item 1 reaches item 0, which updateMonthView moves to 17;
                    // stepping forward from 17 reaches 18, which moves to 1.
                    mWheelMonth.setCurrentItem(mWheelMonth.getCurrentItem() - 1);
                    updateMonthView(mWheelMonth.getCurrentItem());
                    break;
                case R.id.tv_next_month:
                    mWheelMonth.setCurrentItem(mWheelMonth.getCurrentItem() + 1);
                    updateMonthView(mWheelMonth.getCurrentItem());
                    break;
                case R.id.right_btn:
                    Intent intent = new Intent(mContext, StatementsSelectTimeActivity.class);
                    // Passes Activity.RESULT_OK (-1) under the "setResult" key; the activity
                    // starts without a result being requested.
                    intent.putExtra("setResult", Activity.RESULT_OK);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
