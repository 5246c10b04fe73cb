/*
 * Declares the server's form-post endpoints for Retrofit, which generates the implementation that
 * ApiClient calls. Every method takes its full path as the first argument through @Url, so the
 * interface serves whatever paths AppConstants supplies. The remaining arguments are sent as
 * application/x-www-form-urlencoded fields under the names given in each @Field. Nothing here
 * sends a request: a Call goes out only when ApiClient enqueues it.
 */
package tech.belnetro.backup.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

import tech.belnetro.backup.response.BaseResponse;
import tech.belnetro.backup.response.ModelResponse;
import tech.belnetro.backup.response.QuestionResponse;
import tech.belnetro.backup.response.SessionResponse;
import tech.belnetro.backup.generals.models.CheckSubscription;

public interface ApiService {

    @FormUrlEncoded
    @POST
    Call<BaseResponse> getBackupHistory(@Url String url,
                                          @Field("username") String userName,
                                          @Field("token") String token,
                                          @Field("fromid") String fromId,
                                          @Field("limit") String limit,
                                          @Field("deviceid") String deviceId,
                                          @Field("title") String title,
                                          @Field("desc") String desc,
                                          @Field("starttime") String startDate,
                                          @Field("endtime") String endDate,
                                          @Field("items") String items);

    @FormUrlEncoded
    @POST
    Call<UpdateResponse> uploadBackup(@Url String url,
                                      @Field("username") String userName,
                                      @Field("token") String token,
                                      @Field("filepath") String fileName,
                                      @Field("zip") String zip,
                                      @Field("title") String title,
                                      @Field("desc") String desc,
                                      @Field("items") String items,
                                      @Field("createtime") String createTime,
                                      @Field("status") String status,
                                      @Field("priodic") boolean periodic,
                                      @Field("encrypt") String encrypt,
                                      @Field("size") long size
    );

    /**
     * The boolean is converted with String.valueOf, so the set field reads "true" or "false".
     */
    @FormUrlEncoded
    @POST
    Call<UpdateResponse> setBlockState(@Url String url,
                                       @Field("username") String userName,
                                       @Field("token") String token,
                                       @Field("set") boolean blocked,
                                       @Field("deviceid") String deviceId
    );

    @FormUrlEncoded
    @POST
    Call<UpdateResponse> createBackup(@Url String url,
                                      @Field("username") String userName,
                                      @Field("token") String token,
                                      @Field("filepath") String fileName,
                                      @Field("title") String title,
                                      @Field("desc") String desc);

    @FormUrlEncoded
    @POST
    Call<UpdateResponse> editBackup(@Url String url,
                                    @Field("username") String userName,
                                    @Field("token") String token,
                                    @Field("filepath") String filePath,
                                    @Field("title") String title,
                                    @Field("desc") String desc);

    /**
     * All selected backups go out together as one string value under the plural filepaths key.
     */
    @FormUrlEncoded
    @POST
    Call<UpdateResponse> deleteBackups(@Url String url,
                                       @Field("username") String userName,
                                       @Field("token") String token,
                                       @Field("filepaths") String idToPath);

    /**
     * The value is passed through as a single string, with no splitting or encoding beyond form
     * encoding.
     */
    @FormUrlEncoded
    @POST
    Call<UpdateResponse> getBackupFiles(@Url String url,
                                        @Field("username") String userName,
                                        @Field("token") String token,
                                        @Field("filepaths") String filePaths);

    @FormUrlEncoded
    @POST
    Call<UpdateResponse> sendEmail(@Url String url,
                                   @Field("username") String userName,
                                   @Field("token") String token,
                                   @Field("apikey") String apiKey,
                                   @Field("body") String body,
                                   @Field("subject") String subject,
                                   @Field("deviceid") String deviceId);

    /**
     * Sends only the credentials; the reply is parsed as SessionResponse.
     */
    @FormUrlEncoded
    @POST
    Call<SessionResponse> getSessions(@Url String url,
                                      @Field("username") String userName,
                                      @Field("token") String token);

    @FormUrlEncoded
    @POST
    Call<ModelResponse> checkUpdate(@Url String url,
                                    @Field("username") String userName,
                                    @Field("token") String token,
                                    @Field("version") String version);


    /**
     * The only endpoint that sends no username or token.
     */
    @FormUrlEncoded
    @POST
    Call<QuestionResponse> getFaqList(@Url String url,
                                      @Field("appname") String appName);


    /**
     * Uses underscore keys, unlike the other endpoints, while the device id still goes under
     * deviceid.
     */
    @FormUrlEncoded
    @POST
    Call<CheckSubscription> verifySubscription(@Url String url,
                                               @Field("package_name") String packageName,
                                               @Field("subscription_id") String subscriptionId,
                                               @Field("purchase_token") String purchaseToken,
                                               @Field("username") String userName,
                                               @Field("token") String token,
                                               @Field("deviceid") String didceId);
}
