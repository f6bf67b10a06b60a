/*
 * Wraps the staff, admin and account-voucher request helpers for the expense screens. Each method
 * shows a progress dialog and starts an asynchronous request. Its callback either forwards the
 * parsed payload to the caller or toasts the server's message, then closes the dialog. getPhotoUrl
 * and saveApplicationForm share state through mCurrentAccountVoucher. A successful upload in
 * getPhotoUrl fills it, and saveApplicationForm with type 0 reads it, so on one instance the
 * upload reply must arrive before saving. Without that, the form goes out without the newly
 * uploaded photos.
 */
package com.welnovo.cw.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnovo.cw.BaseActivity;
import com.welnovo.cw.R;
import com.welnovo.cw.activity.BillDetailActivity;
import com.welnovo.cw.activity.ExpenseReimbursementActivity;
import com.welnovo.cw.activity.HomePageActivity;
import com.welnovo.cw.bean.AccountVoucherBean;
import com.welnovo.cw.bean.BillPhotoBean;
import com.welnovo.cw.bean.UnderlyingDocumentPhotoBean;
import com.welnovo.cw.fragment.ExpenseReimbursementFragment;
import com.welnovo.cw.fragment.StaffHomePageFragment;
import com.welnovo.cw.http.utils.JsonUtils;
import com.welnovo.cw.net.AccountVoucherRequestHelper;
import com.welnovo.cw.net.AdminRequestHelper;
import com.welnovo.cw.net.StaffRequestHelper;
import com.welnovo.cw.request.ExpenseReimbursementRequest;
import com.welnovo.cw.response.BaseStringResponse;
import com.welnovo.cw.response.ExpenseDepartmentResponse;
import com.welnovo.cw.response.ExpensePhotoResponse;
import com.welnovo.cw.response.ExpenseReimbursmentResponse;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the expense requests and posts results to the caller's Handler with what codes 1, 2, 4 and
 * 5. Every method casts context to BaseActivity, so context must be one. Each call obtains its own
 * Message, which its callback sends.
 */
public class ExpenseReimbursmentResponseData {

    /**
     * Shared by every instance and set once by the static initializer below; getPhotoUrl declares
     * a local of another helper type under the same name, which hides this field inside that
     * method.
     */
    private static StaffRequestHelper helper;
    /**
     * Null until the first upload reply reaches getPhotoUrl's onSuccess; after that it holds only
     * the photos returned by the latest upload, and saveApplicationForm reads it for type 0.
     */
    private AccountVoucherBean mCurrentAccountVoucher;
    private String userToken;

    static {
        helper = StaffRequestHelper.getInstance();
    }

    /**
     * Fetches the classification list for the given type and posts it with what 1; the type value
     * is passed on to getClassifyList unchanged.
     */
    public void getExpenseType(final Context context, String userToken, int type, final Handler mHandler) {
        ((BaseActivity) context).showProgressDialog(context.getString(R.string.loading));
        final Message message = mHandler.obtainMessage();
        helper.getClassifyList(userToken, type, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ExpenseReimbursmentResponse classFly = new ExpenseReimbursmentResponse();
                classFly = JsonUtils.fromJson(s, ExpenseReimbursmentResponse.class);
                // When the reply's success flag is false the handler receives nothing, so a caller
                // waiting on what 1 gets only the toast.
                if (classFly.isSuccess()) {
                    message.what = 1;
                    message.obj = classFly.getDatas();
                    mHandler.sendMessage(message);
                } else {
                    Toast.makeText(context, classFly.getMessage(), Toast.LENGTH_SHORT).show();
                }
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Network or HTTP failure: a generic string is toasted and no message reaches the
                // handler.
                Toast.makeText(context, context.getString(R.string.response_field), Toast.LENGTH_SHORT).show();
                ((BaseActivity) context).dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the department list through the admin helper singleton rather than the static staff
     * helper and posts it with what 2.
     */
    public void getDepartment(final Context context, String userToken, final Handler mHandler) {
        ((BaseActivity) context).showProgressDialog(context.getString(R.string.loading));
        final Message message = mHandler.obtainMessage();
        AdminRequestHelper ah = null;
        if (ah == null) {
            ah = AdminRequestHelper.getInstance();
        }
        ah.getDepartmentList(userToken, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ExpenseDepartmentResponse department = new ExpenseDepartmentResponse();
                department = JsonUtils.fromJson(s, ExpenseDepartmentResponse.class);
                if (department.isSuccess()) {
                    message.what = 2;
                    message.obj = department.getDatas();
                    mHandler.sendMessage(message);
                } else {
                    Toast.makeText(context, department.getMessage(), Toast.LENGTH_SHORT).show();
                }
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, context.getString(R.string.response_field), Toast.LENGTH_SHORT).show();
                ((BaseActivity) context).dismissProgressDialog();
            }
        });
    }

    /**
     * Fetches the photos of one application form and posts them with what 4; the three empty
     * strings fill the other filter arguments of getExpensePhoto.
     */
    public void getPhotoList(final Context context, String token, int applicationFormId, final Handler mHandler) {
        ((BaseActivity) context).showProgressDialog(context.getString(R.string.loading));
        final Message message = mHandler.obtainMessage();
        helper.getExpensePhoto(token, "", "", "", applicationFormId, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                ExpensePhotoResponse photos = new ExpensePhotoResponse();
                photos = JsonUtils.fromJson(s, ExpensePhotoResponse.class);
                // On a false success flag only the server message is shown and what 4 is never
                // sent.
                if (photos.isSuccess()) {
                    message.what = 4;
                    message.obj = photos.getDatas();
                    mHandler.sendMessage(message);
                } else {
                    Toast.makeText(context, photos.getMessage(), Toast.LENGTH_SHORT).show();
                }
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                Toast.makeText(context, context.getString(R.string.response_field), Toast.LENGTH_SHORT).show();
                ((BaseActivity) context).dismissProgressDialog();
            }
        });
    }

    /**
     * Uploads the new local photos and, on success, sends what 5 with no obj; the uploaded path
     * and url pairs are kept in mCurrentAccountVoucher for a later saveApplicationForm call on
     * this instance.
     */
    public void getPhotoUrl(final Context context, String token, List<UnderlyingDocumentPhotoBean> underlyingDocumentPhotos, final Handler mHandler) {
        final Message message = mHandler.obtainMessage();
        userToken = token;
        ((BaseActivity) context).showProgressDialog(context.getString(R.string.saving));
        // Stays null when the list is null or empty, and in that case null is what addAccImg
        // receives.
        List<File> fileList = null;
        if (underlyingDocumentPhotos != null && underlyingDocumentPhotos.size() > 0) {
            fileList = new ArrayList<File>();
            for (UnderlyingDocumentPhotoBean item : underlyingDocumentPhotos) {
                // A photo is uploaded only if it has a local path and neither a server path nor a
                // url. Example: three beans with local path only, local path plus url, and nothing
                // at all; only the first becomes a File.
                if (!TextUtils.isEmpty(item.getLocalPath()) && TextUtils.isEmpty(item.getPhotoPath()) && TextUtils.isEmpty(item.getPhotoUrl())) {
                    File file = new File(item.getLocalPath());
                    fileList.add(file);
                }
            }
        }
        // Resolves to the account-voucher helper, not the static staff helper, for the rest of
        // this method.
        final AccountVoucherRequestHelper helper = AccountVoucherRequestHelper.getInstance();
        helper.addAccImg(context, token, fileList, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The voucher is replaced before the success flag is checked, so a false flag
                    // or a JSON error leaves an empty, non-null voucher. A later save of type 0
                    // then adds no uploaded photos.
                    mCurrentAccountVoucher = new AccountVoucherBean();
                    JSONObject jo = new JSONObject(responseString);
                    boolean success = jo.getBoolean("success");
                    if (success) {
                        // datas is turned into text and parsed again as an array; if it is not an
                        // array a JSONException is thrown and caught below, and no message is
                        // sent.
                        String data = String.valueOf(jo.get("datas"));
                        JSONArray jsonArray = new JSONArray(data);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // get throws JSONException when path or url is absent; the catch then
                            // stops the loop, leaving the voucher with only the entries added
                            // before it.
                            String path = (String) jsonObject.get("path");
                            String url = (String) jsonObject.get("url");
                            UnderlyingDocumentPhotoBean udpb = new UnderlyingDocumentPhotoBean();
                            udpb.setPhotoPath(path);
                            udpb.setPhotoUrl(url);
                            mCurrentAccountVoucher.getUnderlyingDocumentPhotos().add(udpb);
                        }
                        // The handler gets only the code 5; the photo data is read by
                        // saveApplicationForm, not by the message.
                        message.what = 5;
                        mHandler.sendMessage(message);
                    } else {
                        Toast.makeText(context, String.valueOf(jo.get("message")), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((BaseActivity) context).dismissProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A status of 0 gets the timeout text; any other failing status gets the generic
                // response text.
                if (statusCode == 0) {
                    Toast.makeText(context, context.getString(R.string.error_connect_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.response_field), Toast.LENGTH_SHORT).show();
                }
                ((BaseActivity) context).dismissProgressDialog();
            }
        });
    }


    /**
     * Only type 0 rebuilds the photo list: uploads from getPhotoUrl on this instance, then the
     * already uploaded photos of list. Other types send billBean's
     * photos unchanged. The token actually sent is read from saved preferences.
     */
    public void saveApplicationForm(final Context context, String userToken, String token, ExpenseReimbursementRequest billBean, List<BillPhotoBean> list, int type) {
        ((BaseActivity) context).showProgressDialog(context.getString(R.string.saving));
        // A copy of the voucher's photo list, whose urls are placed first in the outgoing photo
        // list.
        ArrayList<UnderlyingDocumentPhotoBean> photoBeans = new ArrayList<UnderlyingDocumentPhotoBean>();
        ArrayList<ExpenseReimbursementRequest.ApplicationFormPhotos> billPhotoBeans = new ArrayList<ExpenseReimbursementRequest.ApplicationFormPhotos>();
        if (type == 0) {
            if (mCurrentAccountVoucher != null) {
                photoBeans.addAll(mCurrentAccountVoucher.getUnderlyingDocumentPhotos());
                //Set uploaded voucher photo url
                for (int i = 0; i < photoBeans.size(); i++) {
                    // ApplicationFormPhotos is an inner class of the request, so each instance has
                    // to be made through billBean. Example: two uploads u1, u2 and a list holding
                    // l1 give urls in the order u1, u2, l1.
                    ExpenseReimbursementRequest.ApplicationFormPhotos bean = billBean.new ApplicationFormPhotos();
                    bean.setUrl(photoBeans.get(i).getPhotoUrl());
                    billPhotoBeans.add(bean);
                }
            }
            //Set photo url from the given list
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    ExpenseReimbursementRequest.ApplicationFormPhotos bean = billBean.new ApplicationFormPhotos();
                    bean.setUrl(list.get(i).getUrl());
                    billPhotoBeans.add(bean);
                }
            }
            // Replaces any photos billBean already had, with an empty list when both the voucher
            // and the list supply none.
            billBean.setApplicationFormPhotos(billPhotoBeans);
        }
        ArrayList<ExpenseReimbursementRequest> resultList = new ArrayList<ExpenseReimbursementRequest>();
        resultList.add(billBean);
        // The single form is wrapped in a list, so the server receives a JSON array holding one
        // object.
        String bill_json = JsonUtils.toJson(resultList, List.class);
        //设置User token
        helper.saveApplicationForm(bill_json, new Sharedpreferences().getUserToken(context), new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                ((BaseActivity) context).dismissProgressDialog();

                BaseStringResponse response = new BaseStringResponse();
                response = JsonUtils.fromJson(responseString, BaseStringResponse.class);
                if (response.isSuccess()) {
                    Toast.makeText(context, context.getString(R.string.submit) + context.getString(R.string.success), Toast.LENGTH_SHORT).show();
                    // Each open screen is reached through its static getInstance field and checked
                    // for null before being closed.
                    if (BillDetailActivity.getInstance != null) {
                        BillDetailActivity.getInstance.finish();
                    }
                    if (ExpenseReimbursementFragment.getInstance != null) {
                        // When the reimbursement fragment is live, the home page switches its
                        // content to the staff home fragment with the home title and code 8.
                        Fragment newContent = new StaffHomePageFragment();
                        String title = context.getString(R.string.homepage);
                        HomePageActivity.getInstance.switchConent(newContent, title, 8);
                    }
                    if (ExpenseReimbursementActivity.getInstance != null) {
                        ExpenseReimbursementActivity.getInstance.finish();
                    }

                } else {
                    Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ((BaseActivity) context).dismissProgressDialog();
                // Failure shows the throwable's own message rather than a resource string.
                Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
