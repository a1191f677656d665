/*
 * Receives the clicked item as an Object; EpisodesAdapter passes a VideoOnDemand.
 */
package com.garrilin.streannott.adapter.recycler;

public interface ItemClickInterface {
    void onItemClick(Object obj);
}
