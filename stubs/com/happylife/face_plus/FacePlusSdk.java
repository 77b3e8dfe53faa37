// Stand-in for the maker's Face++ SDK entry (not served): keeps the API key and secret it is given.
package com.happylife.face_plus;

public class FacePlusSdk {

    private static String apiKey;
    private static String apiSecret;

    public static void init(String key, String secret) {
        apiKey = key;
        apiSecret = secret;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getApiSecret() {
        return apiSecret;
    }
}
