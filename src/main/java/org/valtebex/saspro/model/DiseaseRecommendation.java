/*
 * Bundles what is known about one disease: the product sprayed, its simulation, whether symptoms
 * are present, and two product lists.
 */
package org.valtebex.saspro.model;

import java.util.ArrayList;

public class DiseaseRecommendation {
    Disease disease;
    ProductSprayed productSprayed;
    DiseaseSimulation simulation;
    /**
     * Boxed Boolean, so it can be null as well as true or false. Check for null before unboxing.
     */
    Boolean symptomsPresent;
    /**
     * Recommended products.
     */
    ArrayList<Product> rProducts = new ArrayList<>();
    /**
     * Second product list. Like rProducts, it starts empty and has only a getter, so callers fill
     * it in place.
     */
    ArrayList<Product> mProducts = new ArrayList<>();

    public Disease getDisease() {
        return disease;
    }

    public void setDisease(Disease disease) {
        this.disease = disease;
    }

    public ProductSprayed getProductSprayed() {
        return productSprayed;
    }

    public void setProductSprayed(ProductSprayed productSprayed) {
        this.productSprayed = productSprayed;
    }

    public DiseaseSimulation getSimulation() {
        return simulation;
    }

    public void setSimulation(DiseaseSimulation simulation) {
        this.simulation = simulation;
    }

    public Boolean getSymptomsPresent() {
        return symptomsPresent;
    }

    public void setSymptomsPresent(Boolean symptomsPresent) {
        this.symptomsPresent = symptomsPresent;
    }

    public ArrayList<Product> getrProducts() {
        return rProducts;
    }

    public ArrayList<Product> getmProducts() {
        return mProducts;
    }
}
