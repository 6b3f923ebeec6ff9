/*
 * Describes a disease by id, name and pathogen names. It caches simulation results in two forms: a
 * day-grouped list of ActionDiseaseSimulation and a flat list of DiseaseSimulation, each with its
 * own accessors.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;

public class Disease {
    String diseaseId;
    String name;
    /**
     * Pathogen names, null until setPathogens stores a list.
     */
    ArrayList<String> pathogens;
    /**
     * Empty until simulations are fetched; an empty list starts a fetch.
     */
    ArrayList<ActionDiseaseSimulation> simulationActions = new ArrayList<>();
    /**
     * Null until simulations are fetched.
     */
    ArrayList<DiseaseSimulation> simulations;

    public String getDiseaseId() {
        return diseaseId;
    }

    public void setDiseaseId(String diseaseId) {
        this.diseaseId = diseaseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getPathogens() {
        return pathogens;
    }

    public void setPathogens(ArrayList<String> pathogens) {
        this.pathogens = pathogens;
    }

    public ArrayList<ActionDiseaseSimulation> getSimulationActions() {
        return simulationActions;
    }

    public void setSimulationActions(ArrayList<ActionDiseaseSimulation> simulationActions) {
        this.simulationActions = simulationActions;
    }

    public ArrayList<DiseaseSimulation> getSimulations() {
        return simulations;
    }

    /**
     * Because null means the simulations have not been fetched, storing a list here marks them as
     * fetched, even when that list is empty.
     */
    public void setSimulations(ArrayList<DiseaseSimulation> simulations) {
        this.simulations = simulations;
    }
}
