/*
 * Gathers each AVObject's objectId into a new list, one entry per object, in input order.
 */
package com.example.investapp.util;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.List;

public class AVOSUtils {

	public static List<String> getObjectIds(List<? extends AVObject> objects) {
		List<String> ids = new ArrayList<String>();
		for (AVObject o : objects) {
			ids.add(o.getObjectId());
		}
		return ids;
	}
}
