/*
 * Sends the text the user typed as a feedback e-mail over SMTP from a background task. The screen
 * closes only when sending reports success; otherwise a failure toast is shown.
 */
package com.example.investapp.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.example.investapp.R;
import com.example.investapp.util.MailBean;
import com.example.investapp.util.SendEmail;
import com.example.investapp.util.SimpleNetTask;
import com.example.investapp.util.Utils;

public class FeedbackActivity extends InvestAppBaseActivity {

    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        text = (EditText) findViewById(R.id.text);
    }

    public void save(View view) {
        new SimpleNetTask(ctx) {

            // Stays false unless sendMail returned true, so a send failure that does not throw
            // still reaches the failure toast.
            private boolean result = false;

            @Override
            protected void doInBack() throws Exception {
                result = sendEmail("feedback@mail.example", text.getText().toString());
            }

            @Override
            protected void onSucceed() {
                // On failure the screen stays open with the typed text intact, so the user can try
                // again.
                if(result) {
                    Utils.toast("发送成功");
                    finish();
                }
                else
                    Utils.toast("发送失败");
            }

        }.execute();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Fills a MailBean with the SMTP host, the sender login, the fixed sender address and subject,
     * and the given recipient and body. It then returns the boolean from SendEmail.sendMail; the
     * println calls only log progress.
     */
    private boolean sendEmail(String email,String content) {
        MailBean mb = new MailBean();
        mb.setHost("smtp.163.com");
        mb.setUsername("feedback.sender");
        mb.setPassword("YOUR_SMTP_PASSWORD");
        mb.setFrom("feedback.sender@mail.example");
        mb.setTo(email);
        mb.setSubject("InvestApp Feedback");
        mb.setContent(content);
        SendEmail sm = new SendEmail();// 发送邮件
        System.out.println("正在发送邮件...");
        if (sm.sendMail(mb)) {
            System.out.println("发送成功!");
            return true;
        } else {
            System.out.println("发送失败!");
            return false;
        }
    }
}
