package com.example.investapp.detail;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.investapp.R;
import com.example.investapp.app.AttachActivity;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.base.App;
import com.example.investapp.entity.Project;
import com.example.investapp.service.ProjectService;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AttachTest extends DetailTest {

	/** Job 14: the attachments are listed, one is downloaded and opened, the creator deletes a ticked one. */
	@Test
	public void listOpenAndDeleteAttachments() throws Exception {
		logIn(newUser("13800000001", "甲"));
		Project project = newProject("鱼塘");
		ProjectService.saveAttachment(project, document("计划书.pdf", "%PDF 计划").getPath());
		ProjectService.saveAttachment(project, document("介绍.pptx", "幻灯片").getPath());
		ProjectDetailActivity detail = openDetail(project.getObjectId());

		AttachActivity attach = click(detail, detail.findViewById(R.id.getattach), AttachActivity.class);
		ListView list = (ListView) attach.findViewById(R.id.attach_list);
		assertEquals(2, list.getAdapter().getCount());
		int pdf = row(list, "计划书.pdf");
		list.getAdapter().getView(pdf, null, list).performClick();
		idle();
		Intent open = shadowOf(attach).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		assertEquals("%PDF 计划", new String(Files.readAllBytes(new File(open.getData().getPath()).toPath()),
				StandardCharsets.UTF_8));

		View edit = attach.findViewById(R.id.editattachbtn);
		assertEquals(View.VISIBLE, edit.getVisibility());
		edit.performClick();
		list.getAdapter().getView(pdf, null, list).performClick();
		attach.findViewById(R.id.deleteattachbtn).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("介绍.pptx", ProjectService.getAttachmentsByProject(project).get(0).getName());
		assertEquals(1, ProjectService.getAttachmentsByProject(project).size());
	}

	static File document(String name, String text) throws Exception {
		File dir = new File(App.ctx.getCacheDir(), "docs");
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((com.example.investapp.entity.Attach) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
