/*
 * Thin wrappers over android.util.Log and Toast that do nothing unless BuildConfig.DEBUG is true,
 * so release builds emit no logs or toasts. The one-argument overloads delegate to the
 * two-argument ones with the shared tag.
 */
package jp.renralor.picro.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import jp.renralor.picro.BuildConfig;

public class HMLLog {
    /**
     * Public and mutable: reassigning it changes the tag of every later one-argument call across
     * the app.
     */
    public static String tag = "PiCROApp";

    public static void e(String message){
        e(tag,message);
    }
    public static void d(String message){
        d(tag,message);
    }
    public static void w(String message){
        w(tag,message);
    }
    public static void i(String message){
        i(tag,message);
    }
    public static void v(String message){
        v(tag,message);
    }
    public static void d(String tag,String message) {

        // release時はログ出力しない
        if (!BuildConfig.DEBUG) {
            return;
        }
        Log.d(tag, message);

    }
    public static void e(String tag,String message) {

        // release時はログ出力しない
        if (!BuildConfig.DEBUG) {
            return;
        }
        Log.e(tag, message);

    }
    public static void w(String tag,String message) {

        // release時はログ出力しない
        if (!BuildConfig.DEBUG) {
            return;
        }
        Log.w(tag, message);

    }
    public static void i(String tag,String message) {

        // release時はログ出力しない
        if (!BuildConfig.DEBUG) {
            return;
        }
        Log.i(tag, message);

    }
    public static void v(String tag,String message) {

        // release時はログ出力しない
        if (!BuildConfig.DEBUG) {
            return;
        }
        Log.v(tag, message);

    }

    /**
     * Release builds return before the context is used, so no toast appears.
     */
    public static void showToast(Context context, String message) {

        // release時は表示しない
        if (!BuildConfig.DEBUG) {
            return;
        }
        Toast.makeText(context, message , Toast.LENGTH_SHORT).show();
    }
}
