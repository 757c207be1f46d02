/*
 * Adds no members; every field and accessor comes from DenormalizedDataPoint.
 */
package com.sytevio.model.datasources.dentrix;

import com.sytevio.model.datapoints.DenormalizedDataPoint;

public class DentrixDataPoint extends DenormalizedDataPoint {
}
