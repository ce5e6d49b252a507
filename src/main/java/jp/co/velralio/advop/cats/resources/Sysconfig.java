package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

/** Value of the "sysconfig" key of system/sysconfig; also sent as an Intent extra. */
public class Sysconfig implements Serializable {

    /**
     * Integer so an absent key stays null; callers must check before unboxing to int.
     */
    private Integer hdd_connect;
    private Integer ram_disk_exist;

    public Integer getHddConnect() {
        return hdd_connect;
    }

    public Integer getRamDiskExist() {
        return ram_disk_exist;
    }
}
