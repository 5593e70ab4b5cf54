// Stand-in for the phone's camera, for tests and runs only. Robolectric's camera shadow hands no
// picture to the four-argument takePicture, so this shadow encodes a plain grey frame of the
// camera's picture size as JPEG and hands it to the JPEG callback.
package com.gartevo.callerknote.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, picture);
        if (shutter != null) {
            shutter.onShutter();
        }
        jpeg.onPictureTaken(picture.toByteArray(), camera);
    }
}
