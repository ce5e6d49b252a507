package jp.co.velralio.advop.cats.resources;

/** Whole body of mailparam/sendinfo (key "mail_sendinfo"). */
public class MailParam {

    /**
     * Named as the JSON key; a body without "mail_sendinfo" leaves this null.
     */
    private MailSendInfo mail_sendinfo;

    public MailSendInfo getMail_sendinfo() {
        return mail_sendinfo;
    }
}
