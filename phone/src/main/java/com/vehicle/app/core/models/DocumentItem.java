/*
 * A plain holder filled from one Documents row, with public fields.
 */
package com.vehicle.app.core.models;

/**
 * One stored document of the document wallet: its name, the path of its copy and its row ID.
 */
public class DocumentItem {
    public String id;
    public String name;
    public String path;
}
