/*
 * Robolectric shadows turn each PCImagePicker native callback into one event string, plus the path
 * for onImageSaved, handed to the static engine consumer. MediaStore's getBitmap is replaced by
 * real decoding.
 */
package org.cocos2dx.lua;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of PCImagePicker's six native callbacks: each call goes to engine. */
@Implements(PCImagePicker.class)
public class ShadowPCImagePicker {

    /**
     * Shared by all six callbacks. It is null until set, so any callback before then throws
     * NullPointerException.
     */
    static Consumer<String> engine;

    @Implementation
    public static void onImageSaved(String filepath) {
        // The path follows a single space. Readers strip the "onImageSaved " prefix to get it
        // back.
        engine.accept("onImageSaved " + filepath);
    }

    @Implementation
    public static void overLimitFileSize() {
        engine.accept("overLimitFileSize");
    }

    @Implementation
    public static void overLimitFrameSize() {
        engine.accept("overLimitFrameSize");
    }

    @Implementation
    public static void onSavePhotoAlbumSuc() {
        engine.accept("onSavePhotoAlbumSuc");
    }

    @Implementation
    public static void onSavePhotoAlbumFail() {
        engine.accept("onSavePhotoAlbumFail");
    }

    @Implementation
    public static void onClickCancel() {
        engine.accept("onClickCancel");
    }

    /** MediaStore's getBitmap decoding the picture, as on a device (Robolectric's gives a blank 100x100). */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {

        @Implementation
        public static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed after decoding. decodeStream gives null for data it cannot
            // decode, such as an empty file.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
