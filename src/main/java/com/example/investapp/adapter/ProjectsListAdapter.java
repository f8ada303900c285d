/*
 * Lists projects, choosing one of two row layouts by creator. Projects with no creator, or created
 * by the current user, use the plain layout; others use a layout that also shows the creator's
 * avatar and realName followed by the initiated suffix. Each row shows the name, introduction,
 * date, type label, a colour-coded status badge and a rating. Tapping a row opens
 * ProjectDetailActivity for that project id. A logged-in user is needed, since the current user is
 * read when the adapter is created and again for each row.
 */
package com.example.investapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.chat.UserService;

import java.text.SimpleDateFormat;

public class ProjectsListAdapter extends BaseListAdapter<Project>{
	private String user_id=AVUser.getCurrentUser().getObjectId();
	
	public ProjectsListAdapter(Context ctx) {
		super(ctx);
	}

	@Override 
	public View getView(final int position, View convertView, ViewGroup parent) 
	{ 
		View view;
		// projects created by others show the creator's avatar and name
		if(datas.get(position).getCreator() == null){
			view = inflater.inflate(R.layout.project_style1_item, null);
		}else{
			// Creators are compared by object id, so a separately loaded copy of the current user
			// still counts as the creator.
			if(AVUser.getCurrentUser().getObjectId().equals(datas.get(position).getCreator().getObjectId())){
				view = inflater.inflate(R.layout.project_style1_item, null);
			}else{
				view = inflater.inflate(R.layout.project_style2_item, null);
				UserService.displayAvatar(User.getAvatarUrl(datas.get(position).getCreator()),
						(ImageView)view.findViewById(R.id.creater_head));
				((TextView)view.findViewById(R.id.creater_name)).setText(
						datas.get(position).getCreator().get("realName") + "发起");
			}
		}

		((TextView)view.findViewById(R.id.project_name)).setText(datas.get(position).getName());
		((TextView)view.findViewById(R.id.project_intro)).setText(datas.get(position).getIntroduction());
		// When the creation time is null, the date label keeps its layout default.
		if(datas.get(position).getCreate_time() != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String newstring = sdf.format(datas.get(position).getCreate_time());
			((TextView)view.findViewById(R.id.project_time)).setText(newstring);
		}
		
		((TextView)view.findViewById(R.id.project_type)).setText(datas.get(position).getType().getLabel());
		
		// Projects without a status hide the badge with GONE, which also frees its layout space.
		if(datas.get(position).getStatus() == null){
			view.findViewById(R.id.project_status).setVisibility(View.GONE);
		}else{
			((TextView)view.findViewById(R.id.project_status)).setText(datas.get(position).getStatus().getLabel());
			// Each of the four listed statuses gets its own opaque ARGB background. Any other
			// status keeps the layout's background while still showing its label.
			switch(datas.get(position).getStatus()){
			case FINANCING:
				((TextView)view.findViewById(R.id.project_status)).setBackgroundColor(0xFFFF933A);
				break;
			case FOLLOWING:
				((TextView)view.findViewById(R.id.project_status)).setBackgroundColor(0xFF257CC5);
				break;
			case COMPLETE:
				((TextView)view.findViewById(R.id.project_status)).setBackgroundColor(0xFF00FF00);
				break;
			case DISCARD:
				((TextView)view.findViewById(R.id.project_status)).setBackgroundColor(0xFFCCCCCC);
				break;
			default:
				break;
			}
		}
		if(datas.get(position).getRating() == -1){
			((RatingBar)view.findViewById(R.id.ratingBar1)).setRating(0);
		}
		((RatingBar)view.findViewById(R.id.ratingBar1)).setRating(datas.get(position).getRating());
		
		view.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The project id travels in the bundle under projectId. The context must be an
				// Activity, because startActivityForResult is called on it with request code 1.
				Intent intent = new Intent(ctx, ProjectDetailActivity.class);  
				Bundle bundle = new Bundle(); 
				bundle.putString("projectId", datas.get(position).getObjectId());
				intent.putExtras(bundle);
				((Activity)ctx).startActivityForResult(intent,1);
			}
		});

		return view;
	} 
}
