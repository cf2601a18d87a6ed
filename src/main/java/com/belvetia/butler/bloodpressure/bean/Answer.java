/*
 * Holds one community answer, adding to CommunityPost's poster fields an id, its text, a list of
 * WriteBack replies and a separate reply count.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.util.List;

/**
 * 问题的回答
 */
public class Answer extends CommunityPost {

    private String answer_id;
    private String content;
    private List<WriteBack> write_back;
    /**
     * Stored on its own and not derived from write_back, so it can differ from the list's size
     * unless whoever fills both keeps them in step.
     */
    private int write_backSize;

    public String getAnswer_id() {
        return answer_id;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
