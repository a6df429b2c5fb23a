/*
 * Holds one section as the server delivers it, bound from JSON by Jackson: metadata and
 * ad-targeting strings, an optional head with an iframe entry, breadcrumbs, a notification and sub
 * navigation, and the entries list typed by T. At the section, head and crumb levels, unknown keys
 * go to ModelUtils.logUnknown with that class's name.
 */
package de.qualatra.android.generic.model;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import de.qualatra.android.generic.model.itemDetail.SubNavigation;

import java.util.List;

/**
 * This entity class represents a section of articles as delivered by the server.
 * 
 * @param <T> can be a GujSectionEntry or any subclass.
 */
public class GujSection<T extends GujSectionEntry> {

    public String contentType;
    public String subtype;
    public String lastModified;
    public String trackingChannel;
    public String categoryId;
    public String socialSharingUrl;
    public String contentId;
    public String htmlHeader;
    public String module;
    
    public String adZone;
    public String adKeywords;
    /**
     * Starts as an empty container so readers need no null check, unless the setter below is
     * passed null.
     */
    public AdIdsContainer adIdsContainer = new AdIdsContainer();
    
    public Head<T> head;

    public List<T> entries;
    
    /**
     * Assigns as given, so a null argument replaces the default instance.
     */
    public void setAdIdsContainer(AdIdsContainer adIdsContainer) {
    	this.adIdsContainer = adIdsContainer;
    }

    /**
     * Head model object.
     */
    public static class Head<T extends GujSectionEntry> {
        /**
         * Use of Crumb class for JSON mapping.
         * Content of breadcrumb object.
         */
        public static class Crumb {
            public String link;
            public String label;
            
            @JsonAnySetter
            public void handleUnknown(String key, Object val) {
                ModelUtils.logUnknown(key, val, this.getClass().getName());
            }
        }
        
        /**
         * Shares the type parameter T with the section's entries, unlike notification below, which
         * is always a plain GujSectionEntry.
         */
        public T iframe;
        
        public List<Crumb> breadcrumb;

        public GujSectionEntry notification;

        public SubNavigation subNavigation;
        
        @JsonAnySetter
        public void handleUnknown(String key, Object val) {
            ModelUtils.logUnknown(key, val, this.getClass().getName());
        }
    }
    
    @JsonAnySetter
    public void handleUnknown(String key, Object val) {
        ModelUtils.logUnknown(key, val, this.getClass().getName());
    }
}
