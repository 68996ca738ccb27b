/*
 * Holds the server's reply to the version query as four strings: a status code, a message, a
 * version label and a version code; MainActivity parses the version code and compares it with the
 * installed app's.
 */
package com.melradex.workerfix.user;

public class Getbetanum {
    private String code;
    private String message;
    private String beta_num;
    /**
     * Must be a decimal integer string, because MainActivity parses it with Integer.valueOf and
     * treats a parse failure as a fetch error.
     */
    private String versioncode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBeta_num() {
        return beta_num;
    }

    public void setBeta_num(String beta_num) {
        this.beta_num = beta_num;
    }

    public String getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(String versioncode) {
        this.versioncode = versioncode;
    }

    @Override
    public String toString() {
        return "Getbetanum{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", beta_num='" + beta_num + '\'' +
                ", versioncode='" + versioncode + '\'' +
                '}';
    }
}
