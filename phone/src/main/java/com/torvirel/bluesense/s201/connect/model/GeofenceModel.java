/*
 * Describes one circular area by a center lat and lng, an int radius and an int transition code,
 * with a name, ids, an enable value and a creation date alongside. The class is Serializable, so
 * an instance can be passed whole, and @Keep keeps its members from being removed or renamed by
 * shrinking. id, createDate and isEnabled are public, so callers can read or write them directly
 * as well as through the accessors.
 */
package com.torvirel.bluesense.s201.connect.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class GeofenceModel implements Serializable {

    private double lat;
    private double lng;
    private int radius;
    private int transition;
    public long id;
    /**
     * The explicit null is the same as the field's default. The date stays text and is never
     * parsed here.
     */
    public String createDate = null;
    /**
     * Held as a String rather than a boolean, so callers check enablement by comparing text.
     */
    public String isEnabled;
    private String name, geo_id;
    private int type;

    public String getCreateDate() {
        return createDate;
    }

    public String getGeo_id() {
        return geo_id;
    }

    public long getId() {
        return id;
    }

    public String getIsEnabled() {
        return isEnabled;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public int getRadius() {
        return radius;
    }

    public int getTransition() {
        return transition;
    }

    public int getType() {
        return type;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setGeo_id(String geo_id) {
        this.geo_id = geo_id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsEnabled(String isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTransition(int transition) {
        this.transition = transition;
    }

    public void setType(int type) {
        this.type = type;
    }
}
