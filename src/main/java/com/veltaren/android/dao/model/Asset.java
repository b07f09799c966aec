/*
 * Lecture asset filled by Gson. It is Serializable because the Lecture that holds it is passed in
 * Bundles and Intents.
 */
package com.veltaren.android.dao.model;

import java.io.Serializable;

public class Asset implements Serializable {
    private String assetType;
    private String articleBodyHTML;

    public String getAssetType() {
        return assetType;
    }

    public String getArticleBodyHTML() {
        return articleBodyHTML;
    }
}
