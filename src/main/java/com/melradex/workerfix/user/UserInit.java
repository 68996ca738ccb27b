/*
 * Mutable holder for a worker's id, name, phone number, header image and status, each with a
 * getter and a setter; unlike the beans around it, it is not a Reply.
 */
package com.melradex.workerfix.user;

public class UserInit {
    /**
     * worker_id and userStatus read as 0 until set, since int fields have no null.
     */
    private int worker_id;
    private String name;
    private String phoneNum;
    private String userheaderimg;
    private int userStatus;

    public int getWorker_id() {
        return worker_id;
    }

    public void setWorker_id(int worker_id) {
        this.worker_id = worker_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getUserheaderimg() {
        return userheaderimg;
    }

    public void setUserheaderimg(String userheaderimg) {
        this.userheaderimg = userheaderimg;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }
}
