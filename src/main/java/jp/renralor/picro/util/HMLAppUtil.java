/*
 * Reads this app's version details from PackageManager and checks whether a service with a given
 * class name is listed as running. A shared instance is created lazily and obtained through
 * getInstance. Each version query swallows lookup failures, printing the stack trace and returning
 * a fallback value.
 */
package jp.renralor.picro.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.util.List;

public class HMLAppUtil {

    private static HMLAppUtil _instance = null;
    /**
     * The first call builds an instance whose constructor records itself in _instance, so later
     * calls return that same object.
     */
    public static HMLAppUtil getInstance() {
        if (_instance == null) {
            return new HMLAppUtil();
        }
        return _instance;
    }
    private HMLAppUtil(){
        if (_instance == null) {
            _instance = this;
        }
    }

    public int getVersionCode(Context context){
        PackageManager pm = context.getPackageManager();
        int ver=0;
        try{
            PackageInfo packageInfo = pm.getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
            ver = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 is the fallback when the package lookup throws.
        return ver;
    }
    public  String getVersionName(Context context){
        PackageManager pm = context.getPackageManager();
        String name = "";
        try{
            PackageInfo packageInfo = pm.getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
            name = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // "" is the fallback on failure, but a null versionName is returned as null.
        return name;
    }

    public  JSONObject getAppInfoJson(Context context){
        HMLLog.d("getAppInfoJson");
        PackageManager pm = context.getPackageManager();
        try{
            PackageInfo packageInfo = pm.getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
            JSONObject json = new JSONObject();
            // Concatenating with "" turns a null versionName into the text "null" rather than
            // dropping the key; on any failure the method returns null instead of a JSON object.
            json.put("version",""+packageInfo.versionName);
            json.put("buildVersion", packageInfo.versionCode);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * サービスが起動しているかどうか調べるメソッド
     * @param context
     * @param className
     * @return 起動していたらtrue そうじゃないならfalseな
     */
    public Boolean isRunningService(Context context, String className){
        Boolean isRunning = false;
        // ActivityManagerのインスタンス生成
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // 取得できるサービスの最大数を指定する(数字大きすぎ?)
        int maxServiceNum = Integer.MAX_VALUE;
        // 起動中のサービス情報を取得
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(maxServiceNum);

        // Compares against the fully qualified class name of each entry's ComponentName, and a
        // null className throws. getRunningServices is deprecated and on newer Android versions
        // lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo checkServiceInfo : serviceList) {
            // クラス名からサービスが起動しているかチェック
            if (className.equals(checkServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
