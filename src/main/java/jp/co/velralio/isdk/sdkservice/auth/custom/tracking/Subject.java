/*
 * A plain Serializable bean for one user's rights. It holds a user id, eight primitive copy and
 * print flags split by black or full colour and large or small, and one boxed scan flag, each with
 * a getter and setter and no checks.
 */
package jp.co.velralio.isdk.sdkservice.auth.custom.tracking;

import java.io.Serializable;

/**
 * 1ユーザの利用権限。SUBJECT_LISTとしてアプリとの間をSerializableで受け渡す。
 * scanExactがnullのときはスキャン権限の情報を持たない。
 */
public class Subject implements Serializable {
    /**
     * The id is fixed, so both sides must agree on it, and changing it makes earlier serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This field stays null until setUserId is called; nothing here rejects null.
     */
    private String userId;
    private boolean copyBlackLarge;
    private boolean copyBlackSmall;
    private boolean copyFullColorLarge;
    private boolean copyFullColorSmall;
    private boolean prtBlackLarge;
    private boolean prtBlackSmall;
    private boolean prtFullColorLarge;
    private boolean prtFullColorSmall;
    /**
     * Boxed so it can be null; a caller that unboxes getScanExact into a boolean gets a
     * NullPointerException in that case.
     */
    private Boolean scanExact;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public boolean getCopyBlackLarge() { return copyBlackLarge; }
    public void setCopyBlackLarge(boolean value) { copyBlackLarge = value; }
    public boolean getCopyBlackSmall() { return copyBlackSmall; }
    public void setCopyBlackSmall(boolean value) { copyBlackSmall = value; }
    public boolean getCopyFullColorLarge() { return copyFullColorLarge; }
    public void setCopyFullColorLarge(boolean value) { copyFullColorLarge = value; }
    public boolean getCopyFullColorSmall() { return copyFullColorSmall; }
    public void setCopyFullColorSmall(boolean value) { copyFullColorSmall = value; }
    public boolean getPrtBlackLarge() { return prtBlackLarge; }
    public void setPrtBlackLarge(boolean value) { prtBlackLarge = value; }
    public boolean getPrtBlackSmall() { return prtBlackSmall; }
    public void setPrtBlackSmall(boolean value) { prtBlackSmall = value; }
    public boolean getPrtFullColorLarge() { return prtFullColorLarge; }
    public void setPrtFullColorLarge(boolean value) { prtFullColorLarge = value; }
    public boolean getPrtFullColorSmall() { return prtFullColorSmall; }
    public void setPrtFullColorSmall(boolean value) { prtFullColorSmall = value; }
    public Boolean getScanExact() { return scanExact; }
    public void setScanExact(Boolean value) { scanExact = value; }
}
