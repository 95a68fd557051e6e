package com.quanolix.dbFileDownload;

import retrofit2.Retrofit;

/** One Retrofit for the process, based on the app's media server; the calls pass absolute URLs. */
public class ApiClient {
    public static final String BASE_URL = "https://media.example/";
    private static Retrofit retrofit = null;

    /**
     * Built on the first call and then reused. Retrofit requires BASE_URL to end in "/".
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .build();
        }
        return retrofit;
    }
}
