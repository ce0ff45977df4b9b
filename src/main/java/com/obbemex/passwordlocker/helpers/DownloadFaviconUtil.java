package com.obbemex.passwordlocker.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.obbemex.passwordlocker.ui.utils.PasswordWalletFolderHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFaviconUtil {

    /** Runs and tests may point the icon service elsewhere with this system property. */
    public static final String BASE_URL_PROPERTY = "favicon.base.url";

    private static String faviconBaseUrl() {
        // This default base is used when the property is unset, and the link text is appended
        // directly after it.
        return System.getProperty(BASE_URL_PROPERTY, "http://www.google.com/s2/favicons?domain=");
    }

    public static void download(String mainDirPath, String websiteLink) {

        if (websiteLink != null && websiteLink.length() > 0) {

            PasswordWalletFolderHelper.createFolder();
            PasswordWalletFolderHelper.createFaviconFolder(mainDirPath);

            if (websiteLink.startsWith("http://")) {
                String websiteUrl = websiteLink.substring(7,
                        websiteLink.length());
                String[] part = websiteUrl.split("/");
                String name = part[0];
                String linkImg = faviconBaseUrl()
                        + websiteUrl;

                File file = new File(mainDirPath
                        + "/Password Locker Pro/favicons/" + name + ".png");
                // An existing file counts as a cache hit, so a host that is already saved is not
                // fetched again.
                if (!file.exists()) {
                    downloadFavicon(mainDirPath, linkImg, name);
                }
            } else if (websiteLink.startsWith("https://")) {
                String websiteUrl = websiteLink.substring(8,
                        websiteLink.length());
                String[] part = websiteUrl.split("/");
                String name = part[0];
                String linkImg = faviconBaseUrl()
                        + websiteUrl;

                File file = new File(mainDirPath
                        + "/Password Locker Pro/favicons/" + name + ".png");
                if (!file.exists()) {
                    downloadFavicon(mainDirPath, linkImg, name);
                }
            } else {
                String[] part = websiteLink.split("/");
                String name = part[0];
                String linkImg = faviconBaseUrl()
                        + websiteLink;
                File file = new File(mainDirPath
                        + "/Password Locker Pro/favicons/" + name + ".png");
                if (!file.exists()) {
                    downloadFavicon(mainDirPath, linkImg, name);
                }
            }
        }
    }

    private static void downloadFavicon(String mainDirPath, String linkImg,
                                        String name) {

        // Nothing is fetched or written unless external storage is in the mounted state.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            Bitmap bitmap = getWebsiteFavicon(linkImg);

            if (bitmap != null) {

                File myDir = new File(mainDirPath + "/Password Locker Pro/favicons");
                File file = new File(myDir, "/" + name + ".png");
                try {
                    OutputStream outStream = new FileOutputStream(file);

                    // PNG is lossless, so the encoder ignores the quality argument of 1.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 1, outStream);
                    outStream.flush();
                    outStream.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Deleting the partly written file stops the exists check in download from
                    // treating it as a cached icon.
                    file.delete();
                }

            }
        }

    }

    private static Bitmap getWebsiteFavicon(String linkImg) {

        Bitmap bm = null;
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes the image at full resolution.
        bmOptions.inSampleSize = 1;

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(linkImg);

            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            // Any status other than 200 leaves bm null, and so does a body that BitmapFactory
            // cannot decode.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

                bm = BitmapFactory.decodeStream(inputStream, null, bmOptions);

                inputStream.close();

            }

        } catch (Exception e) {
            return null;
        } finally {

            urlConnection.disconnect();
        }

        return bm;
    }

}
