/*
 * Declares the server endpoints for Retrofit to turn into calls: login and messaging-token
 * registration, driver accounts, vehicles and driver assignment, geofences, per-vehicle settings,
 * live tracking and alerts. Each method only builds a Call, and no request goes out until the
 * caller runs execute or enqueue on it. The response body is then parsed into the model type named
 * in the Call. Methods marked form-encoded send their @Field values as a form body under the given
 * keys, while @Path values are placed into the URL.
 */
package com.torvirel.bluesense.s201.connect.rest;

import com.torvirel.bluesense.s201.connect.model.Auth;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.torvirel.bluesense.s201.connect.model.GeoFence;
import com.torvirel.bluesense.s201.connect.model.LiveTrack;
import com.torvirel.bluesense.s201.connect.model.Login;
import com.torvirel.bluesense.s201.connect.model.Notification;
import com.torvirel.bluesense.s201.connect.model.NotificationAlerts;
import com.torvirel.bluesense.s201.connect.model.Result;
import com.torvirel.bluesense.s201.connect.model.VehGeofenceSettings;
import com.torvirel.bluesense.s201.connect.model.Vehicle;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PUT;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiInterface {


    @FormUrlEncoded
    @POST("login")
    Call<Login> getlogin(@Field("mobile") String user_id, @Field("password") String password);

    /**
     * No parameters, so the request carries no form body.
     */
    @POST("getslave")
    Call<Driver> getdriver();

    @POST("logout")
    Call<Result> logout();

    @FormUrlEncoded
    @POST("adddriver")
    Call<Result> adddriver(@Field("name") String name, @Field("mobile") String mobile, @Field("password") String password);

    @DELETE("deletedriver/{id}")
    Call<Result> delDriver(@Path("id") String id);

    /**
     * changePwd and updatedriver below target the same adddriver/{id} URL. They differ only in
     * whether a name field is included alongside the password.
     */
    @FormUrlEncoded
    @PUT("adddriver/{id}")
    Call<Result> changePwd(@Field("password") String password, @Path("id") String id);

    @FormUrlEncoded
    @PUT("adddriver/{id}")
    Call<Result> updatedriver(@Field("name") String name,@Field("password") String password,@Path("id") String id);

    @POST("getallvehicles")
    Call<Vehicle> getallvehicles();

    @FormUrlEncoded
    @POST("assigndriver")
    Call<Result> assigndriver(@Field("vid") String vid,@Field("driver_id") String u_id);

    /**
     * The lat and lng doubles and the radius and transition ints go into the form as their string
     * forms, so 12.5 is sent as "12.5".
     */
    @FormUrlEncoded
    @POST("addgeofence")
    Call<Result> addgeofence(@Field("name") String name,@Field("lat") double lat,@Field("lng") double lng,@Field("radius") int radius, @Field("transition") int transition, @Field("status_time") String status_time, @Field("isEnabled") String isEnabled, @Field("time_fence") String time_fence);


    /**
     * This sends the same fields as addgeofence plus geo_id, and the fence is picked by that form
     * field rather than by a URL segment.
     */
    @FormUrlEncoded
    @POST("updategeo")
    Call<Result> updategeo(@Field("name") String name,@Field("lat") double lat,@Field("lng") double lng,@Field("radius") int radius, @Field("transition") int transition,  @Field("status_time") String status_time, @Field("geo_id") String geo_id, @Field("isEnabled") String isEnabled, @Field("time_fence") String time_fence);


    /**
     * delfence1 puts the id in the URL and sends no form, while delfence below posts the same id
     * as a form field instead.
     */
    @PUT("deletegeofence/{id}")
    Call<Result> delfence1(@Path("id") String id);


    @FormUrlEncoded
    @POST("deletegeofence")
    Call<Result> delfence(@Field("id") String id);

    @POST("getlivetrack")
    Call<LiveTrack> getlivetrack();

    @POST("getsettings")
    Call<VehGeofenceSettings> getVehSettings();

    /**
     * updateVehSettings, the two-argument updatealert and updatelivetrack all PUT to
     * updatesettings/{id}. Each sends exactly one field (geofence, alert or livetrack), so one
     * request changes one setting.
     */
    @FormUrlEncoded
    @PUT("updatesettings/{id}")
    Call<Result> updateVehSettings(@Path("id") String id,@Field("geofence") String geofence);

    @FormUrlEncoded
    @PUT("updatesettings/{id}")
    Call<Result> updatealert(@Path("id") String id,@Field("alert") String alert);

    /**
     * The parameter is named alert but travels under the livetrack key.
     */
    @FormUrlEncoded
    @PUT("updatesettings/{id}")
    Call<Result> updatelivetrack(@Path("id") String id,@Field("livetrack") String alert);

    @FormUrlEncoded
    @POST("livetrack")
    Call<Result> livetrack(@Field("lat") String lat,@Field("lng") String lng,@Field("speed") String speed);



    @FormUrlEncoded
    @POST("bluelogin")
    Call<Result> bluelogin(@Field("chassis_num") String chassis_num,@Field("gcm_id") String gcm_id,@Field("device") String device);


    /**
     * The second argument is named message, but it is sent under the vid key.
     */
    @FormUrlEncoded
    @POST("btdisconnect")
    Call<Result> btdisconnetedalert(@Field("user_id") String user_id,@Field("vid") String message);


    @FormUrlEncoded
    @POST("updategcm")
    Call<Login> updategcm(@Field("gcm_id") String gcm_id,@Field("device") String device);


    @FormUrlEncoded
    @POST("authuser")
    Call<Auth> authuser(@Field("mobile") String user_id,@Field("password") String password,@Field("id") String vid);


    @POST("getalertlist")
    Call<NotificationAlerts> getallAlerts();

    /**
     * This overloads the two-argument updatealert above. With three strings it POSTs to
     * updatealert instead, and its third argument is sent as time.
     */
    @FormUrlEncoded
    @POST("updatealert")
    Call<Result> updatealert(@Field("type") String type,@Field("message") String message,@Field("time") String vid);

    @FormUrlEncoded
    @POST("getallgeofence")
    Call<GeoFence> getallgeofence(@Field("masterid") String masterid);

    /**
     * geoid goes into the URL while the other six values go in the form. status1 is sent as
     * isEnabled and status_time as time.
     */
    @FormUrlEncoded
    @PUT("updategeostatus/{geoid}")
    Call<Result> updatestatus(@Path("geoid") String id,@Field("status") String status,@Field("message") String message,@Field("isEnabled") String status1,@Field("masterid") String masterid,@Field("time") String status_time,@Field("type") String type);


    @FormUrlEncoded
    @POST("getallalerts")
    Call<Notification> getallNotify(@Field("type") String id);


}
