/*
 * The background loop polls every 200 ms. Whenever voice mode is on and no session is open, it
 * publishes progress so that the main thread opens a recognition session. A result or an error
 * closes the session by clearing listening, and the next poll then opens another. Heard candidates
 * are matched against five command strings, and a match goes to the listener. startVoice and
 * stopVoice build and destroy the recognizer, while shutupTask ends the loop itself.
 */
package com.mitabex.wificar.thread;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.mitabex.wificar.R;
import com.mitabex.wificar.utils.Dbug;

import java.util.ArrayList;

/**
 * Listens for the five driving words through the platform's speech recognizer while voice mode is
 * on; the task's loop starts listening again after each result or error until shutupTask.
 */
public class VoiceRecognizer extends AsyncTask<Void, Void, Void> implements RecognitionListener {
    /**
     * Localized command words; every heard candidate is compared with these resource strings.
     */
    private static final int[] COMMANDS = {R.string.device_voice_left, R.string.device_voice_right,
            R.string.device_voice_forward, R.string.device_voice_backward, R.string.device_voice_stop};
    private final Fragment fragment;
    private OnVoiceListener onVoiceListener;
    private SpeechRecognizer recognizer;
    /**
     * The polling thread and the main thread share these, hence volatile; listening stays true
     * from startListening until onResults or onError.
     */
    private volatile boolean voiceMode, listening, shutup;

    public interface OnVoiceListener {
        void onVoiceCommand(String command);
    }

    public VoiceRecognizer(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnVoiceListener(OnVoiceListener onVoiceListener) {
        this.onVoiceListener = onVoiceListener;
    }

    public boolean isVoiceMode() {
        return voiceMode;
    }

    public void startVoice() {
        recognizer = SpeechRecognizer.createSpeechRecognizer(fragment.getActivity());
        recognizer.setRecognitionListener(this);
        // Set last, so the loop never sees voice mode before the recognizer exists.
        voiceMode = true;
    }

    public void stopVoice() {
        // Cleared before the recognizer is destroyed, and onProgressUpdate checks it again, so an
        // update still queued on the main thread does not reach the destroyed recognizer.
        voiceMode = false;
        listening = false;
        recognizer.destroy();
        recognizer = null;
    }

    public void shutupTask() {
        shutup = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        while (!shutup && !isCancelled()) {
            if (voiceMode && !listening) {
                // Runs onProgressUpdate on the main thread, where the recognizer is driven.
                publishProgress();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        // Checked again because state can change between the poll and this update, and several
        // updates can be queued before listening turns true.
        if (voiceMode && !listening) {
            listening = true;
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizer.startListening(intent);
        }
    }

    @Override
    public void onResults(Bundle results) {
        listening = false;
        ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Candidates are tried in the recognizer's order, each trimmed and compared ignoring case.
        // The listener gets the resource string, not the heard text, and a result with no match is
        // dropped silently.
        for (String word : words) {
            for (int command : COMMANDS) {
                if (word.trim().equalsIgnoreCase(fragment.getString(command))) {
                    onVoiceListener.onVoiceCommand(fragment.getString(command));
                    return;
                }
            }
        }
    }

    @Override
    public void onError(int error) {
        Dbug.w("VoiceRecognizer", "error " + error);
        // Clearing the flag lets the loop start listening again within about 200 ms.
        listening = false;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
