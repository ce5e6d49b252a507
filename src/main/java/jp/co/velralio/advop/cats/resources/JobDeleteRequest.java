package jp.co.velralio.advop.cats.resources;

/** Answer of job_delete_req / job_stop_resume_req; Request is one "job_id,rsv_id" body line. */
public class JobDeleteRequest {

    /**
     * One job per body line, e.g. job 12 with rsv 3 becomes "12,3" plus a newline.
     */
    public static class Request {
        public int job_id;
        public int rsv_id;
    }
}
