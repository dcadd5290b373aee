/*
 * Wraps a reply made of a success string, a message and a public list of vehicles entries. Each
 * entry holds model_grp, model_grp_d, chassis_num, vid, driver_id and master_id as text. The list
 * has no accessor and stays null until assigned. vehicles is a non-static inner class, so building
 * one needs an enclosing Vehicle instance, as in v.new vehicles(). Neither class implements
 * Serializable.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Vehicle {

    public ArrayList<vehicles> vehicles;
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

    public class vehicles {
        /**
         * All six are independent text values; no method here checks or relates them, so an entry
         * may hold any mix of nulls.
         */
        private String model_grp, model_grp_d, chassis_num, vid, driver_id, master_id;

        public String getChassis_num() {
            return chassis_num;
        }

        public String getDriver_id() {
            return driver_id;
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

        public void setChassis_num(String chassis_num) {
            this.chassis_num = chassis_num;
        }

        public void setDriver_id(String driver_id) {
            this.driver_id = driver_id;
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
}
