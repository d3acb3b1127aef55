/*
 * Gson target for the data object of the story list response: AfterStrokePager parses each page
 * into it and then appends or replaces its list items.
 */
package com.brivivex.mass.model;

import java.io.Serializable;
import java.util.List;

public class PopularScienceData {
	
	public int totalPage;
    public List<PopularScience> list;

    /**
     * Serializable so an item can travel in the "science" Intent extra to WebviewActivity.
     */
    public class PopularScience implements Serializable{
        public String img;
        public String permission;
        public String viewed;
        public String liked;
        public String description;
        public String title;
        public String id;
        public String url;

        @Override
        public String toString() {
            return "PopularScience [description=" + description + ", id=" + id
                    + ", img=" + img + ", liked=" + liked + ", permission="
                    + permission + ", title=" + title + ", url=" + url
                    + ", viewed=" + viewed + "]";
        }
    }
}
