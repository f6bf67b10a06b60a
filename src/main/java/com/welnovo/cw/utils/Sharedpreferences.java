/*
 * Keeps the logged-in user's record and assorted flags in private Android preferences. The record
 * lives in "user_info": mobile, id and token as plain strings, plus a Java-serialized Datas
 * object. That object's bytes are mapped one-to-one to ISO-8859-1 characters and then URL-encoded
 * into a storable string, and reading reverses those steps. The generic boolean, string and
 * integer setters write into the same file, so their keys must differ from MOBILE, ID, TOKEN and
 * DATAS, and cleanUserCache wipes them along with the user. The time, balance and hide values use
 * separate files. Every write ends with a synchronous commit.
 */
package com.welnovo.cw.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnovo.cw.request.IncUserLoginRequest;
import com.welnovo.cw.response.BaseStringResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Sharedpreferences {

    /**
     * 读取用户信息
     */
    public IncUserLoginRequest ReadSharedPreferences(Context context_thiz) {
        IncUserLoginRequest user_info_request = new IncUserLoginRequest();
        SharedPreferences share = context_thiz.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // Defaults differ by key: a missing mobile reads as an empty string, while a missing id or
        // token reads as null.
        String mobile = share.getString("MOBILE", "");
        String id = share.getString("ID", null);
        String token = share.getString("TOKEN", null);
        user_info_request.setToken(token);
        user_info_request.setMobile(mobile);
        user_info_request.setId(id);
        try {
            String redStr = share.getString("DATAS", "");
            // URL decoding first restores the ISO-8859-1 text that the write step produced;
            // getBytes with the same charset then turns each character back into exactly one byte.
            redStr = URLDecoder.decode(redStr, "UTF-8");
            ByteArrayInputStream bais = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The stored object must be a BaseStringResponse.Datas; a different class or
            // unreadable bytes throw, and that is caught below.
            user_info_request.setDatas((BaseStringResponse.Datas) ois.readObject());
            ois.close();
            bais.close();
        } catch (Exception e) {
            // Any failure only logs, and the returned object still carries mobile, id and token,
            // with datas left unset.
            e.printStackTrace();
        }

        return user_info_request;
    }

    /**
     * 保存用户信息
     */
    public void WriteSharedPreferences(Context context_thiz, String mobile, String id, String token, BaseStringResponse.Datas datas) {

        SharedPreferences.Editor sharedata = context_thiz.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(datas);
            // ISO-8859-1 maps every byte value 0 to 255 to one character, so the serialized bytes
            // survive as text; URL encoding then makes that text safe to store as a preference
            // string.
            String serStr = baos.toString("ISO-8859-1");
            serStr = URLEncoder.encode(serStr, "UTF-8");
            oos.close();
            baos.close();

            // All four puts sit inside the try; if serialization throws, none is written, and the
            // commit below keeps the previously saved values.
            sharedata.putString("DATAS", serStr);
            sharedata.putString("MOBILE", mobile);
            sharedata.putString("ID", id);
            sharedata.putString("TOKEN", token);
        } catch (Exception e) {
            e.printStackTrace();
        }

        sharedata.commit();
    }

    /**
     * 清楚用户信息缓存
     */
    public void cleanUserCache(Context context_thiz) {
        SharedPreferences.Editor sp = context_thiz.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        // Clears the entire "user_info" file, including every flag stored through the generic
        // setters.
        sp.clear();
        sp.commit();
    }

    /**
     * 获取用户Token
     */
    public String getUserToken(Context con) {
        // Each of these getters re-reads and deserializes the whole record just to return one
        // field.
        return ReadSharedPreferences(con).getToken();
    }

    /**
     * 获取用户ID
     */
    public String getUserId(Context con) {
        return ReadSharedPreferences(con).getId();
    }

    /**
     * 获取用户数据
     */
    public BaseStringResponse.Datas getDatas(Context con) {
        return ReadSharedPreferences(con).getDatas();
    }

    /**
     * Shares the "user_info" file with the user record, so cleanUserCache also removes these
     * values.
     */
    public void setBooleanValue(Context con, String name, boolean isTrue) {
        SharedPreferences.Editor editor = con.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putBoolean(name, isTrue);
        editor.commit();
    }

    public boolean getBooleanValue(Context con, String name) {
        SharedPreferences share = con.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // An unset name reads as false; the string getter below returns null and the integer
        // getter 0.
        return share.getBoolean(name, false);
    }

    public void setStringValue(Context con, String name, String value) {
        SharedPreferences.Editor editor = con.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putString(name, value);
        editor.commit();
    }

    public String getStringValue(Context con, String name) {
        return con.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString(name, null);
    }

    public void setIntegerValue(Context con, String name, int value) {
        SharedPreferences.Editor editor = con.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public int getIntegerValue(Context con, String name) {
        SharedPreferences share = con.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        return share.getInt(name, 0);
    }

    /**
     * 保存账户最新动态数据的时间
     */
    public void writeTime(Context context_thiz, String time) {

        // Stored in its own "account_time" file, so clearing the user cache does not touch it;
        // ReadTime returns an empty string when it was never written.
        SharedPreferences.Editor sharedata = context_thiz.getSharedPreferences("account_time", Context.MODE_PRIVATE).edit();
        sharedata.putString("TIME", time);
        sharedata.commit();
    }

    public String ReadTime(Context context_thiz) {
        SharedPreferences share = context_thiz.getSharedPreferences("account_time", Context.MODE_PRIVATE);
        return share.getString("TIME", "");
    }

    /**
     * 保存是否已经设置月初余额状态
     */
    public void writeIsBalance(Context context_thiz, int isbalance) {

        SharedPreferences.Editor sharedata = context_thiz.getSharedPreferences("isBalance", Context.MODE_PRIVATE).edit();
        sharedata.putInt("ISBALANCE", isbalance);
        sharedata.commit();
    }

    public int ReadIsBalance(Context context_thiz) {
        SharedPreferences share = context_thiz.getSharedPreferences("isBalance", Context.MODE_PRIVATE);
        // Defaults to 1 when never written, as the hide flag below also does.
        return share.getInt("ISBALANCE", 1);
    }

    /**
     * 保存是否创建默认收支项目
     */
    public void writeIsHide(Context context_thiz, int isHide) {

        SharedPreferences.Editor sharedata = context_thiz.getSharedPreferences("isHide", Context.MODE_PRIVATE).edit();
        sharedata.putInt("ISHIDE", isHide);
        sharedata.commit();
    }

    public int ReadIsHide(Context context_thiz) {
        SharedPreferences share = context_thiz.getSharedPreferences("isHide", Context.MODE_PRIVATE);
        return share.getInt("ISHIDE", 1);
    }


}
