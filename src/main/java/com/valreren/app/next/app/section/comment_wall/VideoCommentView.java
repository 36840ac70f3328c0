/*
 * A compound view that shows a video comment as a thumbnail on a rounded black background, with an
 * optional size label. All constructors run initViews, which inflates the layout into this view
 * and sets up the background before any binding. bindComment reads the comment's video file and
 * fills the size and thumbnail from it.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.common.AppUtils;
import com.valreren.app.model.Comment;

public class VideoCommentView extends LinearLayout {
    public VideoCommentView(Context context) {
        super(context);
        initViews();
    }

    public VideoCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public VideoCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_video_comment_view, this, true);
        thumbnailView = v.findViewById(R.id.thumbnail);
        sizeView = v.findViewById(R.id.size);

        // The black background, rounded to 5 dp converted to pixels, shows behind the thumbnail
        // until Glide loads an image, or when there is none.
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xff000000);
        background.setCornerRadius(AppUtils.dpToPx(getContext(), 5));

        thumbnailView.setBackground(background);
    }

    private ImageView thumbnailView;
    private TextView sizeView;

    public void bindComment(Comment comment, boolean showSize) {
        Comment.File video = comment.getVideo();

        if (video != null) {
            // The size text is set only when showSize is true and the byte count is known.
            // Otherwise the label keeps whatever text it already had. For example, 1048576.0 bytes
            // is passed on as 1048576.
            if (showSize && video.getSize_bytes() != null) {
                sizeView.setText(AppUtils.formatFileSize(video.getSize_bytes().longValue()));
            }

            // Glide loads the thumbnail URL center-cropped into the view only when the comment
            // reports both a video and a thumbnail. Otherwise the ImageView keeps its earlier
            // content.
            if (comment.hasVideo() && comment.hasThumbnail()) {
                Glide.with(getContext())
                        .load(comment.getVideo().getUrl_thumbnail())
                        .centerCrop()
                        .into(thumbnailView);
            }
        }
    }
}
