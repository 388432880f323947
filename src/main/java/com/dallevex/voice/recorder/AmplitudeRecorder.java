/*
 * Records audio to an MPEG-4/AAC file and, while recording, polls the recorder's peak amplitude on
 * the app's worker handler, reporting to the listener once every five readings. startRecording
 * releases any earlier recorder, retries start-up and schedules polling; stopRecording releases
 * the recorder and removes pending polls. cancel makes starts in progress and any later ones
 * return false.
 */
package com.dallevex.voice.recorder;

import android.media.MediaRecorder;
import android.os.Handler;

import com.jy.base.BaseApp;
import com.jy.base.util.LogUtils;

import java.io.File;

public class AmplitudeRecorder {
  public interface AmplitudeListener {
    void onAmplitude(String path, int amplitude);
  }

  /**
   * Splits the interval into five polls per report: interval 1000 gives a 200 ms poll and a report
   * about every 1000 ms.
   */
  private static final int TOTAL_SAMPLE_COUNT = 5;
  private static final int TOTAL_RETRY_COUNT = 5;

  /*
   * fields for init
   */
  private long sampleIntervalMs;
  private BaseApp app;
  private AmplitudeListener listener;

  /*
   * fields for sampling repeatedly until stopped
   */
  private String outputPath;
  private MediaRecorder recorder;
  private Runnable sampleTask;
  private long sampleCount;
  private long amplitudeSum;

  /**
   * Set only by cancel and never cleared, so once it is set no later startRecording succeeds.
   */
  private boolean canceled;

  public AmplitudeRecorder(BaseApp app, long interval, AmplitudeListener listener) {
    this.app = app;
    // An interval below 5 gives 0, and then polling is never scheduled.
    sampleIntervalMs = interval / TOTAL_SAMPLE_COUNT;
    this.listener = listener;

    sampleTask = new Runnable() {
      @Override
      public void run() {
        // When any of these is cleared, the task ends without reposting itself.
        if (outputPath == null || recorder == null || AmplitudeRecorder.this.listener == null) {
          return;
        }

        int amplitude = recorder.getMaxAmplitude();
        amplitudeSum += amplitude;
        ++sampleCount;
        // On the fifth reading the listener is called and the sum and count restart.
        if (sampleCount == TOTAL_SAMPLE_COUNT) {
          amplitude = (int)(amplitudeSum / sampleIntervalMs);
          AmplitudeRecorder.this.listener.onAmplitude(outputPath, amplitude);

          sampleCount = 0;
          amplitudeSum = 0;
        }

        handler().postDelayed(sampleTask, sampleIntervalMs);
      }
    };
  }

  private Handler handler() {
    return app.getCore().getWorkerHandler();
  }

  public void cancel() {
    canceled = true;
  }

  public boolean startRecording(String path) {
    // Releases any earlier recorder and clears sampling state before a new attempt.
    stopRecording();

    int retry = 0;
    boolean ok = false;
    // Up to five attempts: after five failures the check runs once more and leaves retry at 6,
    // which the failure log below relies on.
    while (!canceled && !ok && retry++ < TOTAL_RETRY_COUNT) {
      ok = startInternal(path);
      if (canceled) {
        break;
      }

      // Sleeps 100 ms after every attempt, a successful one included.
      try {
        Thread.sleep(100);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // A cancel that lands after a successful start releases that recorder and reports failure.
    if (canceled && ok) {
      stopRecording();
      ok = false;
    }

    LogUtils.logger.info("AmplitudeRecorder startRecordingAudio started:" + ok + ", retry:" + retry + ", canceled:" + canceled);
    if (retry > TOTAL_RETRY_COUNT && !ok) {
      LogUtils.logger.error("AmplitudeRecorder startRecordingAudio failed !!!");
    }

    if (ok) {
      outputPath = path;
    }
    if (ok && sampleIntervalMs > 0) {
      handler().postDelayed(sampleTask, sampleIntervalMs);
    }
    return ok;
  }

  private boolean startInternal(String path) {
    File audioFile = new File(path);
    // Deletes an existing file so the recording starts from an empty file.
    if (audioFile.exists()) {
      if (!audioFile.delete()) {
        LogUtils.logger.error("AmplitudeRecorder startInternal delete failed!");
      }
    }

    recorder = new MediaRecorder();
    try {
      // Falls back to the plain microphone when the voice-communication source is rejected.
      recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    } catch (Exception e) {
      try {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      } catch (Exception ex) {
        // Both sources rejected, e.g. without the recording permission: this attempt fails.
        ex.printStackTrace();
        recorder.release();
        recorder = null;
        return false;
      }
    }
    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
    recorder.setOutputFile(path);

    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
    recorder.setAudioEncodingBitRate(128000);
    recorder.setAudioSamplingRate(32000);

    boolean ok = true;
    try {
      recorder.prepare();
      recorder.start();
    } catch (Exception e) {
      e.printStackTrace();
      try {
        recorder.release();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      // On any prepare or start failure the recorder is dropped, so the next attempt builds a new
      // one.
      recorder = null;
      ok = false;
    }
    return ok;
  }

  public boolean stopRecording() {
    boolean stopped = releaseRecorder();
    outputPath = null;
    sampleCount = 0;
    amplitudeSum = 0;
    // Removing the posted task stops polling even if a poll is already scheduled.
    handler().removeCallbacks(sampleTask);
    return stopped;
  }

  private boolean releaseRecorder() {
    if (recorder == null) {
      return false;
    }

    // Each step has its own try so a failing stop or reset still lets release run; returns true
    // whenever a recorder existed.
    try {
      recorder.stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      recorder.reset();
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      recorder.release();
    } catch (Exception e) {
      e.printStackTrace();
    }
    recorder = null;
    return true;
  }

}
