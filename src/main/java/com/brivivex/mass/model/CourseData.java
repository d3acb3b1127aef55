/*
 * Holds one page of course results: the total page count and that page's Course items, each field
 * kept as the raw string received.
 */
package com.brivivex.mass.model;

import java.io.Serializable;
import java.util.List;

public class CourseData {
    public int totalPage;
    public List<Course> list;

    @Override
    public String toString() {
		return "SchoolRoomData [list=" + list + ", totalPage=" + totalPage
				+ "]";
    }

    /**
     * Marked Serializable, which is the form IntentManager.startCourseDetailActivity uses to
     * attach it under "course".
     */
    public class Course implements Serializable{
        public String img;
        public String permission;
        public String posttime;
        public String author;
        /**
         * Counts such as viewed and liked are strings, so any arithmetic needs parsing first.
         */
        public String viewed;
        public String isliked;
        public String title;
        public String description;
        public String liked;
        public String id;
        public String video;
        public String sharedurl;

        @Override
        public String toString() {
            return "SchoolRoom [author=" + author + ", description="
                    + description + ", id=" + id + ", img=" + img
                    + ", isliked=" + isliked + ", liked=" + liked
                    + ", permission=" + permission + ", posttime=" + posttime
                    + ", title=" + title + ", video=" + video + ", viewed="
                    + viewed + "]";
        }

    }
}
