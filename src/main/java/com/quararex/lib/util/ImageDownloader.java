/*
 * Loads a remote image as a Bitmap through three tiers: an in-memory map of soft references, a
 * file in the given cache directory, and a background download. loadImage returns a bitmap at once
 * when either local tier has it. Otherwise it returns null and later hands the result to the
 * callback through an AsyncTask, which also fills the memory map and, when external storage is
 * mounted, the file. Both static maps are shared by every caller, and loadingTask joins duplicate
 * requests onto one download. setImageView wraps loadImage to fill an ImageView and routes late
 * results through a Handler.
 */
package com.quararex.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class ImageDownloader {
    /**
     * Memory tier, keyed by the derived file name. Soft references let the garbage collector
     * reclaim bitmaps under memory pressure; after that, get() returns null and loadImage falls
     * through to the file.
     */
    private static ConcurrentMap<String, SoftReference<Bitmap>> bmpCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    /**
     * Keys of downloads in flight with the callbacks waiting for each, so repeated requests for
     * one image start only one task and all of them get the result.
     */
    private static Map<String, List<Callback>> loadingTask = new HashMap<String, List<Callback>>();

    /**
     * Receives the decoded bitmap, or null when the download or decoding failed, together with the
     * space-escaped URL rather than a file path.
     */
    public interface Callback {
        void imageLoaded(Bitmap bitmap, String strImagePath);
    }

    public static Bitmap loadImage(final Context context, final String strImageUrl, final String strCacheDir, final Callback callback) {
        final String imageUrl = strImageUrl.replaceAll(" ", "%20");
        // The memory key and the disk file name both come from the escaped URL, so URLs that
        // differ only by a space versus "%20" share one entry.
        final String strFileName = MD5Helper.getStringMD5(imageUrl) + ".png";

        Bitmap bmpResult = null;

        // Load image from cache.
        if (bmpCache.containsKey(strFileName)) {
            SoftReference<Bitmap> softReference = bmpCache.get(strFileName);
            bmpResult = softReference.get();
            if (bmpResult != null) {
                return bmpResult;
            }
        }
        // Load image from SD card.
        if (FileHelper.judgeFileExist(context, strCacheDir, strFileName)) {
            bmpResult = loadBitmapFromSD(context, strCacheDir, strFileName);
            if (bmpResult != null) {
                bmpCache.put(strFileName, new SoftReference<Bitmap>(bmpResult));
                return bmpResult;
            }
        }

        // Loading task exists.
        if (loadingTask.containsKey(strFileName)) {
            loadingTask.get(strFileName).add(callback);
            // The caller gets null now, and its callback is called later from onPostExecute of the
            // running task.
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network the request returns null without registering the callback, so
        // that callback is never called.
        if (ni == null) {
            return null;
        }
        // The entry must exist before execute(). onPostExecute removes it, so a later request
        // either hits a tier or starts a new download.
        loadingTask.put(strFileName, new ArrayList<Callback>());
        loadingTask.get(strFileName).add(callback);

        AsyncTask<String, Integer, Bitmap> asyncLoadImageTask = new AsyncTask<String, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                Bitmap bmp;
                // When external storage is mounted, the response is written to
                // strCacheDir/strFileName and decoded from there. Otherwise it is decoded straight
                // from the network, and only the memory tier keeps it.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    bmp = downloadImageToSD(context, imageUrl, strCacheDir, strFileName);
                } else {
                    bmp = downloadBitmap(context, imageUrl);
                }
                if (bmp != null) {
                    // The memory tier is filled here on the background thread, so a request that
                    // arrives after this but before onPostExecute hits the memory tier instead of
                    // joining the task.
                    bmpCache.put(strFileName, new SoftReference<Bitmap>(bmp));
                }
                return bmp;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Every request that arrived during the download is answered with its result.
                for (Callback waiting : loadingTask.remove(strFileName)) {
                    if (waiting != null) {
                        waiting.imageLoaded(result, imageUrl);
                    }
                }
            }
        };
        asyncLoadImageTask.execute();

        return null;
    }

    /**
     * Streams the response into path/fileName, then decodes that file. Returns null, leaving no
     * file behind, if the connection, the read, the write or the closing throws.
     */
    private static Bitmap downloadImageToSD(Context context, String imageUrl, String path, String fileName) {
        InputStream inStream = null;
        BufferedOutputStream outStream = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 30 * 1000 = 30000 milliseconds.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            inStream = new BufferedInputStream(conn.getInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(new File(path, fileName)));
            byte[] buf = new byte[1024];
            int len = -1;
            // Copies in chunks of up to 1024 bytes until read reports the end of the stream with
            // -1.
            while ((len = inStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            new File(path, fileName).delete();
            return null;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                new File(path, fileName).delete();
            }
        }

        // Decoding reopens the written file, so the returned bitmap matches the disk copy. A file
        // that fails to decode yields null but stays on disk.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(path, fileName));
            return loadBitmap(context, fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Decodes straight from the URL's stream with no timeouts set and nothing written to disk. It
     * returns null on a malformed URL or an I/O failure and closes the stream in every case.
     */
    private static Bitmap downloadBitmap(Context context, String imageUrl) {
        InputStream is = null;
        try {
            URL url = new URL(imageUrl);
            is = url.openStream();
            return loadBitmap(context, is);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Decodes with RGB_565, which uses two bytes per pixel and no alpha. A 100x100 image therefore
     * takes 20000 bytes instead of the 40000 of ARGB_8888. decodeStream returns null when the data
     * is not a decodable image.
     */
    private static Bitmap loadBitmap(Context context, InputStream stream) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(stream, null, opts);
    }

    /**
     * Returns null if the file is missing or cannot be decoded, and closes the stream either way.
     */
    private static Bitmap loadBitmapFromSD(Context context, String path, String fileName) {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(path, fileName));
            return loadBitmap(context, is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Sets the image synchronously when a local tier has it, and otherwise when the callback
     * fires. It returns null in every case, so the return value carries nothing.
     */
    public static Bitmap setImageView(final Context context, final ImageView imageView, final String strImageUrl, final String strCacheDir) {
        // Handler() binds to the Looper of the thread calling setImageView. That thread needs a
        // Looper, and setImageBitmap for late results runs on it.
        final Handler uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (null != bitmap) {
                    imageView.setImageBitmap(bitmap);
                    super.handleMessage(msg);
                }
            }
        };

        Bitmap bitmap = loadImage(context, strImageUrl, strCacheDir, new Callback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String strImagePath) {
                // Null bitmaps are dropped here, so a failed download leaves the view as it was.
                if (null != imageView && null != bitmap) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = bitmap;
                    uiHandler.sendMessage(msg);
                }
            }
        });

        if (null != bitmap) {
            imageView.setImageBitmap(bitmap);
        }

        return null;
    }
}
