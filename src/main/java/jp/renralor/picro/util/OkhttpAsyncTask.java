/*
 * Background task whose background step does no work and returns null.
 */
package jp.renralor.picro.util;

import android.os.AsyncTask;

public class OkhttpAsyncTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
        return null;
    }
}
