/*
 * Records one spray application on a field season: who applied it, the area, the start and end
 * dates, the products used, the targets, notes, an observation and the weather at the time. It is
 * a plain bean. Every field starts null, and none is checked or derived.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

public class SprayEvent {
    String applicator;
    Double area;
    Date startDate;
    Date endDate;
    /**
     * A link back to the season; setting it does not add this event to that season's sprayEvents
     * list, and removing the event from that list does not clear it here.
     */
    FieldSeason fieldSeason;
    String notes;
    String observation;
    /**
     * Null until set; the list and its products are held by reference, so a change to a Product
     * here shows wherever the same object is used.
     */
    ArrayList<Product> products;
    String sprayId;
    ArrayList<String> targets;
    Weather weather;

    public String getApplicator() {
        return applicator;
    }

    public void setApplicator(String applicator) {
        this.applicator = applicator;
    }

    public Double getArea() {
        return area;
    }

    public void setArea(Double area) {
        this.area = area;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public FieldSeason getFieldSeason() {
        return fieldSeason;
    }

    public void setFieldSeason(FieldSeason fieldSeason) {
        this.fieldSeason = fieldSeason;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public String getSprayId() {
        return sprayId;
    }

    public void setSprayId(String sprayId) {
        this.sprayId = sprayId;
    }

    public ArrayList<String> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<String> targets) {
        this.targets = targets;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }
}
