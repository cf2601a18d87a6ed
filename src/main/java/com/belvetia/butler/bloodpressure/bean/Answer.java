package com.belvetia.butler.bloodpressure.bean;

import java.util.List;

/**
 * 问题的回答
 */
public class Answer {

    private String answer_id;
    private String user_id;
    private String pet_name;
    private String head_portrait;
    private String content;
    private String time;
    private String count;
    private List<WriteBack> write_back;
    private int write_backSize;

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPet_name() {
        return pet_name;
    }

    public void setPet_name(String pet_name) {
        this.pet_name = pet_name;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<WriteBack> getWrite_back() {
        return write_back;
    }

    public void setWrite_back(List<WriteBack> write_back) {
        this.write_back = write_back;
    }

    public int getWrite_backSize() {
        return write_backSize;
    }

    public void setWrite_backSize(int write_backSize) {
        this.write_backSize = write_backSize;
    }
}
