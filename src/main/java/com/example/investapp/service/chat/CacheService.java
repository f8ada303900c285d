/*
 * Keeps in-memory caches, shared by the whole process, of users by objectId, of conversations by
 * conversationId, and of the current user's friend ids; this class never removes an entry. Lookups
 * return null on a miss. cacheUserIfNone fills a missing user with a blocking server fetch.
 * lookupUserByPhone finds only friends whose user objects are already cached.
 */
package com.example.investapp.service.chat;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 内存缓存：用户（按 objectId）、当前用户的好友 id、会话（按 conversationId）。
 * 后台任务和主线程都会读写，所以用并发容器。
 */
public class CacheService {
	private static Map<String, AVUser> cachedUsers = new ConcurrentHashMap<String, AVUser>();
	private static Map<String, AVIMConversation> cachedConvs = new ConcurrentHashMap<String, AVIMConversation>();
	/**
	 * setFiendIds replaces the list as a whole instead of changing it, so a loop over the old list
	 * is not disturbed; volatile makes the new list visible to other threads.
	 */
	private static volatile List<String> friendIds = new ArrayList<String>();

	public static void registerUser(AVUser user) {
		cachedUsers.put(user.getObjectId(), user);
	}

	public static void registerUsers(List<AVUser> users) {
		for (AVUser user : users) {
			registerUser(user);
		}
	}

	// 未缓存时返回 null
	public static AVUser lookupUser(String id) {
		return cachedUsers.get(id);
	}

	// 缓存里没有就从服务器取来放进缓存（同步，须在后台线程调用）
	public static void cacheUserIfNone(String id) throws AVException {
		// The check and the fetch are separate steps, so two threads may fetch the same user; the
		// later put simply overwrites the earlier one.
		if (lookupUser(id) == null) {
			registerUser(UserService.findUser(id));
		}
	}

	// 用户名（手机号）为 phone 的已缓存好友，没有则返回 null
	public static AVUser lookupUserByPhone(String phone) {
		for (String id : friendIds) {
			AVUser user = lookupUser(id);
			// phone must not be null; a cached friend without a username is skipped by equals.
			if (user != null && phone.equals(user.getUsername())) {
				return user;
			}
		}
		return null;
	}

	public static void setFriendIds(List<String> ids) {
		friendIds = new ArrayList<String>(ids);
	}

	public static List<String> getFriendIds() {
		return friendIds;
	}

	public static void registerConv(AVIMConversation conv) {
		cachedConvs.put(conv.getConversationId(), conv);
	}

	// 未缓存时返回 null
	public static AVIMConversation lookupConv(String convId) {
		return cachedConvs.get(convId);
	}
}
