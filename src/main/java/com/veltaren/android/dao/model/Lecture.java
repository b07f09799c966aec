/*
 * One curriculum entry parsed by Gson; it is Serializable so it can travel in Intent extras,
 * fragment arguments and jobs.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Lecture implements Serializable {
    private Long id;
    private String title;
    private Asset asset;

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Asset getAsset() {
        return asset;
    }
}
