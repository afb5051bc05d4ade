package com.ralmera.forfun.hotfruits.environment;

import android.widget.ImageView;

// A falling item: its view and the points it is worth.
public class ImageSlot {

    private final ImageView view;
    private final int index;

    public ImageSlot(ImageView view, int index) {
        this.view = view;
        this.index = index;
    }

    public ImageView getView() {
        return view;
    }

    public int getIndex() {
        return index;
    }
}
