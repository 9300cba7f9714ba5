/*
 * Keeps the sign-in state and talks to the attendance server: the current server datetime, the
 * day's records, and a persisted list of sign-ins whose upload failed. fetchDatetime stores the
 * server time, which advanceTime steps by one second and which fetchRecords and submitLocation
 * read, so it has to succeed first. submitLocation turns a map result into location text, encrypts
 * it and uploads it. A failed upload is cached under a per-login key in ConfigStore; the
 * constructor loads that cache again, and uploadCachedRecords sends it as one batch and clears it
 * on success.
 */
package com.quaralia.app.widget.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import retrofit2.Call;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.core.util.device.ActivityUtil;
import com.quaralia.core.util.security.AesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInRepository implements SignInContract.SignInModel {
    private Context context;
    /**
     * Failed sign-ins awaiting upload, mirrored as JSON in ConfigStore under cacheKey.
     */
    private List<SignInBean> cachedRecords;
    /**
     * Refilled in place by fetchRecords, so callers holding this list see the new contents.
     */
    private List<SignInBean> records;
    private String currentDatetime;
    private String locationName;
    private String restUrl;
    private String secretKey;
    private String iv;
    private Gson gson;
    private String cacheKey;

    public SignInRepository(Context context, Intent intent) {
        this.context = context;
        this.records = new ArrayList<>();
        this.cachedRecords = new ArrayList<>();
        this.locationName = ActivityUtil.getLocationName(context);
        this.cacheKey = UserSession.getInstance().getUserInfo().optString("loginid") + "_kaoqindata";
        this.gson = new Gson();

        // The request settings come from the launching Intent. "rest-url" is the base URL for
        // records and uploads (empty falls back in SignInRequests), "key1" is the AES IV and
        // "key2" the AES key.
        this.restUrl = intent.getStringExtra("rest-url");
        this.iv = intent.getStringExtra("key1");
        this.secretKey = intent.getStringExtra("key2");

        loadCache();
    }

    @Override
    public String getCurrentDatetime() {
        return currentDatetime;
    }

    private void loadCache() {
        // A missing value makes Gson return null, which leaves the cache empty.
        String json = ConfigStore.getConfigValue(cacheKey);
        List<SignInBean> cacheBeans = gson.fromJson(json, new TypeToken<List<SignInBean>>() {
        }.getType());
        if (cacheBeans != null) {
            cachedRecords.addAll(cacheBeans);
        }
    }

    @Override
    public void advanceTime() {
        // Requires a fetched "date time" value, and only the time part moves, e.g. "<date>
        // 08:59:59" becomes "<date> 09:00:00".
        String time = addSeconds(currentDatetime.split(" ")[1], 1);
        currentDatetime = currentDatetime.split(" ")[0] + " " + time;
    }

    @Override
    public List<SignInBean> getRecords() {
        return records;
    }

    @Override
    public void fetchDatetime(final ResponseCallback callback) {
        // The server time comes from the session's business URL, not from restUrl.
        Call<ResponseBody> request = SignInRequests.getDatetime(UserSession.getInstance().getBusinessRestUrl());
        // When no API can be built, the callback receives null at once and currentDatetime is left
        // as it was.
        if (request == null) {
            callback.onResponse(null);
            return;
        }
        new SimpleRequest(request, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject response) {
                // The value is stored before the callback runs, so the callback can already read
                // getCurrentDatetime().
                currentDatetime = response.get("datetime").getAsString();
                if (callback != null) {
                    callback.onResponse(currentDatetime);
                }
            }

            @Override
            public void onFailure(int status, String message, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(status, message, data);
                }
            }
        }).setAutoRefreshToken(false)
                .call();
    }

    @Override
    public void fetchRecords(final ResponseCallback callback) {
        // Without a datetime the method returns without calling the callback at all.
        if (TextUtils.isEmpty(currentDatetime) || currentDatetime.split(" ").length <= 0) {
            return;
        }

        // Only the date part is sent, as "dt".
        Call<ResponseBody> request = SignInRequests.getAttendRecords(restUrl, currentDatetime.split(" ")[0]);
        if (request == null) {
            callback.onResponse(null);
            return;
        }

        new SimpleRequest(request, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            public void handleResponse(JsonObject response) {
                List<SignInBean> kqList = gson.fromJson(response.getAsJsonArray("kqinfo"), new TypeToken<List<SignInBean>>() {
                }.getType());
                // Using clear then addAll keeps the same list object that getRecords returns.
                records.clear();
                records.addAll(kqList);

                if (callback != null) {
                    callback.onResponse(records);
                }
            }

            @Override
            public void onFailure(int status, String message, JsonObject data) {
                if (callback != null) {
                    callback.onFailure(status, message, data);
                }
            }
        }).call();
    }

    @Override
    public void submitLocation(String resultData, final ResponseCallback callback) {

        try {
            // The fallback location text is just the bracketed location name; it is used when
            // "locations" is not an array.
            String locationName = "(" + this.locationName + ")";
            // A resultData that is not JSON or lacks "locations" throws JSONException. That
            // exception lands in the catch below and is reported with code 0.
            JSONObject dataObj = new JSONObject(resultData);
            if (dataObj.get("locations") instanceof JSONArray) {
                JSONArray locations = dataObj.getJSONArray("locations");
                JSONObject location = locations.getJSONObject(0);
                // Only the first location is used: its address and name, then the near text, then
                // the bracketed name, e.g. "A" + "B" + near + "(Site)".
                locationName = location.optString("address") + location.optString("name")
                        + context.getString(R.string.signin_near) + locationName;
            }

            final SignInBean signInBean = new SignInBean();
            signInBean.attendlocation = locationName;
            // The bean keeps the current datetime so that a cached copy is later uploaded with its
            // time.
            signInBean.attendtime = currentDatetime;

            JsonObject dataUpload = new JsonObject();
            JsonArray infoArray = new JsonArray();

            JsonObject info1 = new JsonObject();
            info1.addProperty("location", locationName);
            // The live upload sends an empty time; only cached uploads carry one.
            info1.addProperty("time", "");
            infoArray.add(info1);

            dataUpload.add("attendlocation", infoArray);

            // The trimmed JSON is AES-encrypted with the IV and key from the Intent, then
            // Base64-encoded and sent as "attendinfo".
            byte[] encryptedBytes = AesUtil.encrypt(dataUpload.toString().trim().getBytes(), iv.getBytes(),
                    new SecretKeySpec(secretKey.getBytes(), "AES"));

            String s = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

            Call<ResponseBody> request = SignInRequests.uploadRecords(restUrl, s);
            new SimpleRequest(request, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JsonObject) response);
                }

                public void handleResponse(JsonObject response) {
                    if (callback != null) {
                        callback.onResponse(null);
                    }
                }

                @Override
                public void onFailure(int status, String message, JsonObject data) {
                    // A failed sign-in is cached for a later upload; the reported code is 1 when cached, else 0
                    int code = 0;
                    if (!TextUtils.isEmpty(signInBean.attendtime)
                            && !TextUtils.isEmpty(signInBean.attendlocation)) {
                        cachedRecords.add(signInBean);
                        // The size is checked after the add, so once the list reaches 20 the
                        // oldest entry is dropped and at most 19 stay cached.
                        if (cachedRecords.size() >= 20) {
                            cachedRecords.remove(0);
                        }
                        // The whole list is rewritten on each cached failure, so it survives a
                        // restart through loadCache.
                        ConfigStore.setConfigValue(cacheKey, gson.toJson(cachedRecords));
                        code = 1;
                    }

                    if (callback != null) {
                        callback.onFailure(code, message, data);
                    }
                }
            }).call();

        } catch (Exception e) {
            // JSON and encryption errors end here, and nothing is cached on this path.
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(0, e.getMessage(), null);
            }
        }

    }

    @Override
    public void uploadCachedRecords() {
        if (cachedRecords.size() > 0) {
            JsonObject dataUpload = new JsonObject();
            JsonArray infoArray = new JsonArray();
            // All cached records go in one batch, each with its stored location and time.
            for (int i = 0; i < cachedRecords.size(); i++) {
                JsonObject json = new JsonObject();
                json.addProperty("location", cachedRecords.get(i).attendlocation);
                json.addProperty("time", cachedRecords.get(i).attendtime);
                infoArray.add(json);
            }

            dataUpload.add("attendlocation", infoArray);

            byte[] encryptedBytes;
            try {
                encryptedBytes = AesUtil.encrypt(dataUpload.toString().getBytes(),
                        iv.getBytes(),
                        new SecretKeySpec(secretKey.getBytes(), "AES"));
            } catch (Exception e) {
                e.printStackTrace();
                // If encryption fails, nothing is sent and the cache is kept.
                return;
            }

            String s = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

            Call<ResponseBody> request = SignInRequests.uploadRecords(restUrl, s);
            new SimpleRequest(request, new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((JsonObject) response);
                }

                public void handleResponse(JsonObject response) {
                    // Only a successful upload clears the memory and the stored copy; a failed one
                    // keeps everything for the next call.
                    cachedRecords.clear();
                    ConfigStore.removeConfigValue(cacheKey);
                }

                @Override
                public void onFailure(int status, String message, JsonObject data) {
                }
            }).call();

        }
    }

    // Adds one second to an "HH:mm:ss" time, carrying into minutes and hours
    private String addSeconds(String time, int newSecond) {
        String h = time.split(":")[0];
        int hour = Integer.parseInt(h);
        int minute = Integer.parseInt(time.split(":")[1]);
        int second = Integer.parseInt(time.split(":")[2]);

        // A carry happens only when the seconds reach exactly 60. For 08:59:59, 59+1 is 60 and
        // 59+1 is 60, giving 09:00:00; for 08:30:59 the result is 08:31:00.
        if (second + newSecond == 60) {
            if (newSecond + minute == 60) {
                hour++;
                minute = 0;
            } else {
                minute++;
            }
            second = 0;
        } else {
            second++;
        }

        String strHour = hour + "";
        String strMinute = minute + "";
        String strSecond = second + "";
        // Each part is zero-padded to two digits, e.g. hour 9 becomes "09".
        if (hour < 10) {
            strHour = "0" + hour;
        }
        if (minute < 10) {
            strMinute = "0" + minute;
        }
        if (second < 10) {
            strSecond = "0" + second;
        }

        return strHour + ":" + strMinute + ":" + strSecond;
    }
}
