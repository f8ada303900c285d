/*
 * Checks that feedback typed in FeedbackActivity is mailed through a GreenMail SMTP server started
 * before each test and stopped after it, and that the text stays in place when the server is down.
 * The server's host and port are set as system properties for the mail sending to use, and cleared
 * afterwards.
 */
package com.example.investapp.feedback;

import android.content.Intent;
import android.widget.EditText;

import com.example.investapp.AppTest;
import com.example.investapp.R;
import com.example.investapp.app.FeedbackActivity;
import com.example.investapp.app.MainActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GreenMail on a free local port stands for the SMTP server; it takes the app's login as is. */
public class FeedbackTest extends AppTest {

	private GreenMail smtp;

	@Before
	public void startSmtp() {
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		smtp.getUserManager().setAuthRequired(false);
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
	}

	@After
	public void stopSmtp() {
		smtp.stop();
		// Clearing the properties keeps later tests from sending to a stopped server's port.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	@Test
	public void feedbackIsMailed() throws Exception {
		logIn(newUser("13800000001", "张三"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.feedback_entry).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		FeedbackActivity feedback = send(Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get());

		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(1, mails.length);
		// Trimmed so only the typed text is compared, without surrounding whitespace.
		assertEquals("希望能按行业排序", ((String) mails[0].getContent()).trim());
	}

	@Test
	public void unreachableServerKeepsText() throws Exception {
		// With the server stopped before sending, save must report "发送失败", keep the screen open
		// and leave the text for another try.
		smtp.stop();
		FeedbackActivity feedback = send(Robolectric.buildActivity(FeedbackActivity.class).setup().get());
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals("希望能按行业排序", ((EditText) feedback.findViewById(R.id.text)).getText().toString());
	}

	/** Types the feedback and taps 发送 (android:onClick="save"). */
	private static FeedbackActivity send(FeedbackActivity feedback) {
		((EditText) feedback.findViewById(R.id.text)).setText("希望能按行业排序");
		// save is called directly with a null view, as the button's onClick would call it; idle
		// follows so the toast and finish can be checked.
		feedback.save(null);
		idle();
		return feedback;
	}
}
