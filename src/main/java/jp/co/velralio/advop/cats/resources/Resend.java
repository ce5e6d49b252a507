/*
 * Holds two int counters read from JSON, and only resend can be overwritten.
 */
package jp.co.velralio.advop.cats.resources;

/** Value of "scan_sendinfo.resend" (keys "resend_num", "resend"). */
public class Resend {

    private int resend_num;
    private int resend;

    public int getResend_num() {
        return resend_num;
    }

    public int getResend() {
        return resend;
    }

    /**
     * Lets a caller replace the parsed resend value after reading.
     */
    public void setResend(int resend) {
        this.resend = resend;
    }
}
