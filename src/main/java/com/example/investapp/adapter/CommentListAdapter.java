/*
 * Renders a project's comments held in BaseListAdapter's datas, showing the author's avatar and
 * realName, the text and the creation time. When a comment's recipient is anyone other than the
 * project's creator, the text gets a reply prefix naming that user. Rows whose comment has no
 * author, or was written by the current user, hide the reply button and offer deletion on tap.
 * After the user confirms, a SimpleNetTask deletes the comment and then asks the hosting
 * ProjectDetailActivity to refresh. The reply button passes its comment to the ClickListener.
 */
package com.example.investapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.example.investapp.R;
import com.example.investapp.app.ProjectDetailActivity;
import com.example.investapp.entity.Comment;
import com.example.investapp.entity.Project;
import com.example.investapp.entity.avobject.User;
import com.example.investapp.service.CommentService;
import com.example.investapp.service.chat.UserService;
import com.example.investapp.util.SimpleNetTask;

import java.text.SimpleDateFormat;
import java.util.List;

public class CommentListAdapter extends BaseListAdapter<Comment>{
    private ClickListener listener;
    /**
     * Its creator's objectId decides which recipients get the reply prefix.
     */
    private Project project;

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }
    public interface ClickListener{
        void onReplyClick(Comment comment);
    }

    public CommentListAdapter(Context context, List<Comment> infos,Project project)
    {
        super(context,infos);
        this.project=project;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final int index = position;
        View v = inflater.inflate(R.layout.comment_list_item, null);
        //设置头像
        if (datas.get(index).getFromUser() != null)
        {
            ImageView avatarView = (ImageView) v.findViewById(R.id.contact_head);
            AVUser curUser = datas.get(index).getFromUser();
            String imageUrl = User.getAvatarUrl(curUser);
            UserService.displayAvatar(imageUrl, avatarView);
            ((TextView) v.findViewById(R.id.contact_name)).setText((String) datas.get(index)
                    .getFromUser().get("realName"));
        } else {
            ((TextView) v.findViewById(R.id.contact_name)).setText("未知");
        }
        // The plain text is used when there is no recipient, or when the recipient's objectId
        // equals the creator's. For example, a reply to the creator shows only the content, while
        // a reply to another member shows the prefix and that member's realName. The project and
        // its creator must be set whenever toUser is present.
        if (datas.get(index).getToUser() == null || (datas.get(index).getToUser() != null
                &&  datas.get(index).getToUser().getObjectId().equals(project.getCreator().getObjectId())))
        {
            ((TextView) v.findViewById(R.id.content)).setText(datas.get(index).getContent());
        } else {
            ((TextView) v.findViewById(R.id.content)).setText("回复"+datas.get(index).getToUser().get("realName")+":"+datas.get(index)
                    .getContent()) ;
        }
        // Formats as year-month-day, then hour:minute on a 24-hour clock, in the default time
        // zone; a new formatter is built for each row.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String newstring=simpleDateFormat.format(datas.get(position).getCreatedAt());
        ((TextView)v.findViewById(R.id.time)).setText(newstring);

        // Author-less comments and the current user's own comments, compared with AVUser.equals,
        // take the delete path. INVISIBLE keeps the button's space, so the row layout does not
        // shift.
        if ((datas.get(index).getFromUser() == null)||
                (datas.get(index).getFromUser() != null && datas.get(index).getFromUser().
                        equals(AVUser.getCurrentUser())))
        {
            v.findViewById(R.id.replyBtn).setVisibility(View.INVISIBLE);
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            ctx);
                    builder.setMessage("确定要删除这条留言？");
                    builder.setTitle("提示");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which)
                        {
                            // The delete runs in doInBack and the refresh in onSucceed. The cast
                            // requires the adapter's context to be a ProjectDetailActivity.
                            new SimpleNetTask(ctx) {
                                @Override
                                protected void doInBack() throws Exception {
                                    CommentService.deleteComment(datas.get(index));
                                }

                                @Override
                                protected void onSucceed() {
                                    ((ProjectDetailActivity) ctx).refresh();
                                }
                            }.execute();
                            // The dialog closes as soon as the task is started, without waiting
                            // for the delete to finish.
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                    {
                        @Override public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }

        // This handler is attached on every row, including rows where the button is hidden; the
        // listener must be set before a tap.
        v.findViewById(R.id.replyBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                listener.onReplyClick(datas.get(index));
            }
        });

        return v;
    }
}
