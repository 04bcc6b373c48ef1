package com.obrovia.api;

import com.obrovia.data.FileHandling;

/**
 * One issue of the magazine, as the server describes it, with its local download state.
 */
public class Issue {
    public String id;
    public String title;
    public String product_id;
    public String price;
    public String published_at;
    public String large_cover_url;
    public String medium_cover_url;
    public boolean is_free;
    public boolean has_demo;
    public boolean has_bought;
    public boolean is_hot;

    /**
     * Index of this issue in Variables' issues array.
     */
    public int pos;

    public boolean is_downloading;
    public boolean is_downloaded;
    public String pdf_path;
    public boolean sample_is_downloading;
    public boolean sample_is_downloaded;
    public String sample_pdf_path;

    /**
     * Where the large cover is kept locally.
     */
    public String getLargeImagePath() {
        return FileHandling.absolutePath + id + "/large_cover";
    }

    /**
     * Where the medium cover is kept locally.
     */
    public String getMediumImagePath() {
        return FileHandling.absolutePath + id + "/medium_cover";
    }
}
