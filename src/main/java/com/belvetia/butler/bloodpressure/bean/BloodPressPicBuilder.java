/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.belvetia.butler.bloodpressure.bean;

public class BloodPressPicBuilder {

}
