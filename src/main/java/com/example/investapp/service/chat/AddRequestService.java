/*
 * Handles friend requests stored as AddRequest objects: counting and listing the requests sent to
 * the current user, sending a new request, and agreeing to one. Agreeing runs in a NetAsyncTask,
 * which adds each user to the other's "friends" relation, saves both users, then marks the request
 * as handled. The outcome is passed to the caller's SaveCallback.
 */
package com.example.investapp.service.chat;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.example.investapp.base.App;
import com.example.investapp.entity.avobject.AddRequest;
import com.example.investapp.util.NetAsyncTask;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

import java.util.List;

/**
 * 好友请求：发给当前用户的请求、未处理请求数、同意请求（双方互加到 "friends" 关系）、发送请求。
 */
public class AddRequestService {

	// 发给当前用户、尚未处理的请求数
	public static int countOfUnhandleRequests() throws AVException {
		AVQuery<AddRequest> q = AVObject.getQuery(AddRequest.class);
		q.whereEqualTo(AddRequest.TO_USER, AVUser.getCurrentUser());
		// Status 0 is a pending request; agreeAddRequest sets the status to 1, so agreed requests
		// drop out of this count.
		q.whereEqualTo(AddRequest.STATUS, 0);
		return q.count();
	}

	// 发给当前用户的请求，最新的在前，带上发送者
	public static List<AddRequest> findAddRequests() throws AVException {
		AVQuery<AddRequest> q = AVObject.getQuery(AddRequest.class);
		q.whereEqualTo(AddRequest.TO_USER, AVUser.getCurrentUser());
		q.include(AddRequest.FROM_USER);
		q.orderByDescending("createdAt");
		return q.find();
	}

	// 同意请求：双方互为好友，请求置为已处理；在后台完成后在主线程回调
	public static void agreeAddRequest(final AddRequest addRequest, final SaveCallback saveCallback) {
		new NetAsyncTask(App.ctx, false) {
			@Override
			protected void doInBack() throws Exception {
				AVUser me = AVUser.getCurrentUser();
				AVUser from = addRequest.getFromUser();
				AVRelation<AVUser> myFriends = me.getRelation(UserService.FRIENDS);
				myFriends.add(from);
				// The saves run one after another, and the first failure ends the task; for
				// example, if from.save() fails, the current user already holds the sender as a
				// friend, and the request stays at 0.
				me.save();
				AVRelation<AVUser> hisFriends = from.getRelation(UserService.FRIENDS);
				hisFriends.add(me);
				from.save();
				addRequest.setStatus(1);
				addRequest.save();
			}

			@Override
			protected void onPost(Exception e) {
				// null or an AVException is passed on unchanged; any other exception is wrapped in
				// an AVException with code 0 and the same message, because SaveCallback only takes
				// AVException.
				if (e == null || e instanceof AVException) {
					saveCallback.done((AVException) e);
				} else {
					saveCallback.done(new AVException(0, e.getMessage()));
				}
			}
		}.execute();
	}

	// 在后台向 toUser 发送好友请求，attachment 为附言
	public static void createAddRequestInBackground(Context ctx, final AVUser toUser,
			final String attachment) {
		new SimpleNetTask(ctx) {
			@Override
			protected void doInBack() throws Exception {
				AddRequest addRequest = new AddRequest();
				addRequest.setFromUser(AVUser.getCurrentUser());
				addRequest.setToUser(toUser);
				// A new request starts at status 0, which countOfUnhandleRequests counts.
				addRequest.setStatus(0);
				addRequest.setAttachment(attachment);
				addRequest.save();
			}

			@Override
			protected void onSucceed() {
				Utils.toast("好友请求已发送");
			}
		}.execute();
	}
}
