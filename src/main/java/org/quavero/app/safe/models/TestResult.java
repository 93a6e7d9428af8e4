/*
 * Models one lab test result. Gson fills it through the @SerializedName keys, and Android can pass
 * it between components as a Parcelable. writeToParcel and the Parcel constructor handle the same
 * ten fields in the same order, so the two must change together. The fields dateString and
 * statusResource are outside both the JSON mapping and the parcel, and are filled only through
 * their setters.
 */
package org.quavero.app.safe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TestResult implements Parcelable {

  @SerializedName("order")
  @Expose
  private int order;
  @SerializedName("labTestId")
  @Expose
  private int labTestId;
  /**
   * Declared as Object, so it holds whatever JSON value Gson maps here. Parcel.writeValue must be
   * able to marshal that value, or writing the parcel throws.
   */
  @SerializedName("importRequestId")
  @Expose
  private Object importRequestId;
  @SerializedName("dos")
  @Expose
  private String dos;
  @SerializedName("dosString")
  @Expose
  private String dosString;
  @SerializedName("shortName")
  @Expose
  private String shortName;
  @SerializedName("longName")
  @Expose
  private String longName;
  @SerializedName("description")
  @Expose
  private String description;
  @SerializedName("testValue")
  @Expose
  private int testValue;
  /**
   * Also untyped, so the same marshalling limit as importRequestId applies when the result is
   * parcelled.
   */
  @SerializedName("status")
  @Expose
  private Object status;

  /**
   * Not written by writeToParcel, so after a parcel round trip this is null and statusResource is
   * 0.
   */
  private String dateString;
  private int statusResource;

  /**
   * Reads the values in exactly the order writeToParcel wrote them; any reordering shifts every
   * later field onto the wrong value.
   */
  protected TestResult(Parcel in) {
    // writeValue boxed the int as an Integer, so readValue returns an Integer that is cast and
    // unboxed. int.class has no class loader, so null is passed, which is enough for built-in
    // types.
    order = (Integer) in.readValue(int.class.getClassLoader());
    labTestId = (Integer) in.readValue(int.class.getClassLoader());
    importRequestId = in.readValue(Object.class.getClassLoader());
    dos = (String) in.readValue(String.class.getClassLoader());
    dosString = (String) in.readValue(String.class.getClassLoader());
    shortName = (String) in.readValue(String.class.getClassLoader());
    longName = (String) in.readValue(String.class.getClassLoader());
    description = (String) in.readValue(String.class.getClassLoader());
    testValue = (Integer) in.readValue(int.class.getClassLoader());
    status = in.readValue(Object.class.getClassLoader());
  }

  public TestResult() {
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public int getLabTestId() {
    return labTestId;
  }

  public void setLabTestId(int labTestId) {
    this.labTestId = labTestId;
  }

  public Object getImportRequestId() {
    return importRequestId;
  }

  public void setImportRequestId(Object importRequestId) {
    this.importRequestId = importRequestId;
  }

  public String getDos() {
    return dos;
  }

  public void setDos(String dos) {
    this.dos = dos;
  }

  public String getDosString() {
    return dosString;
  }

  public void setDosString(String dosString) {
    this.dosString = dosString;
  }

  public String getShortName() {
    return shortName;
  }

  public void setShortName(String shortName) {
    this.shortName = shortName;
  }

  public String getLongName() {
    return longName;
  }

  public void setLongName(String longName) {
    this.longName = longName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getTestValue() {
    return testValue;
  }

  public void setTestValue(int testValue) {
    this.testValue = testValue;
  }

  public Object getStatus() {
    return status;
  }

  public void setStatus(Object status) {
    this.status = status;
  }

  public String getDateString() {
    return dateString;
  }

  public void setDateString(String dateString) {
    this.dateString = dateString;
  }

  public int getStatusResource() {
    return statusResource;
  }

  public void setStatusResource(int statusResource) {
    this.statusResource = statusResource;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, which lets the constructor read ints, strings and
    // the untyped fields with the same call.
    dest.writeValue(order);
    dest.writeValue(labTestId);
    dest.writeValue(importRequestId);
    dest.writeValue(dos);
    dest.writeValue(dosString);
    dest.writeValue(shortName);
    dest.writeValue(longName);
    dest.writeValue(description);
    dest.writeValue(testValue);
    dest.writeValue(status);
  }

  /**
   * Android looks up this static field by name to rebuild TestResult instances and arrays from a
   * parcel.
   */
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<TestResult> CREATOR = new Parcelable.Creator<TestResult>() {
    @Override
    public TestResult createFromParcel(Parcel in) {
      return new TestResult(in);
    }

    @Override
    public TestResult[] newArray(int size) {
      return new TestResult[size];
    }
  };
}
