/*
 * Plain holder filled by JSON.getStore, where a missing text stays "" and a missing flag stays
 * false.
 */
package com.obrovia.api;

/**
 * The store's settings.
 */
public class Store {
    public String name;
    public boolean is_active;
    public boolean ads_enabled;
    public String facebook_id;
    public String twitter_id;
    public String facebook_likes;
    public String twitter_followers;
    public boolean promo_codes_enabled;
    public boolean reading_zone_active;
    public boolean rich_content_enabled;
}
