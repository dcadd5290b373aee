/*
 * Flattens user fields and vehicle fields such as vid and chassis_num into one Serializable record
 * of eighteen Strings. The only constructor fills twelve of them. Declaring it removes the default
 * no-argument constructor, so every instance starts from those twelve values. The other six,
 * isverified, device, otp, created_at, gcm_id and updated_at, stay null until their setters run.
 * No value is validated or converted anywhere.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class LoginResponse implements Serializable {


    /**
     * This declaration order differs from the constructor's parameter order, so match arguments to
     * the parameter list, not to this line.
     */
    private String id, mobile, name, roleid, api_key, isverified, device, otp, created_at, gcm_id,vid,chassis_num,model_grp,pwd,master_name,
            master_id,isblock,updated_at;

    /**
     * Arguments are positional and all Strings, so swapping two still compiles. For example,
     * passing master_id before isblock would store each value in the other's field. The order is
     * id, mobile, name, roleid, api_key, isblock, master_id, vid, chassis_num, model_grp, pwd,
     * master_name.
     */
    public LoginResponse(String id, String mobile, String name, String roleid, String api_key, String isblock, String master_id, String vid, String chassis_num, String model_grp, String pwd, String master_name) {
        this.id = id;
        this.mobile = mobile;
        this.name = name;
        this.roleid = roleid;
        this.api_key = api_key;
        this.isblock = isblock;
        this.master_id = master_id;
        this.vid = vid;
        this.chassis_num = chassis_num;
        this.model_grp = model_grp;
        // Stored as given; the class neither alters nor clears it, and because the field is not
        // transient it is written out with the rest when the object is serialized.
        this.pwd = pwd;
        this.master_name = master_name;
    }

    public String getApi_key() {
        return api_key;
    }

    public String getChassis_num() {
        return chassis_num;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getDevice() {
        return device;
    }

    public String getGcm_id() {
        return gcm_id;
    }

    public String getId() {
        return id;
    }

    public String getIsblock() {
        return isblock;
    }

    public String getIsverified() {
        return isverified;
    }

    public String getMaster_id() {
        return master_id;
    }

    public String getMaster_name() {
        return master_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getModel_grp() {
        return model_grp;
    }

    public String getName() {
        return name;
    }

    public String getOtp() {
        return otp;
    }

    public String getPwd() {
        return pwd;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getVid() {
        return vid;
    }

    public void setApi_key(String api_key) {
        this.api_key = api_key;
    }

    public void setChassis_num(String chassis_num) {
        this.chassis_num = chassis_num;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setGcm_id(String gcm_id) {
        this.gcm_id = gcm_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsblock(String isblock) {
        this.isblock = isblock;
    }

    public void setIsverified(String isverified) {
        this.isverified = isverified;
    }

    public void setMaster_id(String master_id) {
        this.master_id = master_id;
    }

    public void setMaster_name(String master_name) {
        this.master_name = master_name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setModel_grp(String model_grp) {
        this.model_grp = model_grp;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
