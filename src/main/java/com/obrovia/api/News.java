package com.obrovia.api;

/**
 * One news item of the panel.
 */
public class News {
    public String type;
    public String id;
    public String date;
    public String text;
    public String url;
}
