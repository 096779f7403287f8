/*
 * Loads remote images as down-sampled Bitmaps on a shared 20-thread pool and delivers results
 * through the handler from PPCore. getImage first rejects urls recorded in notExistFileSet and
 * otherwise queues an ImageLoadTask. When cacheable, that task tries the local cache first; on a
 * miss or failed decode it fetches the file through the static RequestProcessor and posts the
 * outcome to the handler thread. There ImageApiCallback decodes the file, records non-timeout
 * failures and saves cacheable downloads to Cache on a separate thread. decodeFile and
 * decodeStream need two independent streams over the same data, and resize crops, scales and
 * rotates an already loaded Bitmap.
 */
package com.brareno.core.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;

import com.brareno.core.ApiCallback;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.ImageCallback;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.UrlFileGetRequest;
import com.brareno.core.internal.request.dto.UrlFile;
import com.brareno.core.internal.util.Cache;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.internal.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 이미지를 사이즈에 맞게 조절하여 받아오는 객체
 * <p>
 * 본 객체를 통해 이미지를 받아오는 경우 이미지 사이즈를 자동 조절하며 이미지를 파일로 로컬 파일 디렉토리에 저장하므로 다시 불러오고자 하는 경우 각 객체가 새로 요청이 이루어지지 않고 본
 * 객체의 {@link #getImage(ImageCallback, String, boolean)}를 호출해 로컬에 저장된 파일을 불러 오도록 한다.
 * 
 * @see ImageCallback
 */
public class ImageGetter
{
    /**
     * Default edge in pixels used by resize; the decode limit in DEFAULT_PROCESS_COOR is nine
     * times this, 972 px.
     */
    private static final int IMAGE_MAX_SIZE = 108;
    /**
     * Urls whose last fetch failed with something other than a timeout; getImage fails them at
     * once until resetNotExistUrlSet clears it. It is a plain HashSet written from the handler
     * thread and read from the caller's thread.
     */
    private static HashSet<String> notExistFileSet = new HashSet<String>();
    private static final int[] DEFAULT_COOR;
    private static final int[] DEFAULT_PROCESS_COOR;
    private static ExecutorService exec = null;
    static RequestProcessor procssor;

    /**
     * resetExecutor runs here so exec is non-null before the first getImage call.
     */
    static
    {
        resetExecutor();
        procssor = new RequestProcessor(PPConfig.ApiServer.REAL);
        DEFAULT_COOR = new int[] { IMAGE_MAX_SIZE, IMAGE_MAX_SIZE };
        DEFAULT_PROCESS_COOR = new int[] { IMAGE_MAX_SIZE * 9, IMAGE_MAX_SIZE * 9 };
    }

    /**
     * 주어진 이미지 파일을 url에 해당하는 캐시 파일로 로컬에 저장한다.
     * 
     * @param src - 저장할 이미지 파일
     * @param url - 이미지의 url
     */
    public static void putProfileImage(File src, String url)
    {
        if (url == null)
        {
            return;
        }
        // Uses the same url-to-name mapping as ImageLoadTask, so a later cacheable getImage for
        // this url is served from this file.
        String cacheFileName = Cache.getCacheFileName(url);
        Cache.saveFile(cacheFileName, src);
    }

    public static void resetNotExistUrlSet()
    {
        notExistFileSet.clear();
    }

    /**
     * A null url returns without any callback. A url in notExistFileSet gets onError synchronously
     * on the caller's thread; otherwise the work is queued and every later callback arrives
     * through the PPCore handler.
     */
    public static void getImage(final ImageCallback callback, String url, boolean cacheable)
    {
        if (url == null)
        {
            return;
        }
        if (notExistFileSet.contains(url))
        {
            callback.onError(new PPException("not exist url:" + url));
            return;
        }

        ImageApiCallback imageCallback = new ImageApiCallback(callback, url, cacheable);
        exec.execute(new ImageLoadTask(url, cacheable, imageCallback, PPCore.getInstance().getHandler()));
    }

    /**
     * Runs on an exec worker: the blocking cache reads and the network request happen here, and
     * each outcome is posted to handler.
     */
    static final class ImageLoadTask implements Runnable
    {
        final boolean cacheable;
        final ImageApiCallback callback;
        final Handler handler;
        final String url;

        public ImageLoadTask(String url, boolean cacheable, ImageApiCallback callback, Handler handler)
        {
            this.url = url;
            this.cacheable = cacheable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public final void run()
        {
            try
            {
                if (cacheable)
                {
                    String cachedFileName = Cache.getCacheFileName(url);
                    // This first stream is kept for the bounds pass; a null result is a cache miss
                    // and the request goes to the network.
                    FileInputStream fis = Cache.checkAndGetFileStream(cachedFileName);
                    if (fis != null)
                    {
                        // A cache hit goes straight to the wrapped ImageCallback and is decoded
                        // with the same inSampleSize logic as the network path. If the decode
                        // fails, the code falls through to a network fetch.
                        FileInputStream fis2 = null;
                        Bitmap decoded = null;
                        try
                        {
                            // A second stream is opened because the bounds decode consumes fis.
                            fis2 = Cache.checkAndGetFileStream(cachedFileName);
                            if (fis2 != null)
                            {
                                decoded = decodeStream(fis, fis2);
                            }
                        }
                        catch (Exception e)
                        {
                            decoded = null;
                        }
                        finally
                        {
                            Util.closeQuietly(fis);
                            Util.closeQuietly(fis2);
                        }
                        final Bitmap bitmap = decoded;
                        if (bitmap != null)
                        {
                            handler.post(new Runnable()
                            {
                                public final void run()
                                {
                                    callback.callback.onLoad(bitmap);
                                }
                            });
                            return;
                        }
                    }
                }
                // exec returns the downloaded UrlFile directly, so this worker waits until the
                // request ends; failures are thrown into the catch below.
                final UrlFile urlFile = procssor.exec(new UrlFileGetRequest(url.toString()), null);

                handler.post(new Runnable()
                {
                    public final void run()
                    {
                        callback.onSuccess(urlFile);
                    }
                });
            }
            catch (final Throwable e)
            {
                // Any throwable, including one from the cache path, is logged and passed to
                // ImageApiCallback.onError, which may mark the url as missing; the status line is
                // appended only for RequestFailException.
                StringBuilder sb = new StringBuilder("get image error. url:");
                sb.append(url);
                if (e instanceof RequestFailException)
                {
                    sb.append(",status line:");
                    sb.append(e.getMessage());
                }
                PPLog.w(PPConstant.LOG_TAG_UI, sb.toString());
                handler.post(new Runnable()
                {
                    public final void run()
                    {
                        callback.onError(e);
                    }
                });
            }
        }
    }

    /**
     * Adapter between the request layer and the caller's ImageCallback; its onSuccess and onError
     * run on the handler thread because ImageLoadTask posts them there.
     */
    static class ImageApiCallback implements ApiCallback<UrlFile>
    {
        ImageCallback callback;
        final boolean cacheable;
        final String url;

        ImageApiCallback(ImageCallback callback, String url, boolean cacheable)
        {
            this.callback = callback;
            this.url = url;
            this.cacheable = cacheable;
        }

        @Override
        public void onAlreadyRunning()
        {
        }

        @Override
        public void onError(Throwable e)
        {
            // Timeouts stay out of notExistFileSet so the same url can be retried; any other
            // failure makes later getImage calls for it fail without a request.
            if (!(e instanceof TimeoutException || e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException))
            {
                notExistFileSet.add(url);
            }
            callback.onError(e);
        }

        @Override
        public void onPrepare()
        {
            callback.onPrepare();
        }

        @Override
        public void onSuccess(final UrlFile urlFile)
        {
            try
            {
                // Decoding runs on the handler thread, and the Bitmap is delivered before the
                // cache write starts.
                final Bitmap bitmap = decodeFile(urlFile.getTempFile());
                callback.onLoad(bitmap);
                if (cacheable)
                {
                    // Saving and then deleting the temp file happen on a new thread so file
                    // copying does not hold up the handler thread.
                    new Thread(new Runnable()
                    {
                        public final void run()
                        {
                            Cache.saveFile(urlFile.getFileName(), urlFile.getTempFile());
                            PPLog.d(PPConstant.LOG_TAG_UI, "delete temp file after save file");
                            urlFile.getTempFile().delete();
                        }
                    }).start();
                }
            }
            catch (Exception e)
            {
                // A decode failure goes straight to the wrapped callback, so unlike a request
                // failure it does not add the url to notExistFileSet.
                callback.onError(e);
                urlFile.getTempFile().delete();
            }
        }
    }

    /**
     * synchronized keeps two concurrent resets from both building pools. shutdownNow interrupts
     * running tasks and discards queued ones, and a discarded task never delivers a callback.
     */
    public static synchronized void resetExecutor()
    {
        if (exec != null && !exec.isShutdown())
        {
            exec.shutdownNow();
        }
        exec = Executors.newFixedThreadPool(20);
    }

    /**
     * Writes bitmap as a PNG into Cache's temp directory and returns that file; the quality
     * argument has no effect for PNG, and null comes back only when the temp file cannot be
     * created.
     */
    public static File createTempPngFile(Bitmap bitmap)
    {
        File result = null;

        OutputStream out = null;
        BufferedOutputStream bos = null;
        try
        {
            result = File.createTempFile("upload_img", ".png", Cache.getTmpDir());
            out = new FileOutputStream(result);
            bos = new BufferedOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
        }
        catch (Exception e)
        {
            PPLog.w(PPConstant.LOG_TAG, "create resized temp image file failed", e);
        }
        finally
        {
            Util.closeQuietly(bos);
            Util.closeQuietly(out);
        }
        return result;
    }

    public static Bitmap decodeFile(File imgFile) throws Exception
    {
        // Two streams are opened over one file because decodeStream reads one for bounds and the
        // other for pixels; both are closed whatever happens.
        FileInputStream fis1 = new FileInputStream(imgFile);
        FileInputStream fis2 = new FileInputStream(imgFile);
        try
        {
            return decodeStream(fis1, fis2);
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            Util.closeQuietly(fis1);
            Util.closeQuietly(fis2);
        }
    }

    /**
     * Reads only the dimensions from fis1, picks a power-of-two inSampleSize, then decodes the
     * pixels from fis2; both streams must start at the beginning of the same image.
     */
    public static Bitmap decodeStream(InputStream fis1, InputStream fis2)
    {
        // Decode image size only
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(fis1, null, options);
        PPLog.d(PPConstant.LOG_TAG_UI, "decodeFile before:" + options.outWidth + "," + options.outHeight);

        int scale = 1;
        // Images within 972 px on both sides decode at full size. For 4000x3000, t = 972/4000 =
        // 0.243 and log(0.243)/log(0.5) ≈ 2.04 rounds to 2, so scale is 4 and the result is about
        // 1000x750; a 1100 px edge rounds to power 0 and stays at scale 1.
        if (options.outHeight > DEFAULT_PROCESS_COOR[1] || options.outWidth > DEFAULT_PROCESS_COOR[0])
        {
            double t = (double) DEFAULT_PROCESS_COOR[0] / (double) Math.max(options.outHeight, options.outWidth);
            int power = (int) Math.round(Math.log(t) / Math.log(0.5));
            scale = (int) Math.pow(2, power);
        }
        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        Bitmap b = BitmapFactory.decodeStream(fis2, null, o2);

        PPLog.d(PPConstant.LOG_TAG_UI, "on decodeFile, image:" + b.getWidth() + "," + b.getHeight() + ",scale?" + scale);
        return b;
    }

    /**
     * 원본 Bitmap이미지를 설정된 사이즈와 회전 값을 기준으로 변환한다.
     * <p>
     * {@link #getImage}로 전달 받은 Bitmap 이미지에 적용하여 사이즈와 회전을 조절하여 적용하는 경우 사용한다.
     * 
     * @param bitmap - 원본 Bitmap객체
     * @param degree - 원본 이미지 각도값(사용자에 입력에 의한 Bitmap의 회전 각도), null인 경우 무시된다.
     * @param coor - 변환 할 이미지 사이즈값(좌표)
     * @return - 적용이 완료된 Bitmap 객체
     * @see #getImage
     */
    public static Bitmap resize(Bitmap bitmap, Integer degree, int[] coor)
    {
        // A null bitmap yields null; a null degree means no rotation and a null coor means
        // 108x108.
        if (bitmap == null)
        {
            return null;
        }
        if (degree == null)
        {
            degree = 0;
        }
        int orig_w = bitmap.getWidth();
        int orig_h = bitmap.getHeight();

        if (coor == null)
        {
            coor = DEFAULT_COOR;
        }

        int target_h = coor[1];
        int target_w = coor[0];

        // Comparing orig_h*target_w with orig_w*target_h compares aspect ratios without division;
        // equal products mean the shapes match.
        int orig_product = orig_h * target_w;
        int target_product = orig_w * target_h;

        // The shortcuts below apply only without rotation; any nonzero degree goes through the
        // matrix path.
        if (degree == 0)
        {
            if (orig_w == target_w && orig_h == target_h)
            {
                // no need to resize
                return bitmap;
            }
            if (orig_product == target_product)
            {
                // direct resizing
                return Bitmap.createScaledBitmap(bitmap, target_w, target_h, true);
            }
            // Products that differ by less than 1% of orig_h*target_h count as the same shape and
            // are stretched without cropping.
            if (Math.abs(orig_product - target_product) < (orig_h * target_h) * 0.01)
            {
                return Bitmap.createScaledBitmap(bitmap, target_w, target_h, true);
            }
        }

        Matrix matrix = new Matrix();
        float calculatedScale = 1;
        float calculatedX = 0;
        float calculatedY = 0;
        // The relatively longer side is cropped evenly at both ends so the scaled result fills the
        // target. For 200x100 into 108x108, 10800 < 21600, so scale = 108/100 = 1.08 and
        // calculatedX = (200 - 100)/2 = 50, cutting a 100x100 centre that scales to 108x108.
        if (orig_product > target_product)
        {
            calculatedScale = (float) target_w / orig_w;
            calculatedY = (orig_h - (target_h / calculatedScale)) / 2;
        }
        else
        {
            calculatedScale = (float) target_h / orig_h;
            calculatedX = (orig_w - (target_w / calculatedScale)) / 2;
        }

        // Scaling is applied first and rotation after it; createBitmap then sizes the output to
        // the transformed bounds.
        matrix.setScale(calculatedScale, calculatedScale);
        matrix.postRotate(degree);

        // The crop origin adds 0.4 before truncating, so fractional offsets of 0.6 or more round
        // up, while the crop size is plain truncation.
        PPLog.d(PPConstant.LOG_TAG_UI, "ImageGetter.resize: orig coor:" + orig_w + "," + orig_h + " ==> target coor:" + target_w + "," + target_h);
        // bitmap에 width, height, 각도 적용
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, (int) (0.4f + calculatedX), (int) (0.4f + calculatedY), (int) (orig_w - calculatedX * 2), (int) (orig_h - calculatedY * 2),
                matrix, true);

        PPLog.d(PPConstant.LOG_TAG_UI, "ImageGetter.resize result: coor:" + newBitmap.getWidth() + "," + newBitmap.getHeight());
        return newBitmap;
    }
}
