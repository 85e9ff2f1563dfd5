/*
 * Stores the app's settings and cached values in a private SharedPreferences file named "params",
 * with one setter and one getter per key. The constructor only keeps the Context, and init must
 * run before any other method, because every accessor goes through prefs, which stays null until
 * then. Each setter opens an editor, puts one value and calls commit, which writes synchronously
 * before returning. Most getters read prefs on every call. refresh, set_params and several getters
 * also copy values into public fields, so those fields hold whatever was last loaded, not the live
 * stored value.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.content.SharedPreferences;

public class ParamMng {

    /**
     * Only the Context is kept here; prefs is still null, so calling refresh or any getter or
     * setter before init throws NullPointerException.
     */
    public ParamMng(final Context c) {
        context = c;
    }

    public void init() {
        // RecommendActivity opens the same file name with MODE_PRIVATE, so keys such as
        // IsUpdatePeople and IsPush written there are read here and the reverse.
        prefs = context.getSharedPreferences("params", Context.MODE_PRIVATE);
    }

    public void refresh() {
        // Loads five keys into the public cache fields; when a key is absent, its field gets the
        // default shown on that line.
        m_ip = prefs.getString("ip", "www.directory.example");
        m_port = prefs.getString("port", "80");
        m_apk_url = prefs.getString("apk", "http://www.directory.example/ios/dhtest/Contact.apk");
        // The default here is the four-letter text "null", not a null reference, so callers that
        // test for an unset code must compare strings.
        m_jgbm = prefs.getString("jgbm", "null");
        m_jtbm = prefs.getString("jtbm", "null");
    }

    public void get_params(String ip, String port, String url) {
        ip = m_ip;
        url = m_apk_url;
        port = m_port;
    }

    public void set_params(String ip, String port, String url) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("ip", ip);
        mEditor.putString("port", port);
        mEditor.putString("apk", url);
        mEditor.commit();
        // Reloads the cache fields so m_ip, m_port and m_apk_url match what was just committed; it
        // also reloads m_jgbm and m_jtbm as a side effect.
        refresh();
    }

    public void setIsUpdateApp(String is) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("IsUpdateApp", is);
        mEditor.commit();
    }

    public void setTZDelDate(String _date) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("TZUpdateDate", _date);
        mEditor.commit();
    }

    public String getTZDelDate() {
        // The key is "TZUpdateDate" even though the methods are named for a delete date; a missing
        // key reads as "0".
        String str = prefs.getString("TZUpdateDate", "0");
        return str;
    }

    public String getIsUpdateApp() {
        // A missing key reads as "1", so code that tests for "1" treats an unset flag the same as
        // one set to "1".
        String is = prefs.getString("IsUpdateApp", "1");
        return is;
    }

    public void setIsUpdatePeople(String is) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("IsUpdatePeople", is);
        mEditor.commit();
    }

    public String getIsUpdatePeople() {
        // RecommendActivity writes this same key as "0" or "1" and also uses "1" as its default,
        // so both sides agree on an unset value.
        String is = prefs.getString("IsUpdatePeople", "1");
        return is;
    }

    public void setIsPush(String is) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("IsPush", is);
        mEditor.commit();
    }

    public String getIsPush() {
        // Shares this key with RecommendActivity's push toggle, which is stored as the string "0"
        // or "1" with a default of "1".
        String is = prefs.getString("IsPush", "1");
        return is;
    }

    public void SetPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("phoneNumber", phoneNumber);
        mEditor.commit();
    }

    public String GetPhoneNumber() {
        try {
            // getString throws ClassCastException when the key holds a value that is not a String;
            // the catch turns that case into an empty string.
            m_phoneNumber = prefs.getString("phoneNumber", "");
        } catch (Exception e) {
            m_phoneNumber = "";
        }
        return m_phoneNumber;
    }

    public void SetJGBM(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Writes only the stored value; m_jgbm keeps its old content until GetJGBM or refresh runs
        // again.
        mEditor.putString("jgbm", code);
        mEditor.commit();
    }

    public String GetJGBM() {
        // Refreshes the m_jgbm cache as a side effect, so the field and the return value match
        // after this call.
        m_jgbm = prefs.getString("jgbm", "null");
        return m_jgbm;
    }

    public void SetJTBM(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // As with SetJGBM, m_jtbm is updated only by GetJTBM or refresh, not by this setter.
        mEditor.putString("jtbm", code);
        mEditor.commit();
    }

    public String GetJTBM() {
        m_jtbm = prefs.getString("jtbm", "null");
        return m_jtbm;
    }

    public void SetXM(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("xm", code);
        mEditor.commit();
    }

    public String GetXM() {
        // This getter and the ones for jtmc, time, count, jgmc and webcount below follow one
        // pattern: read the key, store it in its m_ field, and return it, using the text "null" as
        // the default.
        m_xm = prefs.getString("xm", "null");
        return m_xm;
    }

    public void SetJTMC(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("jtmc", code);
        mEditor.commit();
    }

    public String GetJTMC() {
        m_jtmc = prefs.getString("jtmc", "null");
        return m_jtmc;
    }

    public void SetTIME(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("time", code);
        mEditor.commit();
    }

    public String GetTIME() {
        m_time = prefs.getString("time", "null");
        return m_time;
    }

    public void SetCOUNT(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The count is stored as a String, not an int, so it must be read back with getString;
        // reading it with getInt would throw ClassCastException.
        mEditor.putString("count", code);
        mEditor.commit();
    }

    public String GetCOUNT() {
        m_count = prefs.getString("count", "null");
        return m_count;
    }

    public void SetJGMC(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("jgmc", code);
        mEditor.commit();
    }

    public String GetJGMC() {
        m_jgmc = prefs.getString("jgmc", "null");
        return m_jgmc;
    }

    public void SetWEBCOUNT(String code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Like "count", the web count is stored as text and must be parsed by the caller if it is
        // needed as a number.
        mEditor.putString("webcount", code);
        mEditor.commit();
    }

    public String GetWEBCOUNT() {
        m_webcount = prefs.getString("webcount", "null");
        return m_webcount;
    }

    public void SetLOGIN(Boolean code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // putBoolean takes a primitive, so passing a null Boolean throws NullPointerException when
        // it is unboxed.
        mEditor.putBoolean("login", code);
        mEditor.commit();
    }

    public Boolean GetLOGIN() {
        // The key "login" is separate from "IsLogin", which setIsLogin and getIsLogin use; the two
        // flags do not affect each other.
        login = prefs.getBoolean("login", false);
        return login;
    }

    public void SetInit(boolean code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putBoolean("IsInit", code);
        mEditor.commit();
    }

    public Boolean GetInit() {
        // Returns false until SetInit(true) has been committed.
        IsInit = prefs.getBoolean("IsInit", false);
        return IsInit;
    }

    public void SetPhoneState(String state) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("PhoneState", state);
        mEditor.commit();
    }

    public String GetPhoneState() {
        // An absent state reads as an empty string, not as "null".
        phoneState = prefs.getString("PhoneState", "");
        return phoneState;
    }

    public void setGroupUpdateDate(String date) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("GroupUpdateDate", date);
        mEditor.commit();
    }

    public String getGroupUpdateDate() {
        // Also caches the value in groupUpdateDate; the default is an empty string.
        groupUpdateDate = prefs.getString("GroupUpdateDate", "");
        return groupUpdateDate;
    }

    public void setIsLogin(boolean code) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putBoolean("IsLogin", code);
        mEditor.commit();
    }

    public Boolean getIsLogin() {
        // Reads "IsLogin", which is independent of the "login" key above.
        IsLogin = prefs.getBoolean("IsLogin", false);
        return IsLogin;
    }

    public String getString(String name, String value) {
        // Lets callers read any String key in the file by name, including keys that have no
        // dedicated getter, such as those RecommendActivity writes; for example,
        // getString("IsNotification", "1").
        String str = prefs.getString(name, value);
        return str;
    }

    public void setQY(String qy) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The keys "qy" and "defualt_qy" are two separate entries, and the key is spelled exactly
        // as written here.
        mEditor.putString("qy", qy);
        mEditor.commit();
    }

    public String getQY() {
        return prefs.getString("qy", "");
    }

    public void setDefualtQY(String qy) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("defualt_qy", qy);
        mEditor.commit();
    }

    public String getDefualtQY() {
        return prefs.getString("defualt_qy", "");
    }

    public void setInitBMMC(boolean is) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Stored under "isbmmc"; the getter returns false until this flag has been set.
        mEditor.putBoolean("isbmmc", is);
        mEditor.commit();
    }

    public boolean getInitBMMC() {
        return prefs.getBoolean("isbmmc", false);
    }

    public String getToken() {
        String is = "";
        try {
            is = prefs.getString("Token", "");
        } catch (Exception e) {

        }
        return is;
    }

    public void setToken(String Token) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("Token", Token);
        mEditor.commit();
    }

    // 手势密码
    public void setGesturePassword(String pwd) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The string is put into the preferences file unchanged under "gesturepwd"; the getter
        // returns an empty string when none has been set.
        mEditor.putString("gesturepwd", pwd);
        mEditor.commit();
    }

    public String getGesturePassword() {
        return prefs.getString("gesturepwd", "");
    }

    public void setIsShowCH(String show) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("isShowCH", show);
        mEditor.commit();
    }

    public String getIsShowCH() {
        // A missing key reads as "1", the same as the other string flags in this class.
        return prefs.getString("isShowCH", "1");
    }

    // 判断是否第一次加载
    public void setInitLead(boolean flag) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Returns false on a fresh install until this flag is committed as true.
        mEditor.putBoolean("isLeaded", flag);
        mEditor.commit();
    }

    public boolean getInitLead() {
        return prefs.getBoolean("isLeaded", false);
    }

    // 启动信息
    public void setStartInfo(String info) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Start and advertise info are stored as opaque strings, and callers must parse them
        // themselves.
        mEditor.putString("startInfo", info);
        mEditor.commit();
    }

    public String getStartInfo() {
        return prefs.getString("startInfo", "");
    }

    // 广告信息
    public void setAdvertiseInfo(String info) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("advertiseInfo", info);
        mEditor.commit();
    }

    public String getAdvertiseInfo() {
        return prefs.getString("advertiseInfo", "");
    }

    // 是否是删除状态
    public void setIsDeleteIconFile(boolean flag) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putBoolean("isDeleteIconFile", flag);
        mEditor.commit();
    }

    public boolean getIsDeleteIconFile() {
        return prefs.getBoolean("isDeleteIconFile", false);
    }

    // 新发布通知类型
    public void setDM_TZLX(String dm_json) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The string is stored without being parsed or checked, and reads back as an empty string
        // when absent.
        mEditor.putString("dm_tzlx", dm_json);
        mEditor.commit();
    }

    public String getDM_TZLX() {
        return prefs.getString("dm_tzlx", "");
    }

    // 新发布通知日期
    public void setDM_Date(String date) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("dm_date", date);
        mEditor.commit();
    }

    public String getDM_Date() {
        return prefs.getString("dm_date", "");
    }

    public void setCommentTime(String date) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // A missing comment time reads as "0", not as an empty string.
        mEditor.putString("comment_time", date);
        mEditor.commit();

    }

    public String getCommentTime() {
        return prefs.getString("comment_time", "0");
    }

    // loaderpage版本
    public void setLoaderPageVersion(String version) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The setter and the getter use the same key, "loader_pager_version", even though the
        // method names differ; a missing key reads as "0".
        mEditor.putString("loader_pager_version", version);
        mEditor.commit();
    }

    public String getLoaderPagerVersion() {
        return prefs.getString("loader_pager_version", "0");
    }

    public void setDM_Icon(String str) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Stored under "dm_icon", with an empty string as the default.
        mEditor.putString("dm_icon", str);
        mEditor.commit();
    }

    public String getDM_Icon() {
        return prefs.getString("dm_icon", "");
    }

    // 皮肤化路径
    public void setSkinPath(String path) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The path is stored as given, and an empty string means none has been set.
        mEditor.putString("skin_path", path);
        mEditor.commit();
    }

    public String getSkinPath() {
        return prefs.getString("skin_path", "");
    }

    // 当前的钱
    public void setJine(Integer jine) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Stored with putInt, so a null Integer throws NullPointerException when it is unboxed,
        // and getJine reads 0 when the key is absent.
        mEditor.putInt("jine", jine);
        mEditor.commit();
    }

    public Integer getJine() {
        return prefs.getInt("jine", 0);
    }

    // 是否有预约
    public void setYuyue(Boolean yuyue) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // A null Boolean argument is unboxed for putBoolean and throws NullPointerException.
        mEditor.putBoolean("yuyue", yuyue);
        mEditor.commit();
    }

    public Boolean getYuyue() {
        return prefs.getBoolean("yuyue", false);
    }

    // 开启计步
    public void setStepToggle(boolean flag) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // Boolean toggles from here down default to false when they have never been written.
        mEditor.putBoolean("steptoggle", flag);
        mEditor.commit();
    }

    public boolean getStepToggle() {
        return prefs.getBoolean("steptoggle", false);
    }

    // 当前城市
    public void setCurrentCity(String city) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // City and district are separate string keys, each defaulting to an empty string.
        mEditor.putString("currentCity", city);
        mEditor.commit();
    }

    public String getCurrentCity() {
        return prefs.getString("currentCity", "");
    }

    // 当前区域
    public void setDistrict(String district) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putString("district", district);
        mEditor.commit();
    }

    public String getDistrict() {
        return prefs.getString("district", "");
    }

    // 天气开关
    public void setIsWeather(boolean flag) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putBoolean("isweather", flag);
        mEditor.commit();
    }

    public boolean getIsWeather() {
        return prefs.getBoolean("isweather", false);
    }

    // lonlat
    public void setLonLat(String lng) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The value is stored as one string under "lonlat", and its format is whatever the caller
        // passes in.
        mEditor.putString("lonlat", lng);
        mEditor.commit();
    }

    public String getLonLat() {
        return prefs.getString("lonlat", "");
    }

    // 是否报火更新
    public void setBaohuo(boolean flag) {
        SharedPreferences.Editor mEditor = prefs.edit();
        // The key names "Baohuo" and "Tongzhi" are case-sensitive, and each defaults to false.
        mEditor.putBoolean("Baohuo", flag);
        mEditor.commit();
    }

    public boolean getBaohuo() {
        return prefs.getBoolean("Baohuo", false);
    }

    // 是否通知更新
    public void setTongzhi(boolean flag) {
        SharedPreferences.Editor mEditor = prefs.edit();
        mEditor.putBoolean("Tongzhi", flag);
        mEditor.commit();
    }

    public boolean getTongzhi() {
        return prefs.getBoolean("Tongzhi", false);
    }

    /**
     * Public cache fields: each one is filled only by refresh or its matching getter, so reading a
     * field directly may return stale data or null.
     */
    public String groupUpdateDate;
    public String m_tzDelUpdate;
    public String m_apk_url;
    public String m_ip;
    public String m_port;

    /**
     * login is a boxed Boolean that stays null until GetLOGIN runs; IsInit and IsLogin below are
     * primitives and start as false.
     */
    public Boolean login;
    public boolean IsInit;
    public boolean IsLogin;
    public String phoneState;
    public String m_phoneNumber;
    public String m_jgbm;
    public String m_jtbm;
    public String m_xm;
    public String m_jtmc;
    public String m_jgmc;
    public String m_time;
    public String m_count;
    public String m_webcount;
    public String token;
    private final Context context;
    /**
     * Assigned only in init; all accessors depend on it being non-null.
     */
    private SharedPreferences prefs;
}
