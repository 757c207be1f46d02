/*
 * Adds no members; every field and accessor comes from DenormalizedDataPoint.
 */
package com.sytevio.model.datasources.opendental;

import com.sytevio.model.datapoints.DenormalizedDataPoint;

public class OpenDentalDataPoint extends DenormalizedDataPoint {
}
