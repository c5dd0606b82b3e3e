/*
 * Records microphone audio to the app's temporary file through a MediaRecorder. startRecording
 * deletes the old temporary file, then builds, configures, prepares and starts a new recorder and
 * returns the start time. The caller's OnInfoListener receives recorder events such as the maximum
 * duration being reached, and getmRecorder hands the running recorder back so it can be stopped.
 * The ProgressDialog is only held for the caller.
 */
package es.braratra.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

public class AudioRecord {
    private MediaRecorder mRecorder;
    private MediaRecorder.OnInfoListener listener;
    private ProgressDialog pd = null;
    private android.content.Context context;

    public MediaRecorder getmRecorder() {
        return mRecorder;
    }

    public void setmRecorder(MediaRecorder mRecorder) {
        this.mRecorder = mRecorder;
    }

    public AudioRecord(MediaRecorder.OnInfoListener listener, android.content.Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Metodo que graba un fichero con audiodescripcion.
     * @return long, fecha de cuando comienza la grabación
     */
    public long startRecording() {
        Util.removeTempFile(context);

        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source and output format set before the output file and encoder,
        // and all of them before prepare().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(Util.getTempFilename(context));
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
        mRecorder.setAudioEncodingBitRate(160 * 1024);
        // RECORD_TIME is 6000 ms, so recording stops after 6 seconds and the listener is notified.
        mRecorder.setMaxDuration(Constantes.RECORD_TIME);
        mRecorder.setOnInfoListener(listener);

        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("Ayna", "prepare() failed");
            // The failure is rethrown unchecked, so the recorder is never started and no start
            // time is returned.
            throw new IllegalStateException("prepare() failed", e);
        }
        long start = System.currentTimeMillis();
        mRecorder.start();

        return start;
    }

    public ProgressDialog getPd() {
        return pd;
    }

    public void setPd(ProgressDialog pd) {
        this.pd = pd;
    }
}
