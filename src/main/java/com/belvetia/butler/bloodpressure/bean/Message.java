package com.belvetia.butler.bloodpressure.bean;

/**
 * Row of the message table; this class is not Serializable.
 */
public class Message {
    public int _id;// Message table primary key
    public String easemob_id;
    public String user_pet_name;
    public String user_head_portrait;
    public String content;
    public String message_type;
    public String message_data_id;
    public String message_link_url;
    /**
     * isRead, isGroup and isBulter are "0"/"1" Strings, so compare them with equals, never ==.
     */
    public String time;
    public String isRead;// 0: unread，1: read
    public String isGroup;// 0: personal message，1：group message
    public String isBulter;// 0: not butler message. 1: butler message
    public String user_id;// User ID, which kind of message is user's interest in
    public String group_name;// The group name that user join

    @Override
    public String toString() {
        return "Message [_id=" + _id + ", easemob_id=" + easemob_id + ", user_pet_name="
                + user_pet_name + ", user_head_portrait=" + user_head_portrait + ", content="
                + content + ", message_type=" + message_type + ", message_data_id="
                + message_data_id + ", message_link_url=" + message_link_url + ", time=" + time
                + ", isRead=" + isRead + ", isGroup=" + isGroup + ", isBulter=" + isBulter + "]";
    }
}
