package jp.co.velralio.advop.cats.resources.command;

/** Answer parameters of system/power_mode_ans; the getters return the raw int values. */
public class PowerModeAns {

    private int id;
    private int save_mode;
    private int ans;

    public int getId() {
        return id;
    }

    /**
     * Returned unchanged; save_mode 2 is sent to the device as save_mode=2.
     */
    public int getSaveModeRaw() {
        return save_mode;
    }

    public int getAnsRaw() {
        return ans;
    }
}
