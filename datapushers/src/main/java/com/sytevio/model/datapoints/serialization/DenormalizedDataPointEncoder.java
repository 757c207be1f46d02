/*
 * Maps each data point field to one JSON key, and DataPusher calls encode once per collected point
 * to fill the data_points array.
 */
package com.sytevio.model.datapoints.serialization;

import com.sytevio.model.datapoints.DenormalizedDataPoint;

import javax.json.Json;
import javax.json.JsonObject;

/** Turns a data point into the JSON that the Blue server receives. */
public class DenormalizedDataPointEncoder {

    public JsonObject encode(DenormalizedDataPoint dataPoint) {
        // A null data point type throws NullPointerException, since JsonObjectBuilder.add rejects
        // null values.
        return Json.createObjectBuilder()
                .add("data_point_type", dataPoint.getDataPointType())
                .add("actual_value", dataPoint.getActualValue())
                .add("start_time", dataPoint.getStartTime())
                .add("end_time", dataPoint.getEndTime())
                .add("last_updated_time", dataPoint.getLastUpdatedTime())
                .build();
    }
}
