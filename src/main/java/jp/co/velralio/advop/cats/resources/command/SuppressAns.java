package jp.co.velralio.advop.cats.resources.command;

/** Answer parameters of system/suppress_ans; the getters return the raw int values. */
public class SuppressAns {

    private int id;
    private int mode;
    private int detail_info;

    public int getId() {
        return id;
    }

    public int getModeRaw() {
        return mode;
    }

    /**
     * Returned unchanged; detail_info 3 is sent to the device as detail_info=3.
     */
    public int getDetailInfo() {
        return detail_info;
    }
}
