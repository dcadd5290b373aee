/*
 * Models a sign-in reply as a tree with three parts: a success string and message, one
 * geo_settings block, and a list of user records. Each user holds its own list of vehicle_det
 * entries. Every level implements Serializable, so the whole tree can be written out in one piece.
 * The inner classes are non-static, so each user, vehicle_det and geo_settings keeps a hidden
 * reference to its enclosing object, and serializing one also writes that object. The two lists
 * and the geo_settings block are public fields with no accessors, and they stay null until filled.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class Login implements Serializable {

    /**
     * The field shares its name with its type; inside Login, the bare name geo_settings used in an
     * expression means this field.
     */
    public geo_settings geo_settings;
    /**
     * Null until assigned, so code walking it must check for null before iterating, and it may
     * still hold zero entries.
     */
    public ArrayList<user> user;
    private String success, message;

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public class user implements Serializable {
        /**
         * Each user owns a separate vehicle list, so one user maps to zero or more vehicle_det
         * entries, and that list is null until assigned.
         */
        public ArrayList<vehicle_det> vehicle_det;
        /**
         * All thirteen values are text, including isverified, isblock, created_at and updated_at,
         * and nothing here parses or validates them.
         */
        private String mobile, name, id, roleid, api_key, isverified, device, otp, created_at, gcm_id, master_id, isblock, updated_at;

        public String getApi_key() {
            return api_key;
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

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getOtp() {
            return otp;
        }

        public String getRoleid() {
            return roleid;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setApi_key(String api_key) {
            this.api_key = api_key;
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

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        public void setRoleid(String roleid) {
            this.roleid = roleid;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }


        /**
         * The class is not static, so creating one needs an enclosing user instance, as in
         * someUser.new vehicle_det().
         */
        public class vehicle_det implements Serializable {
            private String chassis_num, model_grp, vid, master_name, isblock;

            public String getChassis_num() {
                return chassis_num;
            }

            public String getMaster_name() {
                return master_name;
            }

            public String getModel_grp() {
                return model_grp;
            }

            public String getVid() {
                return vid;
            }

            public void setChassis_num(String chassis_num) {
                this.chassis_num = chassis_num;
            }

            public void setMaster_name(String master_name) {
                this.master_name = master_name;
            }

            public void setModel_grp(String model_grp) {
                this.model_grp = model_grp;
            }

            public void setVid(String vid) {
                this.vid = vid;
            }
        }

    }

    /**
     * Holds id, vid and three values named alert, geofence and livetrack, all as Strings. alert is
     * public while the other four are private, though every field has a getter and a setter.
     */
    public class geo_settings implements Serializable {

        public String alert;
        private String id, vid, geofence, livetrack;

        public String getAlert() {
            return alert;
        }

        public String getGeofence() {
            return geofence;
        }

        public String getId() {
            return id;
        }

        public String getLivetrack() {
            return livetrack;
        }

        public String getVid() {
            return vid;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }

        public void setGeofence(String geofence) {
            this.geofence = geofence;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLivetrack(String livetrack) {
            this.livetrack = livetrack;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }
    }

}
