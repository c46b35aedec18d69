/*
 * Fetches the text file in98.txt from the server folder named by MainActivity.appID on a
 * background thread. It removes the marker text, parses the rest with Gson into NetworksInfo, and
 * passes the result to Callback on the main thread. A network error, a parse error or an empty
 * body yields null.
 */
package com.welletro.mcpe.o9811110000m;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.welletro.mcpe.o9811110000.MainActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;

public class JsonExtractionTask extends AsyncTask<Void, Void, AppInfo.NetworksInfo> {
    private final Callback callback;

    public JsonExtractionTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected AppInfo.NetworksInfo doInBackground(Void... voids) {
        AppInfo.NetworksInfo info = null;
        try {
            // The pool keeps up to 100 idle connections alive for 30 seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(100, 30, TimeUnit.SECONDS))
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://" + MainActivity.SERVER + "/" + MainActivity.appID + "/")
                    .client(client)
                    .build();

            PageService requestAddress = retrofit.create(PageService.class);

            Call<ResponseBody> jsonCall = requestAddress.getJson();
            Response<ResponseBody> response = jsonCall.execute();
            // Retrofit gives a null body for non-2xx responses, so those also end with null info.
            ResponseBody body = response.body();

            if (body != null) {
                String json = body.string();
                // Strip the marker surrounding the JSON payload
                json = json.replace("#JSON#", "");
                // Gson fills public fields by matching key names; absent keys leave fields null.
                info = new Gson().fromJson(json, AppInfo.NetworksInfo.class);

            }
        } catch (IOException | JsonSyntaxException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected void onPostExecute(AppInfo.NetworksInfo appInfo) {
        // appInfo may be null, so the callback must handle a failed load.
        callback.onAppInfoLoaded(appInfo);
    }

    interface PageService {
        @GET("in98.txt")
        Call<ResponseBody> getJson();
    }

    public interface Callback {
        void onAppInfoLoaded(AppInfo.NetworksInfo appInfo);
    }


}
