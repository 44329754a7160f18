/*
 * Video view whose measured size is taken from the parent's measure specs, so the picture
 * stretches to fill the area it is given.
 */
package com.galbedor.shoes.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView  extends VideoView
{
    public FullScreenVideoView(Context context)
    {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FullScreenVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The superclass pass still runs first, but the dimensions it records are replaced on the
        // next line.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Take the whole space offered by the parent instead of keeping the video's aspect ratio
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
