/*
 * Stores a chat message record as an AVOSCloud object of class Message. Typed setters and getters
 * read and write fields under the key constants. The constructor puts the current user into the
 * user field when the record is built.
 */
package com.example.investapp.entity.avobject;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

@AVClassName("Message")
public class MessageRecord extends AVObject {
    public static final String MSG_ID ="msg_id";
    public static final String USER ="user";
    public static final String TIME ="time";
    public static final String OBJECT ="object";
    public static final String CONVID="convid";

    public MessageRecord(){
        // The user is read at construction time, so the record carries whichever user
        // getCurrentUser returns at that moment.
        super();
        put(USER, AVUser.getCurrentUser());
    }

    public void setMsgId(String msg_id){
        put(MSG_ID,msg_id);
    }

    public void setConvid(String convid){
        put(CONVID,convid);
    }

    public void setTime(long time){
        put(TIME,time);
    }

    public void setObject(byte []object){
        put(OBJECT,object);
    }

    public String getMsgId(){
        return getString(MSG_ID);
    }

    public String getConvid(){
        return getString(CONVID);
    }

    public long getTime(){
        // Read back as a long to match setTime, which stores a long under the same key.
        return getLong(TIME);
    }

    public byte[] getObject(){
        return getBytes(OBJECT);
    }


}
