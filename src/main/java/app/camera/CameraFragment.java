/*
 * Runs a Camera2 session on a background HandlerThread with two outputs: the preview on an
 * AutoFitTextureView and a JPEG ImageReader for single pictures. onResume starts the thread and,
 * once the surface exists, openCamera picks the camera and sizes and opens the device with
 * backgroundHandler. onPause closes everything and ends the thread. A picture goes from lockFocus
 * through CaptureCallback, which follows afState, to captureStillPicture and then
 * ImageAvailableListener. openCamera takes cameraOpenCloseLock before its open request and gives
 * it back itself only when that request throws.
 */
package app.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.accesscontrol.AccessControlFragment;
import app.location.AppUtils;
import es.gartetix.pgplanning.pgtime.views.AccessControl.Camera.AutoFitTextureView;

/**
 * Camera preview of the access screen and the still picture taken with each access (Camera2,
 * front camera when there is one). AccessControlFragment adds it to its camera container and
 * receives the picture as a Base64 JPEG through CameraListener, turned by the rotation set in the
 * general configuration.
 */
public class CameraFragment extends Fragment {
    /**
     * Guards opening and closing the camera.
     */
    public final Semaphore cameraOpenCloseLock = new Semaphore(1);
    /**
     * Null until the camera has been opened; startBackgroundThread skips opening while it is set,
     * and closeCamera sets it back to null.
     */
    public CameraDevice cameraDevice;
    public AutoFitTextureView textureView;
    /**
     * Chosen in setUpCameraOutputs. configureTransform does nothing while it is null, and its
     * shape becomes the texture view's aspect ratio.
     */
    public Size previewSize;
    public CaptureRequest.Builder previewRequestBuilder;
    public CaptureRequest previewRequest;
    /**
     * Created anew on each open with room for 2 images, and closed and nulled by closeCamera.
     */
    public ImageReader imageReader;
    public CameraCaptureSession captureSession;
    /**
     * Autofocus mode for the still request: CONTINUOUS_PICTURE when the chosen camera offers it,
     * otherwise OFF.
     */
    public int afMode = CameraMetadata.CONTROL_AF_MODE_OFF;
    public boolean flashSupported;
    /**
     * 0 preview, 1 waiting for the focus lock, 2 waiting for the precapture, 3 waiting for the end
     * of the precapture, 4 picture taken.
     */
    public int afState = 0;
    /**
     * Shared by the focus-lock and preview requests (kind 0); captureStillPicture makes a separate
     * kind 1 callback for the picture itself.
     */
    public final CaptureCallback captureCallback = new CaptureCallback(this, 0);
    /**
     * Null while stopped. startBackgroundThread creates it only when it is absent, so repeated
     * resumes keep a single thread.
     */
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    public ImageSnapshot imageSaver;
    public boolean facingFront;
    /**
     * Degrees the picture is turned by (preference rotationDegrees).
     */
    public int displayRotation;
    /**
     * Set by setUpCameraOutputs; null means no camera was found, and openCamera then stops.
     */
    public String cameraId;
    public AccessControlFragment presenter;
    /**
     * Supplies the rotation preference and receives the empty photo when there is no capture
     * session.
     */
    public AccessControlFragment listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created in code rather than inflated, and it is the fragment's whole layout.
        textureView = new AutoFitTextureView(getActivity(), null);
        return textureView;
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThread();
    }

    @Override
    public void onPause() {
        // Because the camera is stopped on every pause, each resume reopens it through
        // startBackgroundThread.
        stopCamera();
        super.onPause();
    }

    /**
     * Starts the camera thread and the preview: at once when the surface is ready, else when it
     * becomes available.
     */
    public void startBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        if (textureView == null) {
            return;
        }
        // When the surface already exists, as on a resume after a pause, no availability callback
        // will come, so the camera is opened here directly.
        if (textureView.isAvailable()) {
            if (cameraDevice == null) {
                openCamera(textureView.getWidth(), textureView.getHeight());
            }
        } else {
            textureView.setSurfaceTextureListener(new PreviewSurfaceListener(this));
        }
    }

    /**
     * Closes the camera and ends its thread; startBackgroundThread starts them again.
     */
    public void stopCamera() {
        closeCamera();
        HandlerThread thread = backgroundThread;
        if (thread != null) {
            // quitSafely lets messages that are already due run before the looper ends; join then
            // waits for the thread to finish.
            thread.quitSafely();
            try {
                // The camera's own callbacks may stop it from its thread, which cannot wait for itself
                if (thread != Thread.currentThread()) thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Cleared even when no thread existed, so the next startBackgroundThread always creates a
        // fresh thread and handler.
        backgroundThread = null;
        backgroundHandler = null;
    }

    public void openCamera(int width, int height) {
        Activity activity = getActivity();
        // Without the CAMERA permission the method returns quietly. No session is created, so a
        // later lockFocus reports an empty photo.
        if (activity == null || !AppUtils.hasPermission(activity, "android.permission.CAMERA")) {
            return;
        }
        setUpCameraOutputs(width, height);
        if (cameraId == null) {
            Log.d("CameraFragment", "No hay c\u00e1mara disponible");
            return;
        }
        // Must run after setUpCameraOutputs, because it uses the previewSize chosen there.
        configureTransform(width, height);
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            manager.openCamera(cameraId, new CameraStateCallback(this), backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            // The lock is given back here only when the open request itself throws.
            cameraOpenCloseLock.release();
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * Picks the front camera (else the first one), the smallest JPEG size of at least 640x480 and
     * a preview size of the same shape.
     */
    private void setUpCameraOutputs(int width, int height) {
        Activity activity = getActivity();
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Reset first, so a failed lookup leaves it null and openCamera stops.
        cameraId = null;
        try {
            String[] ids = manager.getCameraIdList();
            CameraCharacteristics chosen = null;
            for (String id : ids) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The first camera is kept as a fallback and any front camera replaces it, so the
                // last front camera listed wins. For example, ids [back, front] give front, and
                // [back] alone gives back.
                if (chosen == null || (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)) {
                    chosen = characteristics;
                    cameraId = id;
                    facingFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
                }
            }
            if (chosen == null) {
                return;
            }
            // Defaults kept when the camera reports no stream configuration map.
            Size pictureSize = new Size(640, 480);
            previewSize = new Size(640, 480);
            StreamConfigurationMap map = chosen.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null) {
                Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
                if (jpegSizes != null && jpegSizes.length > 0) {
                    Size best = null;
                    for (Size size : jpegSizes) {
                        // Keeps the smallest JPEG size with at least 640*480 = 307200 pixels. For
                        // example, from 320x240, 1280x720 and 4000x3000 it picks 1280x720
                        // (921600). If no size is that large, the first listed size is used.
                        if (size.getWidth() * size.getHeight() >= 640 * 480
                                && (best == null || size.getWidth() * size.getHeight() < best.getWidth() * best.getHeight())) {
                            best = size;
                        }
                    }
                    pictureSize = best != null ? best : jpegSizes[0];
                }
                Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
                if (previewSizes != null && previewSizes.length > 0) {
                    Size best = previewSizes[0];
                    for (Size size : previewSizes) {
                        // Takes the first preview size with the picture's aspect ratio that fits
                        // within 1920x1080, comparing by cross-multiplying. For a 1280x720
                        // picture, 1920x1080 matches, since 1920*720 and 1080*1280 are both
                        // 1382400. Without a match the first listed size stays.
                        if (size.getWidth() * pictureSize.getHeight() == size.getHeight() * pictureSize.getWidth()
                                && size.getWidth() <= 1920 && size.getHeight() <= 1080) {
                            best = size;
                            break;
                        }
                    }
                    previewSize = best;
                }
            }
            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageAvailableListener(this), backgroundHandler);
            Boolean flash = chosen.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashSupported = flash != null && flash;
            // Reset on each setup, so a camera without continuous-picture focus does not inherit
            // an earlier camera's mode.
            afMode = CameraMetadata.CONTROL_AF_MODE_OFF;
            int[] afModes = chosen.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            if (afModes != null) {
                for (int mode : afModes) {
                    if (mode == CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE) {
                        afMode = mode;
                    }
                }
            }
            // The picture is turned by the rotation chosen in the general configuration.
            displayRotation = 0;
            // Without the listener, its config or its preferences, the rotation stays 0 and the
            // picture is not turned.
            if (listener != null && listener.config != null && listener.config.prefs != null) {
                displayRotation = listener.config.prefs.sharedPreferences.getInt("rotationDegrees", 0);
            }
            if (textureView != null) {
                // The texture view uses the preview's width and height as its aspect ratio and
                // then lays itself out again.
                textureView.ratioWidth = previewSize.getWidth();
                textureView.ratioHeight = previewSize.getHeight();
                textureView.requestLayout();
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void closeCamera() {
        try {
            // acquire blocks until the lock is free, so closing waits while an open holds it.
            cameraOpenCloseLock.acquire();
            // Session, then device, then reader are closed, and each is nulled, so a second call
            // finds nothing left to close.
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * Fits the preview to the view for the current display rotation.
     */
    public void configureTransform(int viewWidth, int viewHeight) {
        Activity activity = getActivity();
        if (textureView == null || previewSize == null || activity == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // The buffer rectangle takes the preview's height and width swapped, matching a preview
        // turned a quarter turn.
        RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger ratio is used so the preview covers the whole view. For example, a
            // 1920x1080 view over a 640x480 preview gives max(1080/480, 1920/640) = max(2.25, 3) =
            // 3.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so rotation - 2 turns the preview by
            // -90 and 90 degrees respectively.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Starts taking the picture of the current access: locks the focus, then CaptureCallback takes
     * it. Without an open camera the access goes on without a photo.
     */
    public void lockFocus() {
        CameraCaptureSession session = captureSession;
        if (session == null || previewRequestBuilder == null) {
            Log.d("CameraFragment", "mCaptureSession es null");
            if (listener != null) {
                listener.onImageSaved("");
            }
            return;
        }
        try {
            // The trigger is set on the shared preview builder, and afState becomes 1 before the
            // request is sent, so the first result CaptureCallback sees is already in the
            // waiting-for-focus state.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            afState = 1;
            session.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void captureStillPicture() {
        try {
            // When the camera was closed in the meantime, this returns without a picture and
            // without calling the listener.
            if (getActivity() == null || cameraDevice == null || imageReader == null) {
                return;
            }
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, afMode);
            if (flashSupported) {
                // Auto-flash is requested only when the camera reports a flash unit.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            }
            // The repeating preview is stopped and pending captures are dropped before the still
            // request is sent.
            captureSession.stopRepeating();
            captureSession.abortCaptures();
            // With a null handler, Camera2 delivers the callback on the looper of the thread that
            // calls capture.
            captureSession.capture(builder.build(), new CaptureCallback(this, 1), null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
