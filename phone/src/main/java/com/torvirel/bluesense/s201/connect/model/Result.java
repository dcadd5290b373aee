/*
 * Serves as a general reply record with four text values, success, message, id and geo_id, and two
 * nested blocks. The user block holds fields such as vid, chassis_num and api_key, and the
 * livetrack block holds tracking values. Both blocks are public fields with no accessors, so
 * callers reach them directly and must allow for null. The nested classes are non-static and
 * Serializable, so each keeps a link to its enclosing Result, and writing one out also writes that
 * Result.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class Result implements Serializable {

    public user user;
    public livetrack livetrack;
    /**
     * All four are text, and any that a reply lacks stay null, so check for null before comparing.
     */
    private String id, geo_id, message, success;

    public String getGeo_id() {
        return geo_id;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public void setGeo_id(String geo_id) {
        this.geo_id = geo_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    /**
     * Seven String fields; model_grp and model_grp_d are separate values, and isblock is text
     * rather than a boolean.
     */
    public class user implements Serializable {
        private String chassis_num, vid, model_grp, model_grp_d, api_key, master_id, isblock;

        public String getApi_key() {
            return api_key;
        }

        public String getChassis_num() {
            return chassis_num;
        }

        public String getIsblock() {
            return isblock;
        }

        public String getMaster_id() {
            return master_id;
        }

        public String getModel_grp() {
            return model_grp;
        }

        public String getModel_grp_d() {
            return model_grp_d;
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

        public void setIsblock(String isblock) {
            this.isblock = isblock;
        }

        public void setMaster_id(String master_id) {
            this.master_id = master_id;
        }

        public void setModel_grp(String model_grp) {
            this.model_grp = model_grp;
        }

        public void setModel_grp_d(String model_grp_d) {
            this.model_grp_d = model_grp_d;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }
    }

    public class livetrack implements Serializable {
        /**
         * All five are public, also have accessors, and are Strings, so speed and freq must be
         * parsed before numeric use. Track holds the same names with speed and freq as int and
         * ischeck as boolean.
         */
        public String freq, ischeck, mobile, name, speed;

        public String getFreq() {
            return freq;
        }

        public String getIscheck() {
            return ischeck;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public String getSpeed() {
            return speed;
        }

        public void setFreq(String freq) {
            this.freq = freq;
        }

        public void setIscheck(String ischeck) {
            this.ischeck = ischeck;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSpeed(String speed) {
            this.speed = speed;
        }
    }
}
