/*
 * Checks ProjectService's list filters and investment score on data made the way the screens make
 * it. evaluate overwrites the current user's evaluation, filter builds a ProjectFilter with any
 * type plus a given rating and status, and names sorts the result names so assertions ignore
 * order. Each test logs a user in, creates projects, evaluates some of them, then queries.
 */
package com.example.investapp.service;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.example.investapp.AppTest;
import com.example.investapp.base.App;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.Project.ProjectStatus;
import com.example.investapp.entity.Project.ProjectType;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.filter.ProjectFilter;
import com.example.investapp.filter.ProjectRateCriteria;
import com.example.investapp.filter.ProjectStatusCriteria;
import com.example.investapp.filter.ProjectTypeCriteria;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** ProjectService's list and score queries on projects made as the app's screens make them. */
public class ProjectQueriesTest extends AppTest {

	/** Saves the current user's evaluation as ProjectDetailActivity/InvestActivity do. */
	private static void evaluate(Project p, Integer rating, ProjectStatus status, Integer money,
			Integer investEval, Integer finalEval) throws Exception {
		// getProjectEvalByUser reads the evaluation of whoever is logged in, so evaluate must run
		// after logIn.
		ProjectEval e = ProjectService.getProjectEvalByUser(AVUser.getCurrentUser(), p);
		// A null rating keeps the stored one; status, money and both valuations are always
		// overwritten, so passing null clears them.
		if (rating != null) e.setRating(rating);
		e.setStatus(status);
		e.setInvestmoney(money);
		e.setInvesteval(investEval);
		e.setFinaleval(finalEval);
		ProjectService.updateProjectEvalByUser(App.ctx, e);
		idle();
	}

	/**
	 * A rate of -1 or a null status is how these tests ask for no rating or no status limit, and
	 * the null type with the all label lets every type through.
	 */
	private static ProjectFilter filter(int rate, ProjectStatus status) {
		ProjectFilter f = new ProjectFilter();
		f.setProjectTypeCriteria(new ProjectTypeCriteria("全部", true, null));
		f.setProjectRateCriteria(new ProjectRateCriteria("", true, rate));
		f.setProjectStatusCriteria(new ProjectStatusCriteria("", true, status));
		return f;
	}

	private static List<String> names(List<Project> projects) {
		List<String> names = new ArrayList<String>();
		for (Project p : projects) names.add(p.getName());
		Collections.sort(names);
		return names;
	}

	@Test
	public void myProjectsRatingAndStatusFilters() throws Exception {
		logIn(newUser("13800000001", "甲"));
		Project rated = project("rated", null, ProjectType.GAME);
		project("fresh", null, ProjectType.GAME);
		Project unset = project("unset", null, ProjectType.GAME);
		evaluate(rated, 3, ProjectStatus.FOLLOWING, null, null, null);
		evaluate(unset, null, null, null, null, null);  // an evaluation without a status

		// Rating 3 with any status matches only rated; FINANCING with any rating matches only
		// fresh, which keeps the status it was created with, while unset's status was cleared.
		assertEquals(Arrays.asList("rated"), names(ProjectService.getMyProjects(0, 10, filter(3, null))));
		assertEquals(Arrays.asList("fresh"),
				names(ProjectService.getMyProjects(0, 10, filter(-1, ProjectStatus.FINANCING))));
		// ChooseProjectActivity asks with no filter; the rating and status are copied onto the rows
		List<Project> all = ProjectService.getMyProjects(0, 10, null);
		assertEquals(3, all.size());
		assertEquals("unset", all.get(0).getName());
		assertEquals(ProjectStatus.FOLLOWING, all.get(0).getStatus());
		assertEquals(3, all.get(2).getRating());
	}

	@Test
	public void investPointTruncatesRoundsAndCountsCompleteProjectsOnce() throws Exception {
		AVUser a = logIn(newUser("13800000001", "甲"));
		Project p1 = project("p1", null, ProjectType.GAME);
		Project p2 = project("p2", null, ProjectType.GAME);
		Project p3 = project("p3", null, ProjectType.GAME);
		// 3 * 1 / 2 truncates to 1 (not 1.5, which would round to 2)
		evaluate(p1, null, ProjectStatus.COMPLETE, 1, 2, 3);
		// p3 is only FINANCING, so its large numbers leave the point unchanged; only complete
		// projects count.
		evaluate(p3, null, ProjectStatus.FINANCING, 100, 1, 100);
		assertEquals(1, ProjectService.getInvestPoint(a));
		// money without valuations only weighs on the average: 1 / 2 = 0.5 rounds to 1
		evaluate(p2, null, ProjectStatus.COMPLETE, 1, null, null);
		assertEquals(1, ProjectService.getInvestPoint(a));
		evaluate(p2, null, ProjectStatus.COMPLETE, 3, null, null);
		assertEquals(0, ProjectService.getInvestPoint(a));
		evaluate(p2, null, ProjectStatus.COMPLETE, 3, 0, 5); // a zero valuation counts as none
		assertEquals(0, ProjectService.getInvestPoint(a));

		// a second evaluation of p1 (the member added twice), also complete: p1 still counts once
		ProjectService.addProjectEval(App.ctx, a, p1);
		// The added evaluation is the one still FINANCING, since the first one for p1 was set
		// COMPLETE above.
		ProjectEval second = AVObject.getQuery(ProjectEval.class).whereEqualTo("project", p1)
				.whereEqualTo("status", ProjectStatus.FINANCING).getFirst();
		second.setStatus(ProjectStatus.COMPLETE);
		ProjectService.updateProjectEvalByUser(App.ctx, second);
		idle();
		// p1 and p2 are complete; p1, now with two complete evaluations, still counts once, giving
		// 2.
		assertEquals(2, ProjectService.getCountOfCompleteProjectsByUser(a));
	}
}
