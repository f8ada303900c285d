package com.example.investapp.detail;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.AttachActivity;
import com.example.investapp.app.ChooseProjectStatusActivity;
import com.example.investapp.app.EditTextActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.app.QualityActivity;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.ProjectEval;
import com.example.investapp.service.ProjectService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class EvaluateTest extends DetailTest {

	/** Job 12: the detail's evaluation rows save contact way, rating, status, jintiao and source. */
	@Test
	public void detailRowsSaveTheViewersEvaluation() throws Exception {
		AVUser creator = logIn(newUser("13800000001", "甲"));
		Project project = newProject("鱼塘");
		ProjectDetailActivity detail = openDetail(project.getObjectId());

		edit(detail, R.id.contactway, "微信 yutang");
		edit(detail, R.id.jintiao, "天使轮");
		edit(detail, R.id.source, "朋友介绍");

		QualityActivity quality = click(detail, detail.findViewById(R.id.quality), QualityActivity.class);
		ListView rates = (ListView) quality.findViewById(R.id.quality_list);
		rates.getAdapter().getView(4, null, rates).performClick();
		answer(detail, quality);

		ChooseProjectStatusActivity status = click(detail, detail.findViewById(R.id.states), ChooseProjectStatusActivity.class);
		ListView statuses = (ListView) status.findViewById(R.id.list_status);
		statuses.getAdapter().getView(2, null, statuses).performClick();
		answer(detail, status);

		assertEquals("四星", text(detail, R.id.qualitytxt));
		assertEquals("融资完成", text(detail, R.id.statustxt));
		assertEquals("天使轮", text(detail, R.id.jintiaotxt));
		ProjectEval eval = ProjectService.getProjectEvalByUser(creator, project);
		assertEquals("微信 yutang", eval.getContact());
		assertEquals("天使轮", eval.getJintiao());
		assertEquals(4, eval.getRating());
		assertEquals(Project.ProjectStatus.COMPLETE, eval.getStatus());
		assertEquals("朋友介绍", ProjectService.getProjectById(project.getObjectId()).getSource());
	}

	/**
	 * The detail's branches: backing out of an editor changes nothing; a viewer without an
	 * evaluation gets no evaluation rows, no more button and no attachment editing; a project that
	 * does not load hides the input bar.
	 */
	@Test
	public void detailFollowsTheViewer() throws Exception {
		AVUser creator = logIn(newUser("13800000001", "甲"));
		Project project = newProject("鱼塘");
		ProjectDetailActivity detail = openDetail(project.getObjectId());
		EditTextActivity editor = click(detail, detail.findViewById(R.id.contactway), EditTextActivity.class);
		((EditText) editor.findViewById(R.id.text)).setText("微信");
		shadowOf(editor).setCurrentFocus(editor.findViewById(R.id.text));
		editor.back(null);
		answer(detail, editor);
		assertEquals("未填写", text(detail, R.id.contactwaytxt));
		assertEquals(null, ProjectService.getProjectEvalByUser(creator, project).getContact());

		logIn(newUser("13800000002", "乙"));
		detail = openDetail(project.getObjectId());
		assertEquals(View.GONE, detail.findViewById(R.id.visibleforme).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.editbasicinfo).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.morebtn).getVisibility());
		AttachActivity attach = click(detail, detail.findViewById(R.id.getattach), AttachActivity.class);
		assertEquals(View.GONE, attach.findViewById(R.id.editattachbtn).getVisibility());

		detail = openDetail("missing");
		assertEquals(View.GONE, detail.findViewById(R.id.bottomLayout).getVisibility());
	}

	private static void edit(ProjectDetailActivity detail, int row, String value) {
		EditTextActivity editor = click(detail, detail.findViewById(row), EditTextActivity.class);
		EditText text = (EditText) editor.findViewById(R.id.text);
		shadowOf(editor).setCurrentFocus(text);
		text.setText(value);
		editor.save(null);
		answer(detail, editor);
	}

	private static String text(ProjectDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
