/*
 * Returns the absolute path of the primary external storage directory.
 */
package org.cocos2dx.lib;

import android.os.Environment;

public class PCPlatformHelper {

    // 外部存储目录的绝对路径
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
