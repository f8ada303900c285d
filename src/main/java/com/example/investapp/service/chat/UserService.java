/*
 * Wraps cloud queries and saves on users: the current user's friends through the "friends"
 * relation, lookups by id, by id list or by phone used as username, conversion to Contact rows,
 * saving single profile fields and the avatar, and loading avatars into ImageViews. The query
 * methods block and throw AVException. The field savers save in the background and report through
 * the given SaveCallback. Avatar display downloads bitmaps on a pool of three threads and posts
 * them to the main looper, using the view's tag to drop results the view no longer wants.
 */
package com.example.investapp.service.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.R;
import com.example.investapp.entity.Contact;
import com.example.investapp.entity.avobject.User;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户相关：好友（每个用户的 "friends" 关系）、按 id/手机号查找、资料字段的保存和头像。
 */
public class UserService {
	/**
	 * Visible within the package so that AddRequestService adds friends to the same relation that
	 * findFriends reads.
	 */
	static final String FRIENDS = "friends";
	private static final String REAL_NAME = "realName";
	private static final String PHONE = "phone";
	private static final String WORK = "work";
	private static final String COMPANY = "company";
	private static final String SCHOOL = "school";
	private static final String AVATAR = "avatar";

	// 头像在后台线程下载，在主线程显示
	private static final ExecutorService avatarLoader = Executors.newFixedThreadPool(3);
	/**
	 * Bound to the main looper, so the runnables posted to it change views on the UI thread
	 * whichever pool thread posts them.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	// 当前用户的好友
	public static List<AVUser> findFriends() throws AVException {
		AVRelation<AVUser> relation = AVUser.getCurrentUser().getRelation(FRIENDS);
		AVQuery<AVUser> q = relation.getQuery();
		return q.find();
	}

	public static AVUser findUser(String id) throws AVException {
		AVQuery<AVUser> q = AVUser.getQuery();
		return q.get(id);
	}

	public static List<AVUser> getUsersByIds(List<String> ids) throws AVException {
		AVQuery<AVUser> q = AVUser.getQuery();
		q.whereContainedIn("objectId", ids);
		return q.find();
	}

	// 用户名（即手机号）在 phones 中的已注册用户
	public static List<AVUser> findUserExisted(List<String> phones) throws AVException {
		AVQuery<AVUser> q = AVUser.getQuery();
		q.whereContainedIn("username", phones);
		return q.find();
	}

	// 用户名中含有该号码的其他用户
	public static List<AVUser> searchUserByPhone(String phone) throws AVException {
		AVQuery<AVUser> q = AVUser.getQuery();
		// whereContains matches a substring, so "138" finds every other user whose username
		// contains it; the current user is left out.
		q.whereContains("username", phone);
		q.whereNotEqualTo("objectId", AVUser.getCurrentUser().getObjectId());
		return q.find();
	}

	public static List<Contact> convertAVUser(List<AVUser> users) {
		List<Contact> contacts = new ArrayList<Contact>();
		for (AVUser user : users) {
			Contact contact = new Contact();
			// The name comes from the realName field and is null for a user who never set it.
			contact.setName(user.getString(REAL_NAME));
			contact.setUserId(user.getObjectId());
			contact.setInnerUser(user);
			contacts.add(contact);
		}
		return contacts;
	}

	private static void saveField(String key, String value, SaveCallback saveCallback) {
		AVUser user = AVUser.getCurrentUser();
		// put changes the in-memory current user at once; the callback then reports whether the
		// server accepted the save.
		user.put(key, value);
		user.saveInBackground(saveCallback);
	}

	public static void saveRealName(String realName, SaveCallback saveCallback) {
		saveField(REAL_NAME, realName, saveCallback);
	}

	public static void savePhone(String phone, SaveCallback saveCallback) {
		saveField(PHONE, phone, saveCallback);
	}

	public static void saveWork(String work, SaveCallback saveCallback) {
		saveField(WORK, work, saveCallback);
	}

	public static void saveCompany(String company, SaveCallback saveCallback) {
		saveField(COMPANY, company, saveCallback);
	}

	public static void saveSchool(String school, SaveCallback saveCallback) {
		saveField(SCHOOL, school, saveCallback);
	}

	public static void saveEmail(String email, SaveCallback saveCallback) {
		AVUser user = AVUser.getCurrentUser();
		user.setEmail(email);
		user.saveInBackground(saveCallback);
	}

	// 上传图片作为当前用户的头像（同步，须在后台线程调用）
	public static void saveAvatar(String path) throws IOException, AVException {
		// The last path segment becomes the file name; for example, "/sdcard/DCIM/a.jpg" is
		// uploaded as "a.jpg".
		String[] paths = path.split("/");
		AVFile file = AVFile.withAbsoluteLocalPath(paths[paths.length - 1], path);
		// The file is uploaded first, so the user's save refers to a file that is already stored.
		file.save();
		AVUser user = AVUser.getCurrentUser();
		user.put(AVATAR, file);
		user.save();
	}

	public static void displayAvatar(AVUser user, ImageView imageView) {
		// A null user gets the default image, the same as a user without an avatar.
		displayAvatar(user == null ? null : User.getAvatarUrl(user), imageView);
	}

	// 先显示默认头像；有 url 时在后台下载，下载好后若该 ImageView 仍对应这个 url 就显示
	public static void displayAvatar(final String url, final ImageView imageView) {
		// The tag is overwritten by each request for this view, so a list row reused for another
		// user no longer matches an older url.
		imageView.setTag(url);
		imageView.setImageResource(R.drawable.ic_launcher);
		if (url == null) {
			return;
		}
		avatarLoader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				InputStream in = null;
				try {
					in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
				} catch (IOException e) {
					// A failed download is only logged, and the default image stays.
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// decodeStream gives null for data it cannot decode, and the default image stays
				// then too.
				if (bitmap == null) {
					return;
				}
				final Bitmap avatar = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The tag is read when the bitmap arrives; for example, a view asked for
						// url A and then B shows only B, even if A's download ends last.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(avatar);
						}
					}
				});
			}
		});
	}
}
