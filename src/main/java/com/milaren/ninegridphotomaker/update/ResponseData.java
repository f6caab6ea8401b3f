/*
 * Holds the JSON reply of the "index" POST by mapping four JSON keys onto private fields with
 * SerializedName, each read and written through a plain getter and setter.
 */
package com.milaren.ninegridphotomaker.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseData {

    /**
     * Expose only matters if the Gson instance excludes fields that lack it, while SerializedName
     * ties each field to its exact JSON key.
     */
    @SerializedName("unityid")
    @Expose
    private String unityid;

    @SerializedName("startappid")
    @Expose
    private String startappid;

    /**
     * A boxed Integer, so it stays null when the reply leaves this key out.
     */
    @SerializedName("success")
    @Expose
    private Integer success;

    @SerializedName("ver")
    @Expose
    private String ver;

    public String getUnityid() {
        return unityid;
    }

    public void setUnityid(String unityid) {
        this.unityid = unityid;
    }

    public String getStartappid() {
        return startappid;
    }

    public void setStartappid(String startappid) {
        this.startappid = startappid;
    }

    public Integer getSuccess() {
        return success;
    }

    public void setSuccess(Integer success) {
        this.success = success;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

}
