/*
 * Wraps a reply made of a success string, a message and a list of user records. The list is a
 * public field with no accessor, so callers read and fill it directly. Each user is a non-static
 * inner class, so creating one needs an enclosing Driver instance, as in driver.new user().
 * Nothing here checks values, and every String stays null until set.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Driver {

   private String success, message;
    /**
     * Null until assigned; no constructor here creates the list, so iterating it before it is
     * filled throws a NullPointerException.
     */
    public ArrayList<user> user;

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


    public class user {
        private String mobile, name, id, vid, model_grp, model_grp_d, chassis_num, otp;

        /**
         * Leaves all eight fields null so they can be filled through the setters.
         */
        public user() {
        }

        /**
         * Parameters come in id, name, mobile, otp order, which differs from the field list. vid,
         * model_grp, model_grp_d and chassis_num stay null after this constructor.
         */
        public user(String id, String name, String mobile, String otp) {
            this.name = name;
            this.mobile = mobile;
            this.id = id;
            this.otp = otp;
        }

        public String getChassis_num() {
            return chassis_num;
        }

        public String getId() {
            return id;
        }

        public String getMobile() {
            return mobile;
        }

        public String getModel_grp() {
            return model_grp;
        }

        public String getModel_grp_d() {
            return model_grp_d;
        }

        public String getName() {
            return name;
        }

        public String getOtp() {
            return otp;
        }

        public String getVid() {
            return vid;
        }

        public void setChassis_num(String chassis_num) {
            this.chassis_num = chassis_num;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setModel_grp(String model_grp) {
            this.model_grp = model_grp;
        }

        public void setModel_grp_d(String model_grp_d) {
            this.model_grp_d = model_grp_d;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOtp(String otp) {
            this.otp = otp;
        }

        public void setVid(String vid) {
            this.vid = vid;
        }
    }

}
