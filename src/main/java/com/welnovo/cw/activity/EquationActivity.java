/*
 * Lets the user fill in the variables of a formula passed in under "formula", has the server
 * evaluate it, and hands the value back to the caller. The formula text is shown at the top and
 * each variable appears as an editable row in a list. As the user types, the adapter callback
 * copies each row's text into the matching variable of the formula object. Confirm then builds a
 * map from each variable's key to its input and sends it with the formula to the server. A
 * successful reply finishes the screen with RESULT_OK and the returned datas under "result", while
 * a failed reply or a transport error only shows a toast.
 */
package com.welnovo.cw.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.adapter.EquationAdapter;
import com.welnovo.cw.bean.FormulaBean;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.response.CommonDatasResponse;
import com.welnovo.cw.view.BanRollListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class EquationActivity extends BaseActivity implements OnClickListener {

    private static final String TAG   = EquationActivity.class.getSimpleName();

    // view start
    private ImageView           mBtnClose;
    private TextView            mTvE;
    private TextView            mTvZ;
    private BanRollListView     mBanRollListView;
    private Button              mBtnConfirm;
    // view end

    private EquationAdapter     mEquationAdapter;

    /**
     * Legend explaining the meaning of each colour; each colour word in it is tinted with the
     * colour it names when the text is built.
     */
    private String              mNoteText = "注：\n"
                                                  + "黑色为固定内容\n"
                                                  + "绿色为系统获取的数据\n"
                                                  + "红色为需要用户手工输入的数据\n"
                                                  + "蓝色为自动计算的结果\n";

    private FormulaBean         mFormula;

    private AccountVoucherRequestHelper mAccountVoucherRequestHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_equation);
        mAccountVoucherRequestHelper = AccountVoucherRequestHelper.getInstance();
        // 从 Intent 中取出公式
        mFormula = (FormulaBean) getIntent().getSerializableExtra("formula");
        // Logs whether the formula arrived; initDatas dereferences it right away, so a missing
        // extra fails there.
        Log.e(TAG, mFormula == null ? "mFormula is null" : "mFormula is not null");
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        mBtnClose = (ImageView) findViewById(R.id.equation_btn_close);
        mTvE = (TextView) findViewById(R.id.equation_tv_e);
        mTvZ = (TextView) findViewById(R.id.equation_tv_z);
        mBanRollListView = (BanRollListView) findViewById(R.id.equation_list);
        mBtnConfirm = (Button) findViewById(R.id.equation_btn_confirm);
    }

    private void initDatas() {
        mTvE.setText(mFormula.getShowContent());
        
        // 设置颜色
        SpannableStringBuilder style = new SpannableStringBuilder(mNoteText);
        // Each span starts at a colour character and ends two characters later, so it covers that
        // character and the one after it, for example the whole two-character colour word.
        for(int i = 0; i < mNoteText.length(); i++){
            if("黑".equals(String.valueOf(mNoteText.charAt(i)))){
                style.setSpan(new ForegroundColorSpan(Color.BLACK), i, i + 1
                        + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if("绿".equals(String.valueOf(mNoteText.charAt(i)))){
                style.setSpan(new ForegroundColorSpan(Color.GREEN), i, i + 1
                        + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if("红".equals(String.valueOf(mNoteText.charAt(i)))){
                style.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1
                        + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if("蓝".equals(String.valueOf(mNoteText.charAt(i)))){
                style.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + 1
                        + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        mTvZ.setText(style);
        // The coloured legend is fully built and then hidden, so it is not seen unless its
        // visibility is changed.
        mTvZ.setVisibility(View.GONE);
        
        mEquationAdapter = new EquationAdapter(this,
                mFormula.getFormulaVariables(), new EquationAdapter.FormulaVariableTextChangedCallBack() {
                    @Override
                    public void onChanged(int position, String text) {
                        Log.e(TAG, "position -> " + position);
                        Log.e(TAG, "changedText - > " + text);
                        // Positions from the adapter index the same list that was passed to it, so
                        // the typed text lands on the matching variable and is what confirm later
                        // sends.
                        mFormula.getFormulaVariables().get(position).setInputTxt(text);
                    }

                });
        mBanRollListView.setAdapter(mEquationAdapter);
    }

    private void initEvents() {
        mBtnClose.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.equation_btn_close:
                finish();
                break;
            case R.id.equation_btn_confirm:
                String formula = mFormula.getFormula();
                Map<String, String> variableMap = new HashMap<String, String>();
                // Keys are collected in list order, so if two variables share a key the later
                // input replaces the earlier one; a variable with no input text is put in with a
                // null value.
                for (FormulaBean.FormulaVariable variable : mFormula.getFormulaVariables()) {
                    variableMap.put(variable.getKey(), variable.getInputTxt());
                }
                mAccountVoucherRequestHelper.getFormulaResult(formula, variableMap, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        CommonDatasResponse response = JsonUtils.fromJson(responseString, CommonDatasResponse.class);
                        // On success the server's datas value is returned to the caller as the
                        // computed amount; otherwise the screen stays open and the server's
                        // message is shown so the user can correct the inputs.
                        if (response.isSuccess()) {
                            // 计算结果作为该行金额返回
                            setResult(RESULT_OK, new Intent().putExtra("result", response.getDatas()));
                            finish();
                        } else {
                            Toast.makeText(EquationActivity.this, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Transport failures show a fixed string resource rather than any text
                        // from the response.
                        Toast.makeText(EquationActivity.this, R.string.response_field, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    private boolean verify() {
        return true;
    }

}
