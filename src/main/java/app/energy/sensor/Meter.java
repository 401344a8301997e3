/*
 * Declares what a meter exposes: conversion between float and double readings, bulk fill, model
 * and channel identity, status flags, and power and energy readings.
 */
package app.energy.sensor;

public interface Meter {

    double convert(float value);

    boolean isCalibrated();

    void fill(double[] value, float value2[], int count);

    int getModelId();

    int getChannelCount();

    boolean isActive();

    float toFloat(double value);

    boolean isOnline();

    double getPower();

    double getEnergy();

    /** @return True if the meter measures along the horizontal axis. */
    boolean isHorizontal();

    /** The data value at a pixel coordinate. */
    Comparable getDataValue(float value);
}
