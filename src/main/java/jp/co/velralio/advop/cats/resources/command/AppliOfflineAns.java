package jp.co.velralio.advop.cats.resources.command;

/** Answer parameters of system/appli_offline_ans; the getters return the raw int values. */
public class AppliOfflineAns {

    private int id;
    private int mode;
    private int appli_kind;
    private int ans;

    public int getId() {
        return id;
    }

    /**
     * The client sends these numbers unchanged, e.g. mode 2 goes out as mode=2, appli_kind 3 as
     * appli_kind=3.
     */
    public int getModeRaw() {
        return mode;
    }

    public int getAppliKindRaw() {
        return appli_kind;
    }

    public int getAnsRaw() {
        return ans;
    }
}
