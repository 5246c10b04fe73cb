/*
 * Wraps the Retrofit interface ApiService in a lazily built singleton, so every server request
 * shares one OkHttp client, one Gson configuration and one base URL. getInstance builds all of
 * them on first use and has to run before any request method, because those methods read the
 * static apiService it sets. Each request method passes an endpoint path from AppConstants and the
 * caller's values to ApiService. It then enqueues the call so it runs asynchronously and returns
 * that same Call. Results arrive only through the supplied callback.
 */
package tech.belnetro.backup.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tech.belnetro.backup.AppConstants;
import tech.belnetro.backup.response.BaseResponse;
import tech.belnetro.backup.response.ModelResponse;
import tech.belnetro.backup.response.QuestionResponse;
import tech.belnetro.backup.response.SessionResponse;
import tech.belnetro.backup.generals.models.CheckSubscription;

public class ApiClient {

    private static ApiClient instance = null;
    /**
     * Filled once by getInstance and read by every request method. The private constructor means
     * an instance is only reachable through getInstance.
     */
    private static ApiService apiService = null;
    private static Retrofit retrofit = null;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        // This null check is the only guard, so the HTTP client, converter and service are built
        // once per process and reused for every call.
        if (instance == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BASIC logs only the request line and the response status, size and timing. It does
            // not log headers or the form bodies that carry user names and tokens.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);

            GsonBuilder gsonBuilder = new GsonBuilder();
            // skip final, transient and static fields
            Gson gson = gsonBuilder.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();


            instance = new ApiClient();

            // Retrofit requires the base URL to end in a slash. The path each method passes
            // through @Url is resolved against it, and an absolute URL there would bypass it.
            retrofit = new Retrofit.Builder()
                    .client(httpClient.build())
                    .baseUrl(AppConstants.websiteUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            apiService = retrofit.create(ApiService.class);
        }


        return instance;
    }


    /**
     * Replies are parsed into the BaseResponse imported from the response package, because a
     * single-type import takes precedence over the same-named class in this package.
     */
    public Call<BaseResponse> getBackupHistory(String userName,
                                               String token,
                                               String fromId,
                                               String limit,
                                               String deviceId,
                                               String title,
                                               String desc,
                                               String startDate,
                                               String endDate,
                                               String items,
                                               Callback<BaseResponse> callback) {
        Call<BaseResponse> call = apiService.getBackupHistory(AppConstants.backupListPath, userName, token, fromId, limit, deviceId, title, desc, startDate, endDate, items);

        // On Android, Retrofit delivers the callback on the main thread. The returned Call is
        // already enqueued, so a caller may cancel it, but enqueuing or executing it again throws.
        call.enqueue(callback);
        return call;
    }

    public Call<UpdateResponse> uploadBackup(String userName,
                                             String token,
                                             String fileName,
                                             String zip,
                                             String title,
                                             String desc,
                                             String items,
                                             Long createTime,
                                             String status,
                                             boolean periodic,
                                             long size,
                                             Callback<UpdateResponse> callback) {

        // createTime is a Long unboxed here, so it must not be null. It is read as epoch
        // milliseconds and formatted in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(createTime);
        // The US locale keeps ASCII digits whatever the device language, so the server always
        // receives year-month-day followed by a 24-hour time.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);


        // The encrypt field is always sent as "true". The boolean periodic becomes "true" or
        // "false", and size becomes a decimal string in the form body.
        Call<UpdateResponse> call = apiService.uploadBackup(AppConstants.createBackupPath, userName, token, fileName, zip, title, desc, items, "" + dateformat.format(cal.getTime()), status, periodic, "true",
                size);
        call.enqueue(callback);
        return call;
    }


    public Call<UpdateResponse> createBackup(String userName, String token, String fileName, String title, String desc, Callback<UpdateResponse>
            callback) {
        // Posts to the same createBackupPath as uploadBackup, but without the zip, items, time,
        // status and size fields.
        Call<UpdateResponse> call = apiService.createBackup(AppConstants.createBackupPath, userName, token, fileName, title, desc);
        call.enqueue(callback);

        return call;
    }

    public Call<UpdateResponse> editBackup(String userName, String token, String filePath, String title, String desc,
                                           Callback<UpdateResponse> callback) {
        Call<UpdateResponse> call = apiService.editBackup(AppConstants.editBackupPath, userName, token, filePath, title, desc);
        call.enqueue(callback);
        return call;
    }

    /**
     * idToPath is a JSON object of backup id to file path, e.g. {"42":"/mobile/x"}.
     */
    public Call<UpdateResponse> deleteBackups(String userName, String token, String idToPath, Callback<UpdateResponse> callback) {
        // The value is sent unchanged as one string under the filepaths key.
        Call<UpdateResponse> call = apiService.deleteBackups(AppConstants.deleteBackupPath, userName, token, idToPath);
        call.enqueue(callback);
        return call;
    }

    public Call<UpdateResponse> getBackupFiles(String userName, String token, String fileNames,
                                               Callback<UpdateResponse> callback) {
        // Uses the same filepaths key as deleteBackups, but posts to a different path.
        Call<UpdateResponse> call = apiService.getBackupFiles(AppConstants.getBackupFilesUrl, userName, token, fileNames);
        call.enqueue(callback);

        return call;
    }

    public Call<UpdateResponse> sendEmail(String userName, String token, String apiKey, String body, String subject, String deviceId,
                                          Callback<UpdateResponse> callback) {

        // The api key comes from the caller here rather than from AppConstants.
        Call<UpdateResponse> call = apiService.sendEmail(AppConstants.addInQueryPath, userName, token, apiKey, body, subject, deviceId);
        call.enqueue(callback);

        return call;
    }

    public Call<QuestionResponse> getFaqList(String appName,
                                             Callback<QuestionResponse> callback) {

        Call<QuestionResponse> call = apiService.getFaqList(AppConstants.faqListPath, appName);
        call.enqueue(callback);
        return call;
    }

    public Call<ModelResponse> checkUpdate(String userName,
                                           String token,
                                           String version,
                                           Callback<ModelResponse> callback) {

        // Posts the app version together with the user's credentials to regDevicePath.
        Call<ModelResponse> call = apiService.checkUpdate(AppConstants.regDevicePath, userName, token, version);
        call.enqueue(callback);

        return call;
    }

    public Call<SessionResponse> getSessions(String userName,
                                             String token,
                                             Callback<SessionResponse> callback) {

        Call<SessionResponse> call = apiService.getSessions(AppConstants.activeSessionPath, userName, token);
        call.enqueue(callback);

        return call;
    }

    public Call<UpdateResponse> setBlockState(String userName, String token, boolean blocked, String deviceId, Callback<UpdateResponse> callback) {
        // blocked travels under the key set, as "true" or "false".
        Call<UpdateResponse> call = apiService.setBlockState(AppConstants.setBlockPath, userName, token, blocked, deviceId);
        call.enqueue(callback);

        return call;
    }


    public Call<CheckSubscription> verifySubscription(String packageName,
                                                      String subscriptionId,
                                                      String purchaseToken,
                                                      String userName,
                                                      String token,
                                                      String deviceId,
                                                      Callback<CheckSubscription> callback) {

        // Sends the store purchase details along with the user's credentials and device id, and
        // the reply is parsed as CheckSubscription.
        Call<CheckSubscription> call = apiService.verifySubscription(AppConstants.cafeSubscriptionsPath, packageName, subscriptionId, purchaseToken, userName, token, deviceId);
        call.enqueue(callback);

        return call;
    }


}
