/*
 * Shared constants with no logic: a page size of 10, a broadcast action string, an extra key name,
 * and the attribute key strings used when reading and writing stored objects. Each is a plain
 * string or int referenced by other classes.
 */
package com.example.investapp.base;

public class C {
	// conversation
	public static final int PAGE_SIZE = 10;

	public static final String ACTION_REGISTER_FINISH = "com.avoscloud.chat.register";
	
	public static String FROM_NAME = "fromName";

	// attrs
	public final static String TYPE = "type";
	public final static String UPDATED_AT = "updatedAt";
	public final static String CREATED_AT = "createdAt";
	public final static String FROM = "from";
	public final static String TO = "to";
	public final static String TXT = "txt";
	public final static String CREATED = "created";
	public final static String OBJECT_ID = "objectId";
	public final static String NAME = "name";
	public final static String ONLINE = "online";
	public final static String CONV = "conv";
}
