/*
 * Wraps cloud queries and saves for projects and for the per-user evaluation records (ProjectEval)
 * that hold each user's rating, status and invested money for a project. Users link to a project
 * through its "creator" pointer and its "group" relation, and files link to it through its
 * "attachments" relation of Attach objects. The list methods usually query evaluations first,
 * collect the project ids they point to, page through projects by those ids, and copy each
 * evaluation's rating and status onto the matching project. Some writes block and throw
 * AVException to the caller, while others run inside a SimpleNetTask whose onSucceed shows a
 * toast.
 */
package com.example.investapp.service;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVQuery.CachePolicy;
import com.avos.avoscloud.AVRelation;
import com.avos.avoscloud.AVUser;
import com.example.investapp.entity.Attach;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.Project.ProjectStatus;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.filter.ProjectFilter;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectService {

	/**
	 * Saves synchronously, so it must not be called where blocking network access is forbidden.
	 */
	public static void createProject(Context ctx, Project project) throws AVException {
		project.save();
	}


	public static List<Project> getMyProjects(int skip, int limit, ProjectFilter filter)
			throws AVException {
			 // 复合查询
			 AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
			 // include("project") loads the whole project with each evaluation, so
			 // getProject().getObjectId() below can be read without another fetch.
			 q.include("project");
			 
			 AVQuery<Project> projectAVQuery = AVObject.getQuery(Project.class);
			 // Restricts the matched projects to those the current user created; the type filter
			 // is added to the same subquery.
			 projectAVQuery.whereEqualTo("creator", AVUser.getCurrentUser());
             if (filter != null && filter.getProjectTypeCriteria().getProjectType() != null) {
            	 projectAVQuery.whereEqualTo("type", filter.getProjectTypeCriteria().getProjectType());
             }
			 // 项目是我的
			 q.whereMatchesQuery("project", projectAVQuery);
			 q.whereEqualTo("user", AVUser.getCurrentUser());
			 if (filter != null) {
			 // A rate of -1 means no rating filter.
			 if (filter.getProjectRateCriteria().getRate()!=-1) {
				    // Rate 0 also matches evaluations whose rating was never set, so an unrated
				    // evaluation counts as rated 0.
				    if (filter.getProjectRateCriteria().getRate()==0) {
				    	List<Integer> values = new ArrayList<Integer>();
				    	values.add(null);
				    	values.add(0);
						q.whereContainedIn("rating", values);
					} else {
				    	q.whereEqualTo("rating", filter.getProjectRateCriteria().getRate());
					}
              }
			 
              if (filter.getProjectStatusCriteria().getProjectStatus() != null) {
  				// FOLLOWING also matches a missing status, so new evaluations without a status
  				// show up under FOLLOWING.
  				if (filter.getProjectStatusCriteria().getProjectStatus()==Project.ProjectStatus.FOLLOWING) {
  					   List<String> values = new ArrayList<String>();
  					   values.add(null);
  					   values.add(Project.ProjectStatus.FOLLOWING.toString());
  					   q.whereContainedIn("status", values);
				   } else {
  					   q.whereEqualTo("status",  filter.getProjectStatusCriteria().getProjectStatus());
				   }
              }
			 }
			 projectAVQuery.whereMatchesQuery("objectId", q);
			 
			 AVQuery<Project> mainquery = AVQuery.getQuery(Project.class);	
			 // Paging is applied to mainquery, not to q, so every matching evaluation is read here
			 // and skip/limit then page through projects by id.
			 List<String> ids = new ArrayList<>();
				  // q.find() runs here and again below, so q is sent to the server twice per call.
				  for (ProjectEval projectEval : q.find()) {
					   ids.add(projectEval.getProject().getObjectId());
				   }
				mainquery.whereContainedIn("objectId", ids);
				// Newest projects come first, and skip/limit count in that order.
				mainquery.orderByDescending("createdAt");
				mainquery.limit(limit);
				mainquery.skip(skip);
				mainquery.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
				List<Project> projects =  mainquery.find();
				List<ProjectEval> result = q.find();
				// 将评估中的评分和状态复制到项目上
				 for (Project project : projects) {
					for (ProjectEval projectEval : result) {
						// If several evaluations point to the same project, the last one in result
						// sets the rating and status.
						if (projectEval.getProject().getObjectId().equals(project.getObjectId())) {
							project.setRating(projectEval.getRating());
							project.setStatus(projectEval.getStatus());
						}
					} 
				}
			  return projects;
	}

	public static List<Project> getAllMyProjects(int skip, int limit)
			throws AVException {
			 // 复合查询
			 List<AVQuery<Project>> queries = new ArrayList<AVQuery<Project>>();
			 AVQuery<Project> q = AVObject.getQuery(Project.class);
			 q.whereEqualTo("creator", AVUser.getCurrentUser());
			 queries.add(q);
			
             // Matches projects whose "group" relation contains the current user. OR-ed with the
             // creator query, it returns projects the user created or was added to, with no
             // ordering set.
             AVQuery groupQuery = AVRelation.reverseQuery("Project", "group", AVUser.getCurrentUser());
             queries.add(groupQuery);
             AVQuery<Project> mainQuery = AVQuery.or(queries);
				mainQuery.limit(limit);
				mainQuery.skip(skip);
				mainQuery.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
				return mainQuery.find();
	}

	// 根据已完成项目计算用户的投资积分
	public static int getInvestPoint(AVUser user) throws AVException  {
		AVQuery<ProjectEval> query = AVObject.getQuery(ProjectEval.class);
		query.whereEqualTo("user", user);
		query.whereEqualTo("status", Project.ProjectStatus.COMPLETE);
		query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
		List<ProjectEval> projectEvals = query.find();
		int sumOfInvestEval = 0;
		int sumOfInvest = 0;
		for (ProjectEval projectEval : projectEvals) {
		     if (projectEval.getInvestmoney() != null &&  projectEval.getInvesteval() != null &&
		    		 projectEval.getInvesteval().intValue() != 0 && projectEval.getFinaleval()!=null) {
		    // Integer arithmetic run left to right: the product is formed in int and then
		    // truncated by the division, e.g. 7*10/3 gives 70/3 = 23.
		    sumOfInvestEval += projectEval.getFinaleval().intValue() *
					            projectEval.getInvestmoney().intValue() /
					            projectEval.getInvesteval().intValue();
			}
		     // Investmoney is counted here even when finaleval or investeval is null (or investeval
		     // is 0), so such rows weigh on the average but add nothing to the numerator.
		     if (projectEval.getInvestmoney() != null) {
		    sumOfInvest += projectEval.getInvestmoney().intValue();	    	 
		     }
		}
		int p = 0;
		// With no invested money the score stays 0, which also avoids dividing by zero.
		if (sumOfInvest != 0) {
			double result = (sumOfInvestEval + 0.0) / sumOfInvest;

           // round(result, 0) returns a whole-valued double, so the int cast only drops the ".0".
           p = (int) round(result, 0);
		}
		return p;
	}
	/**
	 * Rounds x to n decimals with Math.round, which rounds halves upward. For example,
	 * round(2.346, 2) gives 234.6, then 235, then 2.35, and round(-2.5, 0) gives -2.0.
	 */
	public static double round(double x, int n) {
		double pf = Math.pow(10, n);
		return Math.round(x * pf) / pf;
	} 
	
	// 获取用户创建的项目数量
	public static int getCountOfLaunchedProjectsByUser(AVUser user)
			throws AVException {
			 AVQuery<Project> q = AVObject.getQuery(Project.class);
			 q.whereEqualTo("creator", user);
			 q.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
			 return q.count();
	}
    
	//  获取用户参与的项目数量
	public static int getCountOfInvolvedProjectsByUser(AVUser user)
			throws AVException {
             // Counts projects whose "group" relation contains the given user, whatever their
             // creator is.
             AVQuery query = AVRelation.reverseQuery("Project", "group", user);
             query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
			 return query.count();
	}
	
	// 获取完成
	public static int getCountOfCompleteProjectsByUser(AVUser user)
			throws AVException {
			// 复合查询
			 AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
			 q.include("project");
			 q.whereEqualTo("user", user);
			 q.whereEqualTo("status", Project.ProjectStatus.COMPLETE);
			 
			 AVQuery<Project> mainquery = AVQuery.getQuery(Project.class);
			 List<String> ids = new ArrayList<>();
			  // Evaluations without a project pointer are skipped so getObjectId is never called
			  // on null.
			  for (ProjectEval projectEval : q.find()) {
				  if (projectEval.getProject()!=null) {
					  ids.add(projectEval.getProject().getObjectId());
				  }
				   
			  }
			  // With an empty ids list the containedIn condition matches no project ids, so the
			  // count depends only on the ids gathered above.
			  mainquery.whereContainedIn("objectId", ids);
			  mainquery.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
			  return mainquery.count();
	}
	
	// 获取用户完成的列表
	public static List<Project> getCompleteProjectsByUser(AVUser user)
			throws AVException {
			// 复合查询
			 AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
			 q.include("project");
			 q.whereEqualTo("user", user);
			 q.whereEqualTo("status", Project.ProjectStatus.COMPLETE);
			 
			 AVQuery<Project> mainquery = AVQuery.getQuery(Project.class);
			 List<String> ids = new ArrayList<>();
			  for (ProjectEval projectEval : q.find()) {
				  if (projectEval.getProject()!=null) {
					  ids.add(projectEval.getProject().getObjectId());
				  }
				   
			  }
			  // Unlike the count variant, this one loads each project's creator for display.
			  mainquery.include("creator");
			  mainquery.whereContainedIn("objectId", ids);
			  mainquery.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
			  return mainquery.find();
	}
		
	// 获取邀请项目的数量
	public static int getCountOfInviteProjectsByUser(AVUser user) throws AVException {
	           // Projects the given user created that include the current user in their "group",
	           // i.e. the other way round from the caller's perspective.
	           AVQuery  query = AVRelation.reverseQuery("Project", "group", AVUser.getCurrentUser());
				query.whereEqualTo("creator", user);
	            query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
	
				return query.count();
	}
		
   public static List<Project> getInviteProjectsByUser(AVUser user)
		   throws AVException {
		// The raw AVQuery result is copied into a typed list.
		List<Project> result = new ArrayList<Project>();
		AVQuery query = AVRelation.reverseQuery("Project", "group", AVUser.getCurrentUser());
		query.whereEqualTo("creator", user);
		query.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
		query.include("creator");
		
		result.addAll(query.find());
		return result;
	}
   
   /**
    * 获取参与的项目
    */

	public static List<Project> getInvolvedProjects(int skip, int limit,
			AVUser user, ProjectFilter filter) throws AVException {
		// 复合查询
		AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
		q.include("project");

		AVQuery involvedQuery = AVRelation.reverseQuery("Project", "group", user);
		// Excludes projects the current user created, so this lists only projects the user joined.
		involvedQuery.whereNotEqualTo("creator", AVUser.getCurrentUser());
		involvedQuery.include("creator");
		AVQuery<ProjectEval> evalQuery = AVObject.getQuery(ProjectEval.class);
		// Every project where the user is in "group" and the current user is not the creator gets
		// an evaluation with status FINANCING if the lookup finds none. This runs before the type
		// filter is added to involvedQuery, so it covers all types.
		for (Project p : (List<Project>) involvedQuery.find()) {
			   // The same evalQuery object is given new "user" and "project" values on each pass
			   // before find.
			   evalQuery.whereEqualTo("user", user);
			   evalQuery.whereEqualTo("project", p);
			   if (evalQuery.find().size() == 0) {
				   // Creator is included on involvedQuery, so getCreator is loaded here.
				   System.out.println("NOT FOUND" + p.getName() + p.getCreator().getUsername());
				   ProjectEval projectEval = new ProjectEval();
				   projectEval.setProject(p);
				   projectEval.setCreator(user);
				   projectEval.setStatus(ProjectStatus.FINANCING);
				   projectEval.save();
		      }
		}
		// filter must be non-null here, since it is dereferenced without a check.
		if (filter.getProjectTypeCriteria().getProjectType() != null) {
			involvedQuery.whereEqualTo("type", filter.getProjectTypeCriteria()
					.getProjectType());
		}
		// Only evaluations owned by the current user are kept, even when user is another account.
		q.whereMatchesQuery("project", involvedQuery);
		q.whereEqualTo("user", AVUser.getCurrentUser());
		if (filter.getProjectRateCriteria().getRate() != -1) {
			if (filter.getProjectRateCriteria().getRate() == 0) {
				List<Integer> values = new ArrayList<Integer>();
				values.add(null);
				values.add(0);
				q.whereContainedIn("rating", values);
			} else {
				q.whereEqualTo("rating", filter.getProjectRateCriteria()
						.getRate());
			}
		}

		if (filter.getProjectStatusCriteria().getProjectStatus() != null) {
			if (filter.getProjectStatusCriteria().getProjectStatus() == Project.ProjectStatus.FOLLOWING) {
				List<String> values = new ArrayList<String>();
				values.add(null);
				values.add(Project.ProjectStatus.FOLLOWING.toString());

				q.whereContainedIn("status", values);
			} else {

				q.whereEqualTo("status", filter.getProjectStatusCriteria()
						.getProjectStatus());
			}
		}
		AVQuery<Project> mainquery = AVQuery.getQuery(Project.class);
		mainquery.include("creator");
		List<String> ids = new ArrayList<>();
		// As in getMyProjects, paging is applied to the project query after all matching
		// evaluations are read.
		for (ProjectEval projectEval : q.find()) {
			ids.add(projectEval.getProject().getObjectId());
		}
		mainquery.whereContainedIn("objectId", ids);
		mainquery.orderByDescending("createdAt");
		mainquery.limit(limit);
		mainquery.skip(skip);
		mainquery.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
		List<Project> projects = mainquery.find();
		List<ProjectEval> result = q.find();
		for (Project project : projects) {
			for (ProjectEval projectEval : result) {
				if (projectEval.getProject().getObjectId()
						.equals(project.getObjectId())) {
					project.setRating(projectEval.getRating());
					project.setStatus(projectEval.getStatus());
				}
			}
		}
		return projects;
	}
    
	 /**
	    * 搜索项目
	    */
		public static List<Project> searchProjects(int skip, int limit, String keyword, int mode) throws AVException  {
			 // 复合查询
			 AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
			 q.include("project");
						 
			 List<Project> projects = new ArrayList<Project>();
			 // An empty keyword returns an empty list without querying, and a null keyword throws
			 // at equals.
			 if (keyword.equals("")) {
				  return projects;
			 }
			 List<AVQuery<Project>> queries = new ArrayList<AVQuery<Project>>();
			 // 模式1：我创建的项目；模式2：我参与的项目
			 if (mode == 1) {
				 AVQuery<Project> namequery = AVQuery.getQuery(Project.class);
				 namequery.whereContains("name", keyword);
				 queries.add(namequery);
				 AVQuery<Project> introquery = AVQuery.getQuery(Project.class);
				 introquery.whereContains("introdution", keyword);
				 queries.add(introquery);
				 AVQuery<Project> mainQuery = AVQuery.or(queries);
				 mainQuery.include("creator");
				 mainQuery.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
				
				 // Added after AVQuery.or, so the creator condition applies alongside the OR of
				 // the name and intro matches.
				 mainQuery.whereEqualTo("creator", AVUser.getCurrentUser());
				 // 项目是我的
				 q.whereMatchesQuery("project", mainQuery);
				 q.whereEqualTo("user", AVUser.getCurrentUser());
			} else if (mode == 2) {
				AVQuery namequery = AVRelation.reverseQuery("Project", "group", AVUser.getCurrentUser());
				 namequery.whereContains("name", keyword);
				 queries.add(namequery);
				 AVQuery introquery = AVRelation.reverseQuery("Project", "group", AVUser.getCurrentUser());
				 introquery.whereContains("introdution", keyword);
				 queries.add(introquery);
				 AVQuery<Project> mainQuery = AVQuery.or(queries);
				 mainQuery.include("creator");
				 mainQuery.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
		
				 q.whereMatchesQuery("project", mainQuery);
				 q.whereEqualTo("user", AVUser.getCurrentUser());
			}
			// Here paging is applied to evaluations, not projects, unlike the list methods above.
			q.limit(limit);
			q.skip(skip);
			List<ProjectEval> result = q.find();
			projects = new ArrayList<Project>();
			for (ProjectEval projectEval : result) {
				Project project = projectEval.getProject();
				project.setRating(projectEval.getRating());
				project.setStatus(projectEval.getStatus());		
				// q includes the project but not its creator, so each result costs one extra
				// getProjectById call to load the creator.
				project.setCreator(getProjectById(project.getObjectId()).getCreator());
				projects.add(project);
			}
			return projects;
		}
		
		public static Project getProjectById(String id) throws AVException {
            AVQuery<Project> q = AVObject.getQuery(Project.class);
            // Including "creator" lets callers read getCreator() fields, as deleteProject does
            // with getObjectId.
            q.include("creator");
            q.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
            return q.get(id);
		}
		
		public static ProjectEval getProjectEvalById(String id) throws AVException {
            AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
            q.include("project");
            q.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
            return q.get(id);
		}
		
		public static void updateProject(Context ctx, Project project) {
			// The save runs in doInBack, and onSucceed only shows the toast.
			new SimpleNetTask(ctx) {
				@Override
				protected void doInBack() throws Exception {
					project.save();
				}

				@Override
				protected void onSucceed() {
					Utils.toast("更新成功");
				}
			}.execute();
		}
		
		// 将项目成员添加到项目组中
		public static void addMemberToProject(Context ctx, Project project, List<AVUser> contacts) throws AVException {
			   // Adds every user in contacts to the relation, but nothing is stored until
			   // project.save() runs below.
			   AVRelation<AVUser> relation = project.getRelation("group");
			    // 增加多个好友
			    relation.addAll(contacts);
                project.save();
		}

		// 从项目组中删除成员
		public static void removeMemberFromProject(final Context ctx, final AVUser avUser,
				final Project project) {
			new SimpleNetTask(ctx) {
				@Override
				protected void doInBack() throws Exception {
					// The member is dropped from the group first, and then that member's
					// evaluations of this project are deleted.
					AVRelation<AVUser> relation = project.getRelation("group");
				    relation.remove(avUser);
	                project.save();
	                final AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
	                q.whereEqualTo("project", project);
	                q.whereEqualTo("user", avUser);
	                // deleteAll removes every evaluation matching both this project and this user.
	                q.deleteAll();
				}

				@Override
				protected void onSucceed() {
					Utils.toast("删除成功");
				}
			}.execute();
		}
		
		// 将项目成员添加到项目组中
		public static void addMemberToProjectEval(Context ctx, final ProjectEval projectEval, final List<AVUser> contacts) {
			new SimpleNetTask(ctx) {
				@Override
				protected void doInBack() throws Exception {
					// Same relation update as addMemberToProject, but on the evaluation's own
					// "group" and run inside a SimpleNetTask.
					AVRelation<AVUser> relation = projectEval.getRelation("group");
				    // 增加多个好友
				    relation.addAll(contacts);
	                projectEval.save();
				}
				@Override
				protected void onSucceed() {
					Utils.toast("添加成功");
				}
			}.execute();
		}

		// 从项目组中删除成员
		public static void removeMemberFromProjectEval(final Context ctx, final ProjectEval projectEval,
				final AVUser user) {
			new SimpleNetTask(ctx) {
				@Override
				protected void doInBack() throws Exception {
					AVRelation<AVUser> relation = projectEval.getRelation("group");
				    relation.remove(user);
	                projectEval.save();
				}

				@Override
				protected void onSucceed() {
					Utils.toast("删除成功");
				}
			}.execute();
		}
		
		
		// 查找项目跟进组成员
		public static List<AVUser> getMembersInProject(Project project) throws AVException {
		// Reads the users in the project's "group" relation with one query.
		AVRelation group = project.getRelation("group");
		AVQuery query = group.getQuery();
		return query.find();
	    }	
		
		// 查找项目投资者
		public static List<AVUser> getInvestMembersInProjectEval(ProjectEval projectEval) throws AVException {
		AVRelation group = projectEval.getRelation("group");
		AVQuery query = group.getQuery();
		return query.find();
	    }	
		
		public static void saveAttachment(Project project, String path) throws IOException, AVException {
			// The stored file takes the project's objectId as its name, while the Attach keeps the
			// display name.
			AVFile file = AVFile.withAbsoluteLocalPath(project.getObjectId(), path);
		    file.save();
			AVRelation<Attach> attachments = project.getRelation("attachments");
			Attach attach = new Attach();
            String[] paths = path.split("/");
            // The last "/"-separated segment becomes the name, e.g. "/sdcard/docs/plan.pdf" gives
            // "plan.pdf"; a path with no "/" is used whole.
            String name = paths[paths.length - 1];
            attach.setName(name);
		    attach.setFile(file);
		    // The file is saved before the Attach that points to it, and the Attach is saved
		    // before it joins the relation, so project.save() stores a link to a saved object.
		    attach.save();
		    attachments.add(attach);
            project.save();
		}
		
		public static void saveAttachmentWithFile(Project project, File vfile, String postfix) throws IOException, AVException {
			AVFile file = AVFile.withFile(project.getObjectId(), vfile);
		    file.save();
			AVRelation<Attach> attachments = project.getRelation("attachments");
			Attach attach = new Attach();
			// The name is the objectId plus postfix, e.g. an objectId followed by ".jpg".
			String name = project.getObjectId() + postfix;
            attach.setName(name);
		    attach.setFile(file);
		    attach.save();
		    attachments.add(attach);
            project.save();
		}
		
		public static List<Attach> getAttachmentsByProject(Project project) throws AVException {
			AVRelation attachments = project.getRelation("attachments");
			AVQuery query = attachments.getQuery();
			return query.find();
		    }
		
		public static void deleteAttachmentFromProject(Project project, Attach attach) throws AVException {
		AVRelation attachments = project.getRelation("attachments");
		// Only the link is removed: this method deletes neither the Attach object nor its file.
		attachments.remove(attach);
		project.save();
	    }
		
		
		public static ProjectEval getProjectEvalByUser(AVUser user, Project project) throws AVException {
			AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
            q.whereEqualTo("user", user);
            q.whereEqualTo("project", project);
            q.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
            // Returns the first evaluation matching this user and project.
            return q.getFirst();
		}
		
	public static void updateProjectEvalByUser(Context ctx,
			final ProjectEval projectEval) {
		new SimpleNetTask(ctx) {
			@Override
			protected void doInBack() throws Exception {
				projectEval.save();

			}

			@Override
			protected void onSucceed() {
				Utils.toast("更新成功");

			}
		}.execute();
		}
	
	public static void addProjectEval(Context ctx, final AVUser user,
			final Project project) throws AVException {
		// Creates the same kind of FINANCING evaluation that getInvolvedProjects makes for missing
		// entries, but saves it synchronously.
		ProjectEval projectEval = new ProjectEval();
		projectEval.setProject(project);
		projectEval.setCreator(user);
		projectEval.setStatus(ProjectStatus.FINANCING);
		projectEval.save();
	}
	public static Integer getProjectTotalMoney(Context ctx,
			final Project project) throws AVException {
		final AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
		q.whereEqualTo("project", project);
		q.setCachePolicy(CachePolicy.NETWORK_ELSE_CACHE);
		List<ProjectEval> list = q.find();
		// Sums investmoney over every user's evaluation of the project and skips rows without a
		// value, so a project with none gives 0.
		Integer totalmoney = 0;
		for (ProjectEval projectEval : list) {
			if (projectEval.getInvestmoney() != null) {
				totalmoney = totalmoney.intValue() + projectEval.getInvestmoney().intValue();
			}
		}
		return totalmoney;
	}

	public static void deleteProject(final Project project) throws AVException {
		// project.getCreator() must already be loaded, e.g. by getProjectById, since its objectId
		// is compared with the current user's.
		if (project.getCreator().getObjectId()
				.equals(AVUser.getCurrentUser().getObjectId())) {
			final AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
			q.whereEqualTo("project", project);
			// The creator branch deletes all evaluations of the project before deleting the
			// project, so none are left pointing at it.
			q.deleteAll();
			project.delete();
		} else {
			// A non-creator only leaves the project: their evaluations are deleted and they are
			// removed from "group", while the project itself remains.
			final AVQuery<ProjectEval> q = AVObject.getQuery(ProjectEval.class);
			q.whereEqualTo("project", project);
			q.whereEqualTo("user", AVUser.getCurrentUser());
			q.deleteAll();
			final AVRelation<AVUser> relation = project.getRelation("group");
			relation.remove(AVUser.getCurrentUser());
			project.save();
			final AVQuery<ProjectEval> q2 = AVObject
					.getQuery(ProjectEval.class);
			q2.whereEqualTo("project", project);
			q2.whereEqualTo("user", AVUser.getCurrentUser());
			q2.deleteAll();
		}
	}
}
