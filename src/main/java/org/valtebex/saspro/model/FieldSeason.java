/*
 * Holds one field's season as a mutable bean: what is grown (commodity, variety, nursery), where
 * it is grown (field), its key dates, the row-cover and peak-of-bloom periods, and the spray
 * events, actions, restrictions and recommendation tied to it. Every member is a plain field
 * behind a getter and, for most, a setter, with no checks and no derived values. The two ask flags
 * start false and the five lists start empty, so a fresh instance returns no null for them. The
 * other references stay null until set. Getters hand out the stored objects themselves, so changes
 * made through them show up here.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;
import java.util.Date;

public class FieldSeason {
    /**
     * Boxed but started at false, so unboxing the getter result can only fail after a setter call
     * passes null.
     */
    Boolean askDiseaseSymptoms = false;
    Boolean askPeakOfBloom = false;
    Commodity commodity;
    /**
     * No setter exists, so this list is filled only by adding to the one getDiseaseSymptoms
     * returns.
     */
    ArrayList<DiseaseSymptom> diseaseSymptoms = new ArrayList<>();
    Field field;
    String fieldSeasonId;
    /**
     * Dates are kept as given; a Date is mutable, so changing the object a getter returns changes
     * this season too.
     */
    Date harvestDate;
    IrrigationManagement irrigatioManagement;
    String name;
    Nursery nursery;
    PeakOfBloom peakOfBloom;
    Date plantingDate;
    RowCover rowCover;
    /**
     * The spray lists are replaced whole by their setters; a caller still holding the earlier list
     * keeps the old contents and no longer affects this season.
     */
    ArrayList<ActionSprayEvent> sprayActions = new ArrayList<>();
    ArrayList<SprayEvent> sprayEvents = new ArrayList<>();
    SprayRecommendation sprayRecommendation;
    /**
     * Like diseaseSymptoms, it has no setter and is changed only through the list its getter
     * returns.
     */
    ArrayList<ActionSprayRestriction> sprayRestrictionActions = new ArrayList<>();
    ArrayList<SprayRestriction> sprayRestrictions = new ArrayList<>();
    Variety variety;

    public Boolean getAskDiseaseSymptoms() {
        return askDiseaseSymptoms;
    }

    public void setAskDiseaseSymptoms(Boolean askDiseaseSymptoms) {
        this.askDiseaseSymptoms = askDiseaseSymptoms;
    }

    public Boolean getAskPeakOfBloom() {
        return askPeakOfBloom;
    }

    public void setAskPeakOfBloom(Boolean askPeakOfBloom) {
        this.askPeakOfBloom = askPeakOfBloom;
    }

    public Commodity getCommodity() {
        return commodity;
    }

    public void setCommodity(Commodity commodity) {
        this.commodity = commodity;
    }

    public ArrayList<DiseaseSymptom> getDiseaseSymptoms() {
        return diseaseSymptoms;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public String getFieldSeasonId() {
        return fieldSeasonId;
    }

    public void setFieldSeasonId(String fieldSeasonId) {
        this.fieldSeasonId = fieldSeasonId;
    }

    public Date getHarvestDate() {
        return harvestDate;
    }

    public void setHarvestDate(Date harvestDate) {
        this.harvestDate = harvestDate;
    }

    public IrrigationManagement getIrrigatioManagement() {
        return irrigatioManagement;
    }

    public void setIrrigatioManagement(IrrigationManagement irrigatioManagement) {
        this.irrigatioManagement = irrigatioManagement;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Nursery getNursery() {
        return nursery;
    }

    public void setNursery(Nursery nursery) {
        this.nursery = nursery;
    }

    public PeakOfBloom getPeakOfBloom() {
        return peakOfBloom;
    }

    public void setPeakOfBloom(PeakOfBloom peakOfBloom) {
        this.peakOfBloom = peakOfBloom;
    }

    public Date getPlantingDate() {
        return plantingDate;
    }

    public void setPlantingDate(Date plantingDate) {
        this.plantingDate = plantingDate;
    }

    public RowCover getRowCover() {
        return rowCover;
    }

    public void setRowCover(RowCover rowCover) {
        this.rowCover = rowCover;
    }

    public ArrayList<ActionSprayEvent> getSprayActions() {
        return sprayActions;
    }

    public void setSprayActions(ArrayList<ActionSprayEvent> sprayActions) {
        this.sprayActions = sprayActions;
    }

    public ArrayList<SprayEvent> getSprayEvents() {
        return sprayEvents;
    }

    public void setSprayEvents(ArrayList<SprayEvent> sprayEvents) {
        this.sprayEvents = sprayEvents;
    }

    public SprayRecommendation getSprayRecommendation() {
        return sprayRecommendation;
    }

    public void setSprayRecommendation(SprayRecommendation sprayRecommendation) {
        this.sprayRecommendation = sprayRecommendation;
    }

    public ArrayList<ActionSprayRestriction> getSprayRestrictionActions() {
        return sprayRestrictionActions;
    }

    public ArrayList<SprayRestriction> getSprayRestrictions() {
        return sprayRestrictions;
    }

    public void setSprayRestrictions(ArrayList<SprayRestriction> sprayRestrictions) {
        this.sprayRestrictions = sprayRestrictions;
    }

    public Variety getVariety() {
        return variety;
    }

    public void setVariety(Variety variety) {
        this.variety = variety;
    }
}
