/*
 * Robolectric tests drive the picker's static entry points (setPickParam, openPhotoAlbum,
 * openCamera, saveImageToPhotoAlbum) and check the events list in order. writeOutput plays the
 * camera and crop screens: it writes a real picture to the file the picker named in EXTRA_OUTPUT,
 * then answers RESULT_OK. saved decodes the path carried by the newest onImageSaved event. Native
 * graphics and the decoding MediaStore shadow keep decoded pictures at their real sizes, so the
 * width, height and file-length checks have meaning.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The second shadow makes album picks decode the chosen file, so a 60x40 pick really is 60x40 when
 * the picker checks its limits.
 */
@Config(shadows = { ShadowPCImagePicker.class, ShadowPCImagePicker.DecodingMedia.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest extends GameHost {

    /** The screen started for requestCode writes a picture of that size to its output file (none for 0), then answers. */
    private Intent writeOutput(int requestCode, int width, int height) throws Exception {
        // This takes the oldest started-for-result intent not yet read, so calls must follow the
        // order in which the picker launched screens. If a crop was expected but the camera screen
        // came next, the request-code check fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The file path comes from the intent the picker built, so the test writes exactly where
        // the picker will read.
        File output = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (width > 0) {
            image(output, width, height);
        } else {
            // A width of 0 removes the file, so the screen answers OK without leaving a picture
            // behind.
            output.delete();
        }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        return started.intent;
    }

    private Bitmap saved() {
        // Only the newest event is read, and the assertion message is the event itself, so a
        // failure shows, for example, "overLimitFrameSize".
        String event = events.get(events.size() - 1);
        assertTrue(event, event.startsWith("onImageSaved "));
        return BitmapFactory.decodeFile(event.substring("onImageSaved ".length()));
    }

    @Test
    public void albumAndCameraPicturesWithinLimitsAreSaved() throws Exception {
        launch();
        // Judging by these tests: the first argument turns on cropping, the second is a file-size
        // limit, the fourth is a quality, and the last two are the largest width and height.
        PCImagePicker.setPickParam(false, 1.0, true, 0.8, 100, 100);
        pick(60, 40);
        assertEquals(60, saved().getWidth());
        // Index 0 holds InitSuccess, so index 1 is the first pick's save path. The second pick
        // must rewrite this same file for the comparison at the end to mean anything.
        File file = new File(events.get(1).substring("onImageSaved ".length()));
        long atQuality80 = file.length();
        PCImagePicker.setPickParam(false, 1.0, true, 0.1, 100, 100);
        pick(60, 40);
        // The same 60x40 picture saved at quality 0.1 instead of 0.8 must give a smaller file.
        assertTrue(file.length() < atQuality80);

        PCImagePicker.openCamera();
        // With cropping off, the 30x20 camera picture fits inside 100x100 and is saved directly.
        Intent camera = writeOutput(PCImagePicker.CAMERA_REQUEST_CODE, 30, 20);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        assertEquals(20, saved().getHeight());
    }

    @Test
    public void picturesOverTheLimitsAreRefused() throws Exception {
        launch();
        // A 0.0001 size limit refuses any picture, a width limit of 50 refuses 60, and a height
        // limit of 30 refuses 40.
        PCImagePicker.setPickParam(false, 0.0001, true, 0.8, 100, 100);
        pick(60, 40);
        PCImagePicker.setPickParam(false, 1.0, true, 0.8, 50, 100);
        pick(60, 40);
        PCImagePicker.setPickParam(false, 1.0, true, 0.8, 100, 30);
        pick(60, 40);
        assertEquals(List.of("overLimitFileSize", "overLimitFrameSize", "overLimitFrameSize"), events.subList(1, 4));
    }

    @Test
    public void editedPicturesAreCroppedThenChecked() throws Exception {
        launch();
        PCImagePicker.setPickParam(true, 1.0, true, 0.8, 100, 100);
        // The 200x120 pick is over the frame limit, but cropping comes first. Only the 90x90 crop
        // result is checked and saved.
        pick(200, 120);
        Intent crop = writeOutput(PCImagePicker.CROP_REQUEST_CODE, 90, 90);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(1, crop.getIntExtra("aspectX", 0));
        assertEquals(1, crop.getIntExtra("aspectY", 0));
        assertEquals(90, saved().getWidth());

        PCImagePicker.openCamera();
        writeOutput(PCImagePicker.CAMERA_REQUEST_CODE, 300, 300);
        // The 300x300 camera picture goes on to cropping. The 150x150 crop result is over the
        // 100x100 limit, so it is refused.
        writeOutput(PCImagePicker.CROP_REQUEST_CODE, 150, 150);
        assertEquals("overLimitFrameSize", events.get(events.size() - 1));
    }

    @Test
    public void cancelledOrEmptyAnswers() throws Exception {
        launch();
        PCImagePicker.openCamera();
        // A cancelled camera screen and an OK album answer with no data intent both end in
        // onClickCancel.
        answer(activity, PCImagePicker.CAMERA_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        PCImagePicker.openPhotoAlbum();
        answer(activity, PCImagePicker.ALBUM_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(List.of("InitSuccess", "onClickCancel", "onClickCancel"), events);
    }

    @Test
    public void picturesThatCannotBeReadOrWrittenEndTheJobWithoutACrash() throws Exception {
        launch();
        PCImagePicker.setPickParam(false, 1.0, true, 0.8, 100, 100);
        PCImagePicker.openPhotoAlbum();
        // The file is empty but has a .png name, so it decodes to nothing and the pick is
        // cancelled.
        File notAPicture = File.createTempFile("pick", ".png", activity.getCacheDir());
        answer(activity, PCImagePicker.ALBUM_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        PCImagePicker.openCamera();
        // The camera answers OK but its output is deleted. The intent is kept so its output folder
        // can be used later in this test.
        Intent camera = writeOutput(PCImagePicker.CAMERA_REQUEST_CODE, 0, 0);
        PCImagePicker.setPickParam(true, 1.0, true, 0.8, 100, 100);
        pick(60, 40);
        writeOutput(PCImagePicker.CROP_REQUEST_CODE, 0, 0);
        assertEquals(List.of("InitSuccess", "onClickCancel", "onClickCancel", "onClickCancel"), events);

        PCImagePicker.setPickParam(false, 1.0, true, 0.8, 100, 100);
        // a folder where the picture is saved: nothing is saved and nothing breaks
        Uri cameraOutput = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File folder = new File(new File(cameraOutput.getPath()).getParent(), "imgpickerphototemp.jpg");
        folder.mkdirs();
        try {
            pick(60, 40);
        } finally {
            folder.delete();
        }
        // The failed save adds no event at all, not even onClickCancel.
        assertEquals(4, events.size());
    }

    @Test
    public void savedPictureGoesToThePhotoAlbum() throws Exception {
        // The album save needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        PCImagePicker.setPickParam(false, 1.0, true, 0.8, 100, 100);
        pick(60, 40);
        String path = events.get(1).substring("onImageSaved ".length());
        PCImagePicker.saveImageToPhotoAlbum(path);
        assertEquals("onSavePhotoAlbumSuc", events.get(2));
        // Any directory other than Pictures counts as the album folder: exactly one must appear,
        // holding one file.
        File[] albums = Environment.getExternalStorageDirectory()
                .listFiles(dir -> dir.isDirectory() && !dir.getName().equals(Environment.DIRECTORY_PICTURES));
        assertEquals(1, albums.length);
        assertEquals(1, albums[0].list().length);

        PCImagePicker.saveImageToPhotoAlbum(path + ".missing");
        assertEquals("onSavePhotoAlbumFail", events.get(3));

        // a file where the album folder goes: the picture can't be written, and only that is told
        new File(albums[0], albums[0].list()[0]).delete();
        albums[0].delete();
        // A plain file now takes the album folder's name, so the album cannot be written again.
        // Exactly one Fail event must follow, with no Suc.
        albums[0].createNewFile();
        PCImagePicker.saveImageToPhotoAlbum(path);
        assertEquals(List.of("onSavePhotoAlbumFail"), events.subList(4, events.size()));
    }
}
