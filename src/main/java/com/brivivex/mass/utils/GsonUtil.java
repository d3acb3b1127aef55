package com.brivivex.mass.utils;

import com.google.gson.Gson;

public class GsonUtil {
	private static final Gson gson = new Gson();

	public static Gson getInstense() {
		return gson;
	}
}
