/*
 * Bundles the options for a paged photo search: four ordering flags, widget and type ids, page
 * number and page size, and a text term with city and state filters. The constructor sets every
 * field, and each field can be changed later through its setter. The class has no Gson
 * annotations, so any JSON mapping uses the field names as they stand.
 */
package org.quavero.app.safe.models;

public class PhotoSearch {

    /**
     * The constructor does not stop several ordering flags from being true at once.
     */
    boolean orderAsc;
    boolean orderBySortOrderID;
    boolean orderByTitle;
    boolean orderByCreated;
    int widgetID;
    int typeID;
    int pageNumber;
    int pageSize;
    /**
     * These strings may be null, because nothing here checks them.
     */
    String term;
    String city;
    String state;

    /**
     * Takes pageNumber before pageSize, the opposite order to PhotoSearchRequest. Both are int, so
     * swapped arguments still compile: passing 20, 1 meant as size 20 and page 1 instead asks for
     * page 20 with a size of 1.
     */
    public PhotoSearch(boolean orderAsc, boolean orderBySortOrderID, boolean orderByTitle, boolean orderByCreated, int widgetID, int typeID, int pageNumber, int pageSize, String term, String city, String state) {
        this.orderAsc = orderAsc;
        this.orderBySortOrderID = orderBySortOrderID;
        this.orderByTitle = orderByTitle;
        this.orderByCreated = orderByCreated;
        this.widgetID = widgetID;
        this.typeID = typeID;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.term = term;
        this.city = city;
        this.state = state;
    }

    public boolean isOrderAsc() {
        return orderAsc;
    }

    public void setOrderAsc(boolean orderAsc) {
        this.orderAsc = orderAsc;
    }

    public boolean isOrderBySortOrderID() {
        return orderBySortOrderID;
    }

    public void setOrderBySortOrderID(boolean orderBySortOrderID) {
        this.orderBySortOrderID = orderBySortOrderID;
    }

    public boolean isOrderByTitle() {
        return orderByTitle;
    }

    public void setOrderByTitle(boolean orderByTitle) {
        this.orderByTitle = orderByTitle;
    }

    public boolean isOrderByCreated() {
        return orderByCreated;
    }

    public void setOrderByCreated(boolean orderByCreated) {
        this.orderByCreated = orderByCreated;
    }

    public int getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }

    public int getTypeID() {
        return typeID;
    }

    public void setTypeID(int typeID) {
        this.typeID = typeID;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
