package jp.co.velralio.advop.cats.resources;

/** Whole body of scanparam/sendinfo (key "scan_sendinfo"). */
public class ScanParam {

    /**
     * Named as the JSON key; a body without "scan_sendinfo" leaves this null.
     */
    private ScanSendInfo scan_sendinfo;

    public ScanSendInfo getScan_sendinfo() {
        return scan_sendinfo;
    }
}
