package com.ericsson.gstreamer;

import android.hardware.Camera;
import android.util.Log;

/**
 * A {@link Camera.PreviewCallback} which pulls preview frames from
 * the camera and hands them to the native video source.
 */
class VideoCaptureDevicePreviewCallbackHandler implements Camera.PreviewCallback {

    private static final String TAG = "VideoCaptureDevicePreviewCallbackHandler";

    static {
        Log.i(TAG, "Doing System.loadLibrary('com_ericsson_gstandroidvideosrc')...");
        // Runs once when the class is first initialised, so the native library is loaded before
        // native_onPreviewFrame is bound; if loading fails, an UnsatisfiedLinkError leaves the
        // class unusable.
        System.loadLibrary("com_ericsson_gstandroidvideosrc");
        Log.i(TAG, "...done doing System.loadLibrary('com_ericsson_gstandroidvideosrc')!");
    }

    /**
     * Does nothing except that it logs.
     */
    public void test() {
        Log.i(TAG, "Test method called...!");
    }

    /**
     * 
     * This method is a {@link Camera.PreviewCallback#onPreviewFrame(byte[], Camera)} spec.
     * 
     * This method is called when the camera has a frame ready.
     * 
     * The provided byte array is the captured frame, which is passed on to the native side.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        
        // The frame array is passed straight through on the camera callback thread; nothing is
        // copied or checked here.
        native_onPreviewFrame(data);
    }

    /**
     * 
     * This method is called when onPreviewFrame is called.
     * 
     * It calls down to the native implementation with the newly available frame in the byte array.
     */
    public native void native_onPreviewFrame(byte[] data);
}
