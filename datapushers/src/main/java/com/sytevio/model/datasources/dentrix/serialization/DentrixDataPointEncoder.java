/*
 * Adds no members, so it encodes exactly as DenormalizedDataPointEncoder does.
 */
package com.sytevio.model.datasources.dentrix.serialization;

import com.sytevio.model.datapoints.serialization.DenormalizedDataPointEncoder;

public class DentrixDataPointEncoder extends DenormalizedDataPointEncoder {
}
