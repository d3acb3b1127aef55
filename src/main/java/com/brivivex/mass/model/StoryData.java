/*
 * Plain holder for one page of story items and the total page count, with every item field kept as
 * a string.
 */
package com.brivivex.mass.model;

import java.util.List;

public class StoryData {
	
	public int totalPage;
	public List<Story> list;
	
	public class Story {
		public String isliked;
		public String id;
		public String description;
		public String img;
		public String title;
		public String liked;
		public String url;
		public String postime;
		public String viewed;
		public String permission;
	}
}
