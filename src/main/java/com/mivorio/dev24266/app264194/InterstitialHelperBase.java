package com.mivorio.dev24266.app264194;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for interstitial helpers. Subclasses report a state, and showOrRun, onAdClosed and
 * onAdFailed decide from it when the pending action runs.
 */
public abstract class InterstitialHelperBase {
    protected abstract boolean isLoaded();
    protected abstract void load();
    protected abstract boolean isAdAvailable();
    protected abstract boolean canShowFor(Activity parentActivity);
    protected abstract boolean isReady();
    protected abstract int getState();

    //region Fields
    private Runnable pendingAction;
    boolean shouldShow = true;
    static boolean audioPaused;
    static AudioItem currentAudioItem;
    static Context appContext;
    static android.support.v4.content.LocalBroadcastManager broadcastManager;
    static AudioServiceReceiver audioReceiver;
    //endregion

    private void runPendingAction() {
        // Cleared after running, so an action runs at most once per showOrRun.
        if(pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    public String getDefaultKey()
    {
        return "developer_forgot_about_this_one";
    }
    //region Methods

    /**
     * Stores the action and runs it at once when the interstitial is not to be waited for.
     * @param action Action to run, will run if the interstitial is not displayed.
     * @return Returns the result of isReady(), or false with SKIP.
     */
    public final boolean showOrRun(Runnable action) {
        //set the action
        pendingAction = action;

        // With SKIP the action runs here and no interstitial is shown.
        if(getState() == AdState.SKIP) {
            runPendingAction();
            AdBannerLoader.onInterstitialDone();
            return false;
        }

        boolean displayed = isReady();

        // NO_WAIT runs the action now even while the ad shows. Otherwise it waits for onAdClosed
        // or onAdFailed.
        if(!displayed || getState() == AdState.NO_WAIT) {
            runPendingAction();
            AdBannerLoader.onInterstitialDone();
        }

        return displayed;
    }
    //endregion

    protected final void onAdClosed() {
        // Closing runs the action in either wait state. Failure runs it only in
        // WAIT_FOR_CLOSE_OR_FAILURE. onInterstitialDone is always called.
        if(getState() == AdState.WAIT_FOR_CLOSE || getState() == AdState.WAIT_FOR_CLOSE_OR_FAILURE) {
            runPendingAction();
        }

        AdBannerLoader.onInterstitialDone();
    }

    protected final void onAdFailed() {
        if(getState() == AdState.WAIT_FOR_CLOSE_OR_FAILURE) {
            runPendingAction();
        }

        AdBannerLoader.onInterstitialDone();
    }

    //region Nested type: AudioServiceReceiver

    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && "".equals(intent.getAction())) {
                String stateValue = intent.getStringExtra("");
                // stateValue must be an exact AudioState constant name; valueOf throws otherwise.
                AudioService.AudioState state = AudioService.AudioState.valueOf(stateValue);
                switch (state)
                {
                    case Paused:
                        // The item is stored only while audioPaused is set. The flag is then
                        // cleared, so the item is stored once.
                        if(audioPaused)
                        {
                            //store the audio item sent with the broadcast and clear the flag
                            currentAudioItem = intent.getParcelableExtra("");
                            audioPaused = false;
                        }
                        break;
                }
            }
        }
    }

    //endregion

}
