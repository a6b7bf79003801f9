package com.tencent.sunnyranch.enviroment;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies bundled assets to external storage and checks that the storage is mounted and has room
 * before doing so.
 */
public class BaseResUtill {
    /**
     * Check whether sdCard can be used.
     */
    public static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * Check whether sdCard has enough space to write.
     */
    public static boolean isSpaceSurfficient() {
        String dirPath = Environment.getExternalStorageDirectory().getPath();
        StatFs baseStatFs = new StatFs(dirPath);
        int lastBlockNum = 4;
        // Casts to long before multiplying so that a large block size times the block count cannot
        // overflow int. The last 4 blocks are not counted as usable.
        long availableSpace = (long)(baseStatFs.getBlockSize())
                              * ((long)(baseStatFs.getAvailableBlocks()) - lastBlockNum);
        int threthold = 10240;
        // The threshold is 1024 * 10240 = 10485760 bytes. For example, 4096-byte blocks with 2600
        // available give 4096 * 2596 = 10633216 bytes, which passes. The comparison is strict, so
        // exactly 10485760 fails.
        return availableSpace > 1024 * threthold;
    }

    /**
     * Copy certain file or directory of Asset to sdcard
     */
    public static void copyBaseResToSd(Context pContext, String pPath) {
        try {
            AssetManager assets = pContext.getAssets();
            String[] files = null;
            InputStream iStream = null;
            try {
                // Opening only succeeds for a file asset. A directory asset throws here and is
                // handled by the catch below.
                iStream = assets.open(pPath);
                File file = new File("sdcard/" + pPath);
                Log.e("path", "path: " + pPath);
                file.createNewFile();
                // if asset is just a file, it can be normally opened
                // here we will copy file asset by asset
                DataInputStream dIStream = new DataInputStream(iStream);
                DataOutputStream dOStream =
                                          new DataOutputStream(new FileOutputStream(file));
                try {
                    byte[] buffer = new byte[8192];
                    Log.e("buffer", "size: " + buffer.length);
                    int count;
                    while ((count = dIStream.read(buffer)) != -1) {
                        dOStream.write(buffer, 0, count);
                    }
                } finally {
                    dOStream.close();
                }
                dIStream.close();
                iStream.close();
            }
            catch (IOException e) {
                if (iStream != null) {
                    // the asset is a file whose copy failed: it is no directory
                    iStream.close();
                    throw e;
                }
                // if asset is a directory, method open will throw IOException
                File file = new File("sdcard/" + pPath);
                // The directory is created before recursing so each child file has a parent to be
                // written into. An empty directory asset leaves only this empty directory.
                file.mkdir();
                files = assets.list(pPath);
                // certain files among assets
                // recursive each file
                for (int i = 0; i < files.length; ++i){
                    copyBaseResToSd(pContext,
                                              pPath + "/" + files[i]);
                }
            }
        }
        catch (IOException e) {
            // Reached when copying a file asset or listing a directory asset fails. Copying stops
            // for that path and nothing is rethrown.
            e.printStackTrace();
        }
    }
}
