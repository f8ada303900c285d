/*
 * Wraps the cloud queries on project comments: a paged listing of one project's comments, saving a
 * new comment in a background task, deleting one, and finding unread comments to the current user.
 * getComments, deleteComment and getUnReadComments block until the server answers.
 */
package com.example.investapp.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.entity.Comment;
import com.example.investapp.entity.Project;
import com.example.investapp.util.SimpleNetTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目留言：查询、发表、删除，以及发给当前用户的未读留言。
 */
public class CommentService {

	// 项目的留言，按发表先后排列，带上发送者和接收者
	public static List<Comment> getComments(int skip, int limit, Project project)
			throws AVException {
		AVQuery<Comment> q = AVObject.getQuery(Comment.class);
		q.whereEqualTo(Comment.PROJECT, project);
		q.include(Comment.FROMUSER);
		q.include(Comment.TOUSER);
		q.orderByAscending("createdAt");
		// skip and limit page through the ascending order; for example, skip 20 with limit 10
		// gives the 21st to 30th comments.
		q.skip(skip);
		q.limit(limit);
		return q.find();
	}

	// 后台保存留言，成功后详情页重新加载留言列表（ctx 须是 ProjectDetailActivity）
	public static void createComment(final Context ctx, final Comment comment) {
		new SimpleNetTask(ctx) {
			@Override
			protected void doInBack() throws Exception {
				comment.save();
			}

			@Override
			protected void onSucceed() {
				((ProjectDetailActivity) ctx).refresh();
			}
		}.execute();
	}

	public static void deleteComment(Comment comment) throws AVException {
		comment.delete();
	}

	// 发给当前用户、id 不在 readIds 中的留言，最新的在前，带上项目和发送者
	public static List<Comment> getUnReadComments(List<String> readIds)
			throws AVException {
		AVQuery<Comment> q = AVObject.getQuery(Comment.class);
		q.whereEqualTo(Comment.TOUSER, AVUser.getCurrentUser());
		q.include(Comment.PROJECT);
		q.include(Comment.FROMUSER);
		q.orderByDescending("createdAt");
		List<Comment> unread = new ArrayList<Comment>();
		// Read comments are filtered out here, on the device; readIds is not sent to the server,
		// and each contains call scans the whole list.
		for (Comment comment : q.find()) {
			if (!readIds.contains(comment.getObjectId())) {
				unread.add(comment);
			}
		}
		return unread;
	}
}
