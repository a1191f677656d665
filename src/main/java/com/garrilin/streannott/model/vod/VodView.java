package com.garrilin.streannott.model.vod;

import androidx.recyclerview.widget.RecyclerView;

/** A titled horizontal row of the VOD list with its own adapter (UI holder, not a JSON model). */
public class VodView {

    private final String title;
    /**
     * Raw adapter type, so any row adapter fits. Both fields are fixed at construction.
     */
    private final RecyclerView.Adapter adapter;

    public VodView(String title, RecyclerView.Adapter adapter) {
        this.title = title;
        this.adapter = adapter;
    }

    public String getTitle() {
        return title;
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }
}
