/*
 * Adds no members; every field and accessor comes from DenormalizedDataPoint.
 */
package com.sytevio.model.datasources.eaglesoft;

import com.sytevio.model.datapoints.DenormalizedDataPoint;

public class EaglesoftDataPoint extends DenormalizedDataPoint {
}
