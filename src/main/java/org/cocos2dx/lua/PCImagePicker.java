/*
 * Runs the device's photo picking for a native client: picking from the gallery, taking a camera
 * photo, optional square cropping, JPEG compression to a fixed file, and copying an image into the
 * public gallery. Every outcome goes back through the static native callbacks. init must store the
 * Activity first, because every intent launch, stream open and decode uses it. setPickParam fills
 * the static limits that onActivityResult checks. openPhotoAlbum, openCamera and startPhotoZoom
 * start activities whose results come back through onActivityResult by request code. The size and
 * frame checks there gate compressAndSaveImage, which writes the file through saveMyBitmap and
 * reports its path.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.cocos2dx.lib.PCPlatformHelper;

/**
 * 分类名： PCImagePicker
 * 功能描述(接口说明)： 实现照片选取相关功能（相册选图、拍照、裁剪、压缩保存、存入相册），
 *                  结果通过本地方法回调给客户端
 */
@SuppressLint("InlinedApi")
public class PCImagePicker {

    // 请求相册
    public static final int ALBUM_REQUEST_CODE = 1;
    // 请求相机
    public static final int CAMERA_REQUEST_CODE = 2;
    // 请求裁剪
    public final static int PHOTOZOOM_REQUEST_CODE = 3;
    // 请求结果
    public final static int CROP_REQUEST_CODE = 4;

    /**
     * onActivityResult compares resultCode against this; Activity.RESULT_CANCELED is also 0, so
     * backing out of the gallery, camera or crop screen reports onClickCancel.
     */
    public static final int NONE = 0;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    // 外部拍照存储路径相对路径
    public static final String CAMERA_TEMP_NAME = "/imgpicker_cameraCache.jpg";
    // 默认图片压缩比例
    private static double defaultJPEGCompressScale = 0.75;

    /**
     * Static and shared by all instances; it stays null until init runs, and every method that
     * launches, opens or decodes dereferences it.
     */
    private static Activity activity = null;

    // 单例
    private static PCImagePicker instance = null;

    // 是否由客户端决定允许裁剪
    private static boolean allowsEdited = false;
    // 图片文件大小限制（单位mb）
    private static double limitImageFileSize = 1.0;
    // 是否由客户端决定压缩JPEG格式图片
    private static boolean allowsJPEGCompress = true;
    // JPEG图片压缩比例（allowsJPEGCompress为true时生效）
    private static double JPEGCompressScale = defaultJPEGCompressScale;
    // 照片限制大小
    private static double limitFrameWidth;
    /**
     * Both frame limits start at 0 until setPickParam sets them, so before that call any decoded
     * image with a positive width counts as over the frame limit.
     */
    private static double limitFrameHeight;

    // 获取外部存储路径
    private static String writablePath = PCPlatformHelper.getExternalStoragePath();

    // 裁剪完成后图片存储路径
    private static Uri cropResUri = Uri.fromFile(new File(writablePath, "/cropResTemp.jpg"));

    // 单例获取
    public static PCImagePicker getInstance() {
        if(instance == null) {
            instance = new PCImagePicker();
        }
        return instance;
    }

    /**
     * 功能描述：初始化
     * 参数说明：activity：上下文参数，界面跳转时需要使用到
     */
    public void init(Activity activity){
        // This must run before any static entry point, because openPhotoAlbum, openCamera and
        // getFileSize use the stored activity directly.
        PCImagePicker.activity = activity;
    }

    /**
     * 功能描述：设置默认参数
     * 参数说明：
     *          allowsEdited：是否由客户端决定裁剪
     *          limitImageFileSize：文件大小限制
     *          allowsJPEGCompress：是否由客户端决定压缩
     *          JPEGCompressScale：压缩比例
     *          limitFrameW：图片最大宽度限制
     *          limitFrameH：图片最大高度限制
     */
    public static void setPickParam(boolean allowsEdited, double limitImageFileSize, boolean allowsJPEGCompress,
                                    double JPEGCompressScale, double limitFrameW, double limitFrameH){
        PCImagePicker.allowsEdited = allowsEdited;
        PCImagePicker.limitImageFileSize = limitImageFileSize;
        PCImagePicker.allowsJPEGCompress = allowsJPEGCompress;
        // A scale above 1 is cut to 1, so the JPEG quality later derived from it is at most 100;
        // for example, 1.5 is stored as 1.0 and gives quality 100.
        PCImagePicker.JPEGCompressScale = Math.min(JPEGCompressScale, 1);
        // Negative frame limits become 0, which makes every non-empty image exceed the frame
        // check.
        PCImagePicker.limitFrameWidth = Math.max(limitFrameW, 0);
        PCImagePicker.limitFrameHeight = Math.max(limitFrameH, 0);
    }

    /**
     * 功能描述：相册选图并与客户端后续交互
     * 参数说明：
     */
    public static void openPhotoAlbum(){
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        // The chosen image's content Uri arrives in onActivityResult as data.getData() under
        // ALBUM_REQUEST_CODE.
        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    /**
     * 功能描述：调用系统相机
     * 参数说明：
     */
    public static void openCamera(){
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size photo to this file, and the CAMERA_REQUEST_CODE branch
        // later reads the same writablePath plus CAMERA_TEMP_NAME path back.
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(writablePath, CAMERA_TEMP_NAME)));
        activity.startActivityForResult(getImageByCamera, CAMERA_REQUEST_CODE);
    }

    /**
     * 功能描述：拍照回调操作，包括拍照结束，相册选择结束，剪裁结束
     * 参数说明：
     *         requestCode：请求编号
     *         resultCode：相应编号
     *         data：回传数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) throws FileNotFoundException {
        Log.d("[PCImagePicker]","requestCode:" + requestCode);
        Log.d("[PCImagePicker]","resultCode:" + resultCode);
        Log.d("[PCImagePicker]","data:" + data);
        // 如果点击取消，则通知客户端
        if (resultCode == NONE){
            Log.d("[PCImagePicker]","onActivityResult func resultCode is 0!");
            onClickCancel();
            return;
        }
        // fileSize stays 0 when the stream cannot be opened, so the size check passes and
        // getBitmapFromUri decides; a null bitmap then reports a cancel.
        int fileSize = 0;
        switch (requestCode){
            case ALBUM_REQUEST_CODE:
                // Nothing picked: told to the client as a cancel.
                if (data == null){
                    Log.e("[PCImagePicker]", "onActivityResult func data is null!");
                    onClickCancel();
                    return;
                }
                Log.d("[PCImagePicker]", "ALBUM_REQUEST_CODE begin");
                // 如果客户端需裁剪，则直接剪裁,并不保存图像，否则继续保存尺寸修正
                if (allowsEdited){
                    // With editing on, no checks run here; the cropped file is checked in the
                    // CROP_REQUEST_CODE branch when the crop activity returns.
                    startPhotoZoom(data.getData(), 0, 0);
                } else {
                    // 检查图片大小
                    try {
                        // Limits are in megabytes, compared as bytes: the default 1.0 gives
                        // 1,048,576, so a 2,000,000-byte image calls overLimitFileSize and stops.
                        fileSize = getFileSize(data.getData());
                    } catch (FileNotFoundException e) {
                        Log.e("[PCImagePicker]", "onActivityResult func, requestCode:ALBUM_REQUEST_CODE, FileNotFoundException:" + e.getMessage());
                    }
                    Log.d("[PCImagePicker]", "filesize:" + fileSize);
                    Log.d("[PCImagePicker]", "limitsize:" + (limitImageFileSize * 1024 * 1024));
                    // 处理图片
                    if (fileSize > limitImageFileSize * 1024 * 1024){
                        // 超出图片大小限制
                        overLimitFileSize();
                        return;
                    }

                    Bitmap photo = getBitmapFromUri(data.getData());
                    if (photo == null){
                        onClickCancel();
                        return;
                    }
                    Log.d("[PCImagePicker]", "photo.getWidth():" + photo.getWidth());
                    Log.d("[PCImagePicker]", "PCImagePicker.limitFrameWidth:" + limitFrameWidth);
                    Log.d("[PCImagePicker]", "photo.getHeight():" + photo.getHeight());
                    Log.d("[PCImagePicker]", "PCImagePicker.limitFrameHeight:" + limitFrameHeight);
                    // The check is strict: with limits 1024 x 768, a 1024 x 768 photo passes, but
                    // 1025 x 768 calls overLimitFrameSize.
                    if (photo.getWidth() > limitFrameWidth || photo.getHeight() > limitFrameHeight){
                        // 尺寸超出指定大小
                        overLimitFrameSize();
                        return;
                    }
                    // 文件合适，直接进行保存操作
                    compressAndSaveImage(photo);
                }

                break;
            case CAMERA_REQUEST_CODE:
                Log.d("[PCImagePicker]", "CAMERA_REQUEST_CODE begin");

                // The camera result intent is not read; the photo is taken from the file that
                // openCamera passed as EXTRA_OUTPUT.
                Uri uri = Uri.fromFile(new File(writablePath + CAMERA_TEMP_NAME));
                Log.d("[PCImagePicker]", "uri:" + uri);
                // 如果客户端需裁剪，则直接剪裁,并不保存图像，否则继续保存尺寸修正
                if (allowsEdited){
                    startPhotoZoom(uri, 0, 0);
                } else {
                    // 检查图片大小
                    try {
                        fileSize = getFileSize(uri);
                    } catch (FileNotFoundException e) {
                        Log.e("[PCImagePicker]", "onActivityResult func, CAMERA_REQUEST_CODE, FileNotFoundException:" + e.getMessage());
                    }
                    Log.d("[PCImagePicker]", "filesize:" + fileSize);
                    Log.d("[PCImagePicker]", "limitsize:" + (limitImageFileSize * 1024 * 1024));
                    if (fileSize > limitImageFileSize * 1024 * 1024){
                        // 超出图片大小限制
                        overLimitFileSize();
                        return;
                    }

                    // 读取拍照图片
                    Bitmap photo = getBitmapFromUri(uri);
                    if (photo == null){
                        onClickCancel();
                        return;
                    }
                    if (photo.getWidth() > limitFrameWidth || photo.getHeight() > limitFrameHeight){
                        // 尺寸超出指定大小
                        overLimitFrameSize();
                        return;
                    }

                    compressAndSaveImage(photo);
                }
                break;
            case CROP_REQUEST_CODE:
                Log.d("[PCImagePicker]", "CROP_REQUEST_CODE begin");
                if (cropResUri != null) {
                    // Here the cropped file is decoded before its size is checked, so a file that
                    // fails to decode reports a cancel, not a size error.
                    Bitmap bp = getBitmapFromUri(cropResUri);
                    if (bp == null){
                        onClickCancel();
                        return;
                    }
                    try {
                        fileSize = getFileSize(cropResUri);
                    } catch (FileNotFoundException e) {
                        Log.e("[PCImagePicker]", "onActivityResult func, CROP_REQUEST_CODE, FileNotFoundException:" + e.getMessage());
                    }
                    Log.d("[PCImagePicker]", "filesize:" + fileSize);
                    Log.d("[PCImagePicker]", "limitsize:" + (limitImageFileSize * 1024 * 1024));
                    if (fileSize > limitImageFileSize * 1024 * 1024){
                        // 超出图片大小限制
                        overLimitFileSize();
                        return;
                    }

                    if (bp.getWidth() > limitFrameWidth || bp.getHeight() > limitFrameHeight){
                        // 尺寸超出指定大小
                        overLimitFrameSize();
                        return;
                    }
                    compressAndSaveImage(bp);
                } else {
                    Log.e("[PCImagePicker]", "onActivityResult requestCode:CROP_REQUEST_CODE, PCImagePicker.cropResUri is null");
                }
                break;
            // Any other request code, PHOTOZOOM_REQUEST_CODE included, returns without calling any
            // native callback.
            default:
                break;
        }
    }

    /**
     * 功能描述：将图片按比例压缩后存入手机，并与客户端交互回馈信息
     * 参数说明：bp：需要进行压缩的图片
     */
    public boolean compressAndSaveImage(Bitmap bp){
        // A null bitmap returns false without calling any callback.
        if (bp == null){
            return false;
        }
        Log.d("[PCImagePicker]", "compressAndSaveImage begin");

        // 压缩比例，saveMyBitmap 以此质量写入
        double compressScale = allowsJPEGCompress? JPEGCompressScale : defaultJPEGCompressScale;
        DecimalFormat df = new DecimalFormat("######0.00");
        // The scale is rounded to two decimals and then truncated to an int percent; for example,
        // the default 0.75 becomes quality 75. When allowsJPEGCompress is false, the client's
        // scale is ignored and the default is used.
        compressScale = Double.valueOf(df.format(compressScale));
        Log.d("[PCImagePicker]", "compressScale:" + compressScale);
        int quality = (int)(compressScale * 100);
        Log.d("[PCImagePicker]", "compressScale:" + quality);


        // 保存路径存储图片
        String path = writablePath + "/imgpickerphototemp.jpg";
        // Each save writes the same file name, so a new save replaces the previous one.
        // onImageSaved receives the path only when saveMyBitmap returns true; on failure the
        // client gets no callback.
        Log.d("[PCImagePicker]", "path:" + path);
        if (saveMyBitmap(path, bp, quality)){
            onImageSaved(path);
            return true;
        }
        return false;
    }

    /**
     * 功能描述：获取文件大小
     * 参数说明：uri：图片文件存储路径
     */
    public static int getFileSize(Uri uri) throws FileNotFoundException {
        // A FileNotFoundException from openInputStream propagates out; each caller in
        // onActivityResult catches it and keeps size 0.
        InputStream is = activity.getApplicationContext().getContentResolver().openInputStream(uri);
        int size = 0;
        try {
            // The size is whatever InputStream.available reports for the opened stream; an
            // IOException logs and returns 0.
            size = is.available();
            is.close();
        } catch (IOException e) {
            Log.d("PCImagePicker", "getFileSize func, IOException:" + e.getMessage());
        }
        return size;
    }

    /**
     * 功能描述：裁剪接口
     * 参数说明：uri：图片存储路径
     *         outputX :宽度限制
     *         outputY :高度限制
     */
    public void startPhotoZoom(Uri uri, int outputX, int outputY) {
        Log.d("[PCImagePicker]", "startPhotoZoom uri:" + uri);
        Bitmap testmap = getBitmapFromUri(uri);
        Log.d("[PCImagePicker]", "startPhotoZoom testmap:" + testmap);
        // This uses the crop action's extras: a 1:1 aspect ratio, and outputX/outputY of 450 when
        // the caller passes 0 or less, as onActivityResult always does.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", outputX > 0 ? outputX : 450);
        intent.putExtra("outputY", outputY > 0 ? outputY : 450);
        intent.putExtra("noFaceDetection", true);
        // With return-data false, the crop result is read from cropResUri, not from the returned
        // intent, which is why the CROP branch never uses data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropResUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * 功能描述：将指定地址处存储的图片转化为bitmap类型
     * 参数说明：
     */
    private  Bitmap getBitmapFromUri(Uri uri) {
        try {
            // Any exception during decoding gives null, and every caller treats null as
            // onClickCancel.
            return MediaStore.Images.Media.getBitmap(activity.getApplicationContext().getContentResolver(), uri);
        } catch (Exception e) {
            Log.e("[PCImagePicker]", e.getMessage());
            Log.e("[PCImagePicker]", "getBitmapFromUri param uri:" + uri);
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 功能描述：Save Image to location,创建指定地址的图片文件
     *          filePath 文件路径，bitmap 需要存储的Bitmap对象
     * 参数说明：
     */
    public  boolean saveMyBitmap(String filePath,Bitmap bitmap,int quality) {

        // A file that can't be opened ends here with false; the other failures only clear flag,
        // later steps are still attempted and false is returned.
        File file = new File(filePath);
        boolean flag = true;

        try {
            file.createNewFile();
        } catch (IOException e) {
            flag = false;
            Log.e("[PCImagePicker]", e.getMessage());
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            Log.e("[PCImagePicker]", e.getMessage());
            e.printStackTrace();
            return false;
        }

        // Written at the JPEG quality compressAndSaveImage worked out.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);

        try {
            fos.flush();
        } catch (IOException e) {
            flag = false;
            Log.e("[PCImagePicker]", e.getMessage());
            e.printStackTrace();
        }

        try {
            fos.close();
        } catch (IOException e) {
            flag = false;
            Log.e("[PCImagePicker]", e.getMessage());
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 功能描述：保存压缩后的图片到相册中
     * 参数说明：图片存储的绝对地址
     */
    public static void saveImageToPhotoAlbum(String image) {
        Log.d("[PCImagePicker saveImageToGallery]", "sourceFileName:" + image);
        // The image is decoded from the given absolute path, usually the one passed to
        // onImageSaved; a decode failure reports onSavePhotoAlbumFail.
        Bitmap bmp = BitmapFactory.decodeFile(image);
        if (bmp == null){
            Log.d("[PCImagePicker saveImageToGallery]", "bmp:" + bmp);
            onSavePhotoAlbumFail();
            return;
        }
        // This path is used only when external storage is not mounted; otherwise the external
        // storage directory replaces it.
        String default_path = "/mnt/sdcard";

        String status = Environment.getExternalStorageState();
        if(status.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
            default_path= Environment.getExternalStorageDirectory().getAbsolutePath();

        // mkdir creates only the last folder level, and its result is not checked; a missing
        // parent shows up later as a FileNotFoundException and a fail callback.
        File appDir = new File(default_path,"kofImages");
        if(!appDir.exists())
            appDir.mkdir();
        // The millisecond timestamp gives each export a new name, so earlier exports are kept.
        String fileName ="kof_image_" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir,fileName);

        Log.d("[PCImagePicker saveImageToGallery]", "file:" + file);

        if (!file.exists()){
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
                onSavePhotoAlbumFail();
                e.printStackTrace();
                return;
            }
        }

        try
        {
            FileOutputStream fos = new FileOutputStream(file);
            Log.d("[PCImagePicker saveImageToGallery]", " fos:" + fos);
            Log.d("[PCImagePicker saveImageToGallery]", " bmp:" + bmp);

            // The gallery copy is re-encoded at full quality 100, regardless of the pick-time
            // compression settings.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }
        catch (FileNotFoundException e)
        {
            Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
            onSavePhotoAlbumFail();
            e.printStackTrace();
            return;
        }
        catch (IOException e)
        {
            Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
            onSavePhotoAlbumFail();
            e.printStackTrace();
            return;
        }

        // 插入系统相册
        ContentResolver cr = activity.getApplicationContext().getContentResolver();
        try {
            // insertImage adds a MediaStore entry for the written file; the copy in the app folder
            // remains as well.
            MediaStore.Images.Media.insertImage(cr, file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            Log.e("[PCImagePicker saveImageToPhotoAlbum]", e.getMessage());
            onSavePhotoAlbumFail();
            e.printStackTrace();
            return;
        }
        String filePathString = appDir + "/" + fileName;
        // 更新相册
        activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePathString)));
        // Success is reported only after the file write, the MediaStore insert and the broadcast;
        // each earlier failure returns after onSavePhotoAlbumFail.
        onSavePhotoAlbumSuc();
    }

    /**
     * 功能描述：图片保存完毕，回传本地存储路径
     * 参数说明：filepath:本地存储路径
     */
    public static native void onImageSaved(String filepath);

    /**
     * 功能描述：图片大小超出限制
     * 参数说明：
     */
    public static native void overLimitFileSize();

    /**
     * 功能描述：图片尺寸超出限制
     * 参数说明：
     */
    public static native void overLimitFrameSize();

    /**
     * 功能描述：图片存储成功
     * 参数说明：
     */
    public static native void onSavePhotoAlbumSuc();

    /**
     * 功能描述：图片存储失败
     * 参数说明：
     */
    public static native void onSavePhotoAlbumFail();

    /**
     * 功能描述：点击取消按钮回调
     * 参数说明：
     */
    public static native void onClickCancel();
}
