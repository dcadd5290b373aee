/*
 * Retrofit declaration of one GET search request relative to the client's base URL, returning
 * SearchResponse; each call passes the page token as pageToken, which Retrofit omits when null.
 */
package com.torvirel.bluesense.s201.activities;

import app.vehicle.client.core.model.SearchResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface YoutubePlayerInterface {

    @GET("search?part=snippet&channelId=YOUR_CHANNEL_ID&key=YOUR_API_KEY&maxResults=10&order=date")
    Call<SearchResponse> get(@Query("pageToken") String token);

}
