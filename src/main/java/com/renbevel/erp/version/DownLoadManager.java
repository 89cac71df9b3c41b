/*
 * Downloads a URL into a fixed file on external storage while updating a progress bar, and turns
 * byte counts into B, KB, MB or GB text. The download returns null when external storage is not
 * mounted. The formatting helpers divide into float values, convert them to strings and cut the
 * text at the decimal point.
 */
package com.renbevel.erp.version;

import android.os.Environment;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * A Class for download apk
 *  从服务器获取下载apk的文件流 大小
 */
public class DownLoadManager {
    public static File getFileFromServer(String url, ProgressBar pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            URL fileUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();
            // The 500 ms limit applies only to opening the connection.
            urlConnection.setConnectTimeout(500);
            //获取到文件的大小
            pd.setMax(urlConnection.getContentLength());
            InputStream is = urlConnection.getInputStream();
            try {
                // Every download writes to the same name in the external storage root, so it
                // replaces the previous file.
                File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024];
                    int len;
                    int total = 0;
                    // The total is cumulative, so the bar shows bytes received so far against the
                    // maximum set from the content length.
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        total += len;
                        //获取当前下载量
                        pd.setProgress(total);
                    }
                    bis.close();
                } finally {
                    fos.close();
                }
                // The inner finally closes the output file before this return; the outer finally
                // closes the stream and disconnects even when copying throws.
                return file;
            } finally {
                is.close();
                urlConnection.disconnect();
            }
        } else {
            return null;
        }
    }

    /**
     * 2.   * 把字节转换成Mb或Kb
     *第一步 是int类型获取小数点的位置
     */

    public static int formatFileSize_int(long filesize) {
        // Returns 0 below 1024 bytes; otherwise it returns the decimal point's position in the KB
        // value, e.g. 2048 gives "2.0", so 1.
        int indexI = 0;
        if (filesize >= 1024) {
            String str = String.valueOf(filesize / (float) 1024);
            indexI = str.indexOf(".");
        }
        return indexI;
    }

    /*
    第二步：返回String类型的名字
     */

    public static String formatFileSize(long fileS) {
        String fileSizeString;
        // For example, 1572864 bytes gives 1.5, and "1.5000" cut at index 1 + 3 gives "1.50MB".
        // The "000" padding keeps the cut within the string.
        if (fileS >= 1073741824L) {
            float size = fileS / (float) 1073741824;
            int index = String.valueOf(size).indexOf(".");
            // 保留小数点后两位，不足时补0
            fileSizeString = (size + "000").substring(0, index + 3) + "GB";
        } else if (fileS >= 1048576L) {
            float size = fileS / (float) 1048576;
            int index = String.valueOf(size).indexOf(".");
            fileSizeString = (size + "000").substring(0, index + 3) + "MB";
        } else if (fileS >= 1024L) {
            float size = fileS / (float) 1024;
            int index = String.valueOf(size).indexOf(".");
            fileSizeString = (size + "000").substring(0, index + 3) + "KB";
        } else {
            // This branch is reached only below 1024, e.g. 512 gives "512B".
            fileSizeString = fileS < 1024L ? Long.toString(fileS) + "B" : null;
        }
        return fileSizeString;
    }
}
