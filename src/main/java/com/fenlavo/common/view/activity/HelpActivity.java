/*
 * Screen that shows one help video. On create it binds the views, sizes the video frame, and
 * subscribes to a video list from a view model; one entry is picked, its label becomes the title
 * and the entry is handed to the download task. Tapping the action button runs that task on the
 * app executor, and the shared listener reports percentage progress, plays the resulting path, or
 * restores the controls and shows an error. The listener is removed from the task in onDestroy.
 */
package com.fenlavo.common.view.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ads.BaseActivity;
import app.core2.AppCharsets;
import app.core2.HtmlTextHelper;
import app.core2.ListUtils;
import app.di.R;
import app.di.ServiceLocator;
import app.dialog.MessageDialog;
import app.layout.ViewAnimations;
import app.layout.ViewUtils;
import app.task.TaskListener;
import app.task.TaskListenerAdapter;
import app.video.VideoSource;
import app.video.VideoTask;

import com.fenlavo.common.view.viewmodel.VideosViewModel;

import java.util.List;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One task instance is configured in observeVideos, started in onActionClick and has its
     * cached file deleted on I/O playback errors.
     */
    protected final VideoTask downloader = new VideoTask();

    /**
     * Only onProgress switches to the UI thread with runOnUiThread before touching views; the
     * other callbacks update views directly.
     */
    protected final TaskListener<String> listener = new TaskListenerAdapter<String>() {

        private void setStatus(final String status) {
            statusView.setText(status);
        }

        @Override
        public void onProgress(final long total, final long current) {
            // A zero or negative total shows nothing, which also avoids dividing by zero.
            if (total > 0) {
                // current is multiplied as a long before the division; for example current 512 of
                // total 2048 gives 25.0.
                final double percent = (double) (current * 100L) / total;
                // Gives text such as "25.00%"; String.format uses the default locale, so the
                // decimal separator may be a comma.
                final String text = String.format("%.2f%s", percent, "%");
                runOnUiThread(() -> setStatus(text));
            }
        }

        @Override
        public void onResult(final String videoPath) {
            setLoading(false);
            startVideo(videoPath);
        }

        @Override
        public void onCancel() {
            setLoading(false);
            setControlsVisible(true);
        }

        @Override
        public void onFinish() {
            // Shows the same unavailable-video error as an empty list, but unlike onError it
            // leaves the loading state and controls as they are.
            showError(new Exception("Video is temporary unavailable"));
        }

        @Override
        public void onError(final Throwable error) {
            setLoading(false);
            setControlsVisible(true);
            showError(error);
        }
    };

    protected TextView titleView;
    protected TextView statusView;
    protected FrameLayout videoContainer;
    protected VideoView videoView;

    protected Button actionButton;
    protected ProgressBar progressBar;

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.action_button) {
            onActionClick();
        } else if (view.getId() == R.id.back_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        bindViews();
        setupVideoListeners();
        observeVideos();

        // Starts with the title and action button visible and the status and progress hidden.
        setControlsVisible(true);
        setLoading(false);

        // Set once at creation, so leaving by the back button or by finish() reports RESULT_OK.
        setResult(RESULT_OK);
    }

    @Override
    protected void bindViewModel() {
    }

    @Override
    protected void onDestroy() {
        downloader.removeListener(listener);
        super.onDestroy();
    }

    /**
     * Returns the screen to its idle state once a video has played to its end.
     */
    protected void onPlaybackCompleted() {
        videoView.stopPlayback();
        setControlsVisible(true);
        setLoading(false);
    }

    /**
     * A null or empty path returns without any change, and exceptions from parsing or setting the
     * URI are swallowed; playback starts only after preparation, which is also when loading is
     * hidden.
     */
    protected void startVideo(final String url) {
        try {

            if (TextUtils.isEmpty(url)) {
                return;
            }

            videoView.requestFocus();
            final Uri video = Uri.parse(url);
            videoView.setVideoURI(video);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    setLoading(false);
                    videoView.start();
                }
            });

        } catch (Throwable th) {
            // ignored
        }
    }

    protected void observeVideos() {
        // The view model is scoped to this activity and added as a lifecycle observer so its
        // annotated lifecycle hooks are called.
        final VideosViewModel videosVM = new ViewModelProvider(this).get(VideosViewModel.class);
        getLifecycle().addObserver(videosVM);

        videosVM.observeVideos().observe(this, new Observer<List<VideoSource.VideoEntry>>() {
            @Override
            public void onChanged(final List<VideoSource.VideoEntry> data) {
                final VideoSource.VideoEntry chosen = ListUtils.pickItem(data);
                // When pickItem returns null, the error goes through the listener, which hides
                // loading, shows the controls and opens the error dialog.
                if (chosen != null) {
                    // The label is converted to a string and rendered as HTML in the title.
                    HtmlTextHelper.setHtml(titleView, chosen.getLabel().toString());
                    downloader.setVideo(getApplicationContext(), chosen);
                } else {
                    listener.onError(new Exception("Video is temporary unavailable"));
                }
            }
        });
    }

    protected void setupVideoListeners() {
        resizeVideoLayout();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                onPlaybackCompleted();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // Only MEDIA_ERROR_IO deletes the task's cached file; returning false leaves
                // VideoView's default error handling in place.
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    // deleting bad file
                    downloader.deleteCachedFile(getApplicationContext());
                }
                return false;
            }
        });
    }

    /**
     * Sets {@link HelpActivity#videoContainer} size
     */
    protected void resizeVideoLayout() {
        final int padding = ViewUtils.getScreenPadding();

        final int[] sizes = ViewUtils.getScreenSize(ServiceLocator.getApp().getContext());
        final Drawable background = androidx.core.content.ContextCompat.getDrawable(
                this,
                R.drawable.video_frame
        );

        // drawable parameters
        final float width = background.getIntrinsicWidth();
        final float height = background.getIntrinsicHeight();

        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                videoContainer.getLayoutParams();

        // Height fills the screen height less the padding on both ends, and width keeps the frame
        // drawable's aspect ratio; for example a 1080 screen height with padding 40 gives 1000,
        // and a 600x400 drawable gives width 1500.
        lp.height = sizes[1] - padding * 2;
        lp.width = (int) (lp.height * (width / height));

        // setting inner padding
        videoContainer.setPadding(
                (int) (lp.width * 30.f / width), // left
                (int) (lp.height * 60.f / height), // top
                (int) (lp.width * 30.f / width), // right
                (int) (lp.height * 72.f / height) // bottom
        );
    }

    protected void bindViews() {
        titleView = findViewById(R.id.title_text);

        videoContainer = findViewById(R.id.video_container);
        videoView = findViewById(R.id.video_view);

        actionButton = findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);

        progressBar = findViewById(R.id.progress_bar);
        // Tints the spinner by multiplying its drawable with the progress colour.
        progressBar.getIndeterminateDrawable().setColorFilter(
                AppCharsets.getInstance()
                        .getResources()
                        .getColor(R.color.progress_color),
                PorterDuff.Mode.MULTIPLY
        );

        statusView = findViewById(R.id.status_text);

        // back button
        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(this);
    }

    protected void setControlsVisible(final boolean isVisible) {
        ViewUtils.setVisible(titleView, isVisible);
        ViewUtils.setVisible(actionButton, isVisible);

        // Black covers the video surface while the controls show; it is transparent otherwise.
        final int backgroundColor = isVisible
                ? Color.BLACK
                : Color.TRANSPARENT;
        videoView.setBackgroundColor(backgroundColor);
    }

    protected void setLoading(final boolean isLoading) {
        if (isLoading) {
            ViewAnimations.show(statusView);
            ViewAnimations.show(progressBar);
        } else {
            ViewAnimations.hide(statusView);
            ViewAnimations.hide(progressBar);
        }
    }

    /**
     * Runs the download on the app executor; its outcome arrives through the listener callbacks
     * above.
     */
    protected void onActionClick() {
        ServiceLocator.getApp()
                .getExecutor()
                .execute(downloader, listener);
    }

    /**
     * Shows the error in a message dialog over this screen.
     */
    protected void showError(final Throwable error) {
        // The message is error.toString(), so it includes the exception class name; showIfActive
        // is given this activity.
        new MessageDialog.Builder()
                .setTitle(getString(R.string.error_title))
                .setMessage(error.toString())
                .setPositiveText(android.R.string.ok)
                .build()
                .showIfActive(this);
    }
}
