package com.example.investapp.detail;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.ChooseCooperatorActivity;
import com.example.investapp.app.InvestActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.service.ProjectService;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class InvestTest extends DetailTest {

	/**
	 * Job 16: invest money and evaluations are saved on the viewer's evaluation, a co-investor is
	 * added and removed, and the completed evaluation gives the creator's invest points.
	 */
	@Test
	public void investmentFeedbackFeedsInvestPoints() throws Exception {
		AVUser creator = newUser("13800000001", "甲");
		AVUser partner = newUser("13800000002", "乙");
		befriend(partner, creator);
		Project project = newProject("鱼塘");
		ProjectEval mine = ProjectService.getProjectEvalByUser(creator, project);
		mine.setStatus(Project.ProjectStatus.COMPLETE);
		ProjectService.updateProjectEvalByUser(App.ctx, mine);
		idle();
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		assertEquals("0", text(detail, R.id.investvalue));

		InvestActivity invest = click(detail, detail.findViewById(R.id.feedback), InvestActivity.class);
		((EditText) invest.findViewById(R.id.investmoney)).setText("100");
		((EditText) invest.findViewById(R.id.investeval)).setText("1000");
		((EditText) invest.findViewById(R.id.finaleval)).setText("2500");
		invest.save(null);
		idle();
		ChooseCooperatorActivity choose = click(invest, invest.findViewById(R.id.addcooperatorbtn), ChooseCooperatorActivity.class);
		ListView friends = (ListView) choose.findViewById(R.id.list_contact);
		assertEquals(1, friends.getAdapter().getCount());
		friends.getAdapter().getView(0, null, friends).performClick();
		choose.findViewById(R.id.comfirmbtn).performClick();
		answer(invest, choose);
		ProjectEval eval = ProjectService.getProjectEvalByUser(creator, project);
		List<AVUser> cooperators = ProjectService.getInvestMembersInProjectEval(eval);
		assertEquals(1, cooperators.size());
		assertEquals(partner, cooperators.get(0));
		assertEquals(Integer.valueOf(100), eval.getInvestmoney());
		assertEquals(Integer.valueOf(1000), eval.getInvesteval());
		assertEquals(Integer.valueOf(2500), eval.getFinaleval());

		ListView list = (ListView) invest.findViewById(R.id.cooperator_list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.removebtn).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ProjectService.getInvestMembersInProjectEval(eval).size());

		assertEquals("3", text(openDetail(project.getObjectId()), R.id.investvalue));
	}

	/**
	 * Invest points: only completed evaluations count; one without the valuations weighs on the
	 * invested total but adds no points; the result is rounded.
	 */
	@Test
	public void investPointsWeighCompletedEvaluations() throws Exception {
		AVUser investor = logIn(newUser("13800000001", "甲"));
		evaluate(newProject("一"), Project.ProjectStatus.COMPLETE, 100, 1000, 3500);
		evaluate(newProject("二"), Project.ProjectStatus.COMPLETE, 150, null, null);
		evaluate(newProject("三"), Project.ProjectStatus.FINANCING, 100, 100, 100000);
		evaluate(newProject("四"), Project.ProjectStatus.COMPLETE, null, 100, 100000);
		assertEquals(1, ProjectService.getInvestPoint(investor));
	}

	private static void evaluate(Project project, Project.ProjectStatus status, Integer money, Integer investEval,
			Integer finalEval) throws Exception {
		ProjectEval eval = ProjectService.getProjectEvalByUser(AVUser.getCurrentUser(), project);
		eval.setStatus(status);
		eval.setInvestmoney(money);
		eval.setInvesteval(investEval);
		eval.setFinaleval(finalEval);
		ProjectService.updateProjectEvalByUser(App.ctx, eval);
		idle();
	}

	private static String text(ProjectDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
