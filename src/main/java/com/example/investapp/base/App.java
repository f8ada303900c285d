package com.example.investapp.base;

import android.app.Application;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.example.investapp.entity.Attach;
import com.example.investapp.entity.Comment;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.entity.avobject.AddRequest;
import com.example.investapp.entity.avobject.MessageRecord;
import com.example.investapp.service.chat.chat.IM;

/**
 * The application: sets up the cloud SDK and its object classes, and opens chat for a user who
 * is still logged in from an earlier run.
 */
public class App extends Application {
	public static App ctx;

	@Override
	public void onCreate() {
		super.onCreate();
		ctx = this;
		AVObject.registerSubclass(Project.class);
		AVObject.registerSubclass(ProjectEval.class);
		AVObject.registerSubclass(Comment.class);
		AVObject.registerSubclass(Attach.class);
		AVObject.registerSubclass(AddRequest.class);
		AVObject.registerSubclass(MessageRecord.class);
		AVOSCloud.initialize(this, "YOUR_APP_ID", "YOUR_APP_KEY");
		AVUser user = AVUser.getCurrentUser();
		if (user != null) {
			IM.getInstance().open(user.getObjectId());
		}
	}
}
