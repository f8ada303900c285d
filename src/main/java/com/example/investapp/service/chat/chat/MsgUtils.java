package com.example.investapp.service.chat.chat;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.example.investapp.entity.Project;
import com.example.investapp.util.MD5Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reading chat messages (the comment notice, project invites and the one-line outline) and
 * writing project invites.
 */
public class MsgUtils {
    /** A project invite is this prefix followed by a JSON object (name, type, intro, objectid). */
    public static final String PROJECT_PREFIX = "//PROJECT:";

    /** The comment notice sent by ProjectDetailActivity; it is never shown as chat text. */
    public static boolean isHideMsg(AVIMMessage msg) {
        return MD5Tool.getMd5("HIDE").equals(msg.getContent());
    }

    /** The invite for a project: the prefix, then name, type label, intro and objectid, each quoted as JSON (a missing one as ""). */
    public static String projectMsg(Project project) {
        return PROJECT_PREFIX + "{\"name\":" + JSONObject.quote(project.getName())
                + ",\"type\":" + JSONObject.quote(project.getType().getLabel())
                + ",\"intro\":" + JSONObject.quote(project.getIntroduction())
                + ",\"objectid\":" + JSONObject.quote(project.getObjectId()) + "}";
    }

    /** The invited project's JSON, or null when the message is not a (readable) project invite. */
    public static JSONObject projectOfMsg(AVIMMessage msg) {
        String text = msg.getContent();
        if (text == null || !text.startsWith(PROJECT_PREFIX)) {
            return null;
        }
        try {
            return new JSONObject(text.substring(PROJECT_PREFIX.length()));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The one-line text of a message for the conversation list; a project invite reads as the project's name. */
    public static String outlineOfMsg(AVIMMessage msg) {
        JSONObject project = projectOfMsg(msg);
        if (project != null) {
            return project.optString("name");
        }
        return msg.getContent();
    }
}
