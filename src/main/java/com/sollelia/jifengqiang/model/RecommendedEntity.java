/*
 * Describes one task as the list holds it: server fields with getters only, plus two flags that
 * the screen sets and reads.
 */
package com.sollelia.jifengqiang.model;

/**
 * 任务 (task/all). exist and downLoad are local state set by HomeFragment, not sent by the server.
 */
public class RecommendedEntity {

    private int id;

    private String name;

    private String describe;

    private String buttonName;

    private String icon;

    /**
     * score is a String, so any arithmetic on it needs parsing first.
     */
    private String score;

    private String url;

    /**
     * These are kept as raw ints; this class attaches no meaning to their values.
     */
    private int userTaskStatus;

    private int taskType;

    private int time;

    private int readType;

    /**
     * Both flags default to false and change only through their setters.
     */
    private boolean exist;

    private boolean downLoad;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getIcon() {
        return icon;
    }

    public String getScore() {
        return score;
    }

    public String getUrl() {
        return url;
    }

    public int getUserTaskStatus() {
        return userTaskStatus;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getTime() {
        return time;
    }

    public int getReadType() {
        return readType;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isDownLoad() {
        return downLoad;
    }

    public void setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
    }
}
