package jp.co.velralio.advop.cats.resources;

import java.io.Serializable;

/** All-job-stop state (key "status"), sent as an Intent extra. */
public class AllJobStopStatus implements Serializable {

    /**
     * Integer rather than int, so a missing "status" key stays null instead of reading as 0.
     */
    private Integer status;

    /**
     * May return null; unboxing it into an int then throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }
}
