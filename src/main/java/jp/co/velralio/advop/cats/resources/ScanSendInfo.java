package jp.co.velralio.advop.cats.resources;

/** Value of "scan_sendinfo" (key "resend"). */
public class ScanSendInfo {

    /**
     * Named as the JSON key; a missing "resend" leaves this null.
     */
    private Resend resend;

    public Resend getResend() {
        return resend;
    }
}
