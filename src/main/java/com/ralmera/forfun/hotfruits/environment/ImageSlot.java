package com.ralmera.forfun.hotfruits.environment;

import android.widget.ImageView;

// A falling item: its view and the points it is worth.
public class ImageSlot {

    private final ImageView view;
    private final int points;

    public ImageSlot(ImageView view, int points) {
        this.view = view;
        this.points = points;
    }

    public ImageView getView() {
        return view;
    }

    public int getPoints() {
        return points;
    }
}
