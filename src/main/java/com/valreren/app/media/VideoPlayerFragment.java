/*
 * Plays one video uri full screen in a dialog fragment, using ExoPlayer fed through a VideoCache.
 * The instance is retained, so the player and cache persist while views are rebuilt. The player is
 * created on the first onResume and reattached to the new PlayerView on later resumes. It is
 * paused 500 ms after onPause unless a resume cancels that. It is released by the close button, by
 * back (which clicks close) or by onDestroy. Tapping the video toggles both the controller and the
 * close button.
 */
package com.valreren.app.media;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.valreren.app.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;

public class VideoPlayerFragment extends AppCompatDialogFragment {

    // ------------------------------------------------------------------------
    //
    // ARGUMENTS
    //
    // ------------------------------------------------------------------------

    private final static String ARG_VIDEO_URI = "com.valreren.app.next.video.VideoPlayerFragment.ARG_VIDEO_URI";

    public static VideoPlayerFragment newInstance(Uri videoUri) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_VIDEO_URI, videoUri);
        fragment.setArguments(args);
        // Not cancelable, so back does not close the dialog by itself; the key listener set in
        // onResume routes back to the close button instead.
        fragment.setCancelable(false);
        return fragment;
    }


    // ------------------------------------------------------------------------
    //
    // UI
    //
    // ------------------------------------------------------------------------

    private PlayerView playerView;
    private View closeButton;


    // ------------------------------------------------------------------------
    //
    // MEMBERS
    //
    // ------------------------------------------------------------------------

    private Uri videoUri;
    /**
     * Starts true to match the showController call in onResume. The touch handler flips it on each
     * ACTION_DOWN.
     */
    private boolean controlsVisible = true;
    /**
     * Created and released together with player, so it is non-null whenever player is.
     */
    private VideoCache cache;


    // ------------------------------------------------------------------------
    //
    // LIFECYCLE
    //
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps player, cache and videoUri across activity recreation,
        // while the views are recreated each time.
        setRetainInstance(true);

        Bundle args = getArguments();
        // Arguments must come from newInstance, otherwise getArguments is null and this throws.
        videoUri = args.getParcelable(ARG_VIDEO_URI);

        setStyle(STYLE_NORMAL, R.style.VideoPlayerFragment);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
        // The dialog is assumed to be an AppCompatDialog, and its title bar is removed before
        // content is set.
        appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.next_video_video_player_dialog_fragment, container, false);

        playerView = view.findViewById(R.id.video);
        closeButton = view.findViewById(R.id.close);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The retained player lets go of the old view; playerView is reassigned on the next
        // onCreateView.
        playerView.setPlayer(null);
        closeButton = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Gone without the close button, as when its activity finishes: release them here.
        if (player != null) {
            player.release();
            player = null;
            cache.release();
        }
    }


    // ------------------------------------------------------------------------
    //
    // PLAYER
    //
    // ------------------------------------------------------------------------

    private SimpleExoPlayer player;

    @Override
    public void onPause() {
        super.onPause();

        // Delaying the pause lets a resume within 500 ms cancel it, so a quick pause and resume
        // does not stop playback.
        handler.postDelayed(pausePlayerRunnable, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels any pending delayed pause before playback resumes.
        handler.removeCallbacks(pausePlayerRunnable);

        boolean newPlayer = player == null;
        if (newPlayer) {
            // Initialize the player
            player = ExoPlayerFactory.newSimpleInstance(getContext());
            // The sizes are 100 * 1024 * 1024 = 104,857,600 and 10 * 1024 * 1024 = 10,485,760
            // bytes. The cache is given to ProgressiveMediaSource.Factory as its data source
            // factory.
            cache = new VideoCache(getContext(), 100 * 1024 * 1024, 10 * 1024 * 1024);
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(cache).createMediaSource(videoUri);
            player.prepare(mediaSource);
        }

        // Reattached on every resume, because after recreation playerView is a new view with no
        // player.
        playerView.setPlayer(player);
        // Resumes playback each time, undoing a pause made by pausePlayerRunnable.
        player.setPlayWhenReady(true);
        player.getPlaybackState();
        // Close releases the player and cache, as onDestroy does; back presses reuse it through
        // callOnClick.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
                player.release();
                player = null;
                cache.release();
                dismiss();
            }
        });

        View view = this.getView();
        // The listener is added once, to the player just created.
        if (newPlayer) player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // When playback ends, the player returns to position 0 and stays paused, so the
                // next play starts from the beginning.
                if (Player.STATE_ENDED == playbackState) {
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
        playerView.showController();
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN toggles and is consumed, so one tap toggles once; other actions
                // return false.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (controlsVisible) {
                        closeButton.setVisibility(View.GONE);
                        playerView.hideController();
                        controlsVisible = false;
                        return true;
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                        playerView.showController();
                        controlsVisible = true;
                        return true;
                    }
                }
                return false;
            }
        });
        // The root view must be focused to receive key events, including back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP only makes one back press close once, rather than on both
                // down and up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    closeButton.callOnClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Created when the fragment is constructed, so delayed pauses run on that thread's looper.
     */
    private Handler handler = new Handler();

    private Runnable pausePlayerRunnable = new Runnable() {
        @Override
        public void run() {

            // The player may already have been released and nulled by close or onDestroy before
            // this runs.
            if (player != null) {
                player.setPlayWhenReady(false);
                player.getPlaybackState();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // Make fullscreen
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // The dialog window fills the screen and no longer dims what lies behind it; this is
        // repeated on each onStart.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onStop() {

        super.onStop();
    }
}
