package com.obbemex.passwordlocker.cloud.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

/**
 * Holds one process-wide Dropbox client that all engine calls share.
 */
public class DropboxClientFactory
{

    private static DbxClientV2 sDbxClient;
    private static String sAccessToken;
    public static final String CLIENT_ID = "PasswordLockerPro/1.0.7";
    public static final String DROP_BOX_REMOTE_FILE_NAME = "passwordlockerpro.db";
    public static final String DROP_BOX_REMOTE_FOLDER_PATH = "";


    /**
     * Builds the client with OkHttp3 as transport on the first call, and again when the token
     * changes; later calls with the same token keep the existing client.
     */
    public static void init(String accessToken) {
        if (sDbxClient == null || !accessToken.equals(sAccessToken))
        {
            DbxRequestConfig requestConfig =
            DbxRequestConfig.newBuilder(CLIENT_ID).withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();

            sDbxClient = new DbxClientV2(requestConfig, accessToken);
            sAccessToken = accessToken;

        }
    }

    /**
     * Throws until init has run at least once.
     */
    public static DbxClientV2 getClient() {
         if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }

}
