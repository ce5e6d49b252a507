package jp.co.velralio.advop.cats.resources;

/** Value of the "machine_info" key; the serial number is read from "machine_serial". */
public class MachineInfo {

    /**
     * The field name must match the JSON key exactly, or the serial stays null.
     */
    private String machine_serial;

    public String getMachineSerial() {
        return machine_serial;
    }
}
