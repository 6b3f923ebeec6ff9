/*
 * Pairs an arbitrary payload object with an Integer type code; both fields are final, so the pair
 * is fixed at construction and only read afterwards.
 */
package org.valtebex.saspro.list_setup;

public class Item {
    private final Object item;
    private final Integer type;
    
    public Item(Object item, Integer type) {
        this.item = item;
        this.type = type;
    }
    
    public Object getItem() {
        return item;
    }
    
    public Integer getType() {
        return type;
    }
    
}
