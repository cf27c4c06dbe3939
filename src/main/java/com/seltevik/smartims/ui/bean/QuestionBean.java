/*
 * Read-only entry that MinePresenter.assistant fills through Gson; it has no setters.
 */
package com.seltevik.smartims.ui.bean;

/**
 * 常见问题：一条问题和它的回答
 */
public class QuestionBean {

    private String title;
    private String answer;

    public String getTitle() {
        return title;
    }

    public String getAnswer() {
        return answer;
    }
}
