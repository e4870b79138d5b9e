package com.bratelix.network;

import com.bratelix.utils.Constants;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit instance for Constants.WebservicePath. It is built on the first call and
 * reused afterwards.
 */
public class NetworkClient {

    private static Retrofit retrofit = null;

    /**
     * Dates such as TimeTable's Date arrive as "yyyy-MM-dd", the format the service uses
     * everywhere.
     */
    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd")
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.WebservicePath)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
