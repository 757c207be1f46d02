/*
 * Adds no members, so it encodes exactly as DenormalizedDataPointEncoder does.
 */
package com.sytevio.model.datasources.eaglesoft.serialization;

import com.sytevio.model.datapoints.serialization.DenormalizedDataPointEncoder;

public class EaglesoftDataPointEncoder extends DenormalizedDataPointEncoder {
}
