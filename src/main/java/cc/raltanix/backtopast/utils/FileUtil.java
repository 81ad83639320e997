/*
 * Builds paths under fixed folders on external storage and saves bitmaps there. saveImage names
 * each image after the hex MD5 of its url, writes it as JPEG only once, and adds a MediaStore
 * entry for it. getImageDir and getCacheDir create their folders on demand before returning them,
 * and CacheCleanUtil takes getCacheDir as the root it measures and clears.
 */
package cc.raltanix.backtopast.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;

public class FileUtil {
    /**
     * Both paths end with "/" so a file name can be appended directly. They are computed once,
     * when the class loads.
     */
    public static final String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChaiFei/image/";
    public static final String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ChaiFei/cache/";

    /**
     * The file name is the MD5 of the url, so one url always maps to one file. An existing file is
     * returned without rewriting or a new MediaStore entry. Null image, empty url or a failed write
     * gives null.
     */
    public static String saveImage(Context context, Bitmap image, String url) {
        String imagePath = null;
        if (image != null && !TextUtils.isEmpty(url)) {
            String fileName = getImageFileName(url);
            File file = new File(getImageDir() + fileName);
            if (file.exists()) {
                imagePath = file.getAbsolutePath();
            } else {
                OutputStream outStream = null;
                try {
                    file.createNewFile();
                    outStream = new FileOutputStream(file);

                    // compress answers false when the JPEG was not written, e.g. on a full storage.
                    if (!image.compress(Bitmap.CompressFormat.JPEG, 95, outStream)) {
                        throw new IOException("JPEG not written");
                    }
                    outStream.flush();
                    // Closing here and again in finally does no harm, because a second close on a
                    // FileOutputStream does nothing.
                    outStream.close();
                } catch (IOException e) {
                    // No partial file is left behind to pass as saved next time.
                    file.delete();
                    return null;
                } finally {
                    try {
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
                // Title holds the hashed file name, while display name and data both hold the full
                // path.
                ContentValues values = new ContentValues(7);
                values.put(Images.Media.TITLE, fileName);
                values.put(Images.Media.TITLE, fileName);
                values.put(Images.Media.DISPLAY_NAME, file.getAbsolutePath());
                values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(Images.Media.MIME_TYPE, "image/jpeg");
                values.put(Images.Media.DATA, file.getAbsolutePath());

                ContentResolver resolver = context.getContentResolver();
                // A failed MediaStore insert is ignored. The file stays written and its path is
                // still returned.
                try {
                    resolver.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (UnsupportedOperationException e) {
                } catch (Exception e) {
                }
                imagePath = file.getAbsolutePath();
            }
        }
        return imagePath;
    }

    /**
     * Returns the path unchanged whether or not mkdirs succeeded, so the return value does not
     * show that the folder exists.
     */
    public static String ensureDir(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Masking with 0xFF turns a negative byte into 0–255, so -1 gives "ff". Single digits get a
     * leading 0, so 0x0A gives "0a". Each byte yields two characters, and an MD5 digest yields 32.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (1 == hex.length()) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static boolean isExternalStorageAvailable() {
        // A device whose model string equals "sdk" counts as having storage whatever its state is.
        if (isEmulator()) {
            return true;
        }
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getImageDir() {
        if (!StringUtil.isBlank(imageDir)) {
            // Runs on every saveImage, so a folder deleted meanwhile is made again before the
            // write.
            File dir = new File(imageDir.substring(0, imageDir.length() - 1));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return imageDir;
    }

    public static String getImageFileName(String url) {
        return md5(url) + ".jpg";
    }

    public static String getCacheDir() {
        if (!StringUtil.isBlank(cacheDir)) {
            File dir = new File(cacheDir.substring(0, cacheDir.length() - 1));
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return cacheDir;
    }

    public static String getTempFilePath(String imageName) {
        // Creates the temp folder if needed and appends the name. The folder is made, but the file
        // is not.
        return ensureDir(getExternalPath("/ChaiFei/temp/")) + "/" + imageName;
    }

    private static String getExternalPath(String filename) {
        return Environment.getExternalStorageDirectory().getPath() + "/" + filename;
    }

    private static boolean isEmulator() {
        return Build.MODEL.equals("sdk");
    }

    /**
     * getBytes uses the platform default charset. If MD5 cannot be obtained, the name falls back
     * to the decimal String hashCode, which can be negative, giving names like "-12345.jpg".
     */
    private static String md5(String text) {
        String retval = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            retval = bytesToHex(md.digest());
        } catch (Exception e) {
            retval = String.valueOf(text.hashCode());
        }
        return retval;
    }
}
