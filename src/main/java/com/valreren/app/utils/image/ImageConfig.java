package com.valreren.app.utils.image;

/**
 * Size (in dp) an image is shown at, used to decode it no larger than needed, and an optional
 * placeholder drawable shown while it loads (0 = none).
 */
public class ImageConfig {

    public int width;
    public int height;
    public int placeholder;

    public ImageConfig(int width, int height) {
        this(width, height, 0);
    }

    public ImageConfig(int width, int height, int placeholder) {
        this.width = width;
        this.height = height;
        this.placeholder = placeholder;
    }
}
