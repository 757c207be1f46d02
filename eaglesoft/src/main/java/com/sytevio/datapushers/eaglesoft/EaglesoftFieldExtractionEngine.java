package com.sytevio.datapushers.eaglesoft;

import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.blueiq.datapushers.sqlbased.AbstractDataFieldExtractionEngineSQLBased;
import com.sytevio.model.datapoints.DenormalizedDataPoint;
import com.sytevio.model.datasources.eaglesoft.EaglesoftDataPoint;
import com.sytevio.utils.PortableUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class EaglesoftFieldExtractionEngine extends AbstractDataFieldExtractionEngineSQLBased {

	@Override
	public Collection<DenormalizedDataPoint> convertResultsToDataPoints(final DataFieldDefinition field, final ResultSet result) throws SQLException {
		final Collection<DenormalizedDataPoint> dataPoints = new ArrayList<DenormalizedDataPoint>();
		long dataPointStartTime = 0;
		long dataPointStopTime = 0;
		// One timestamp shared as last-updated time by every point in this batch.
		final long now = PortableUtils.getUnixTimeMilliseconds();

		while(result.next()) {
			int dbStart_Hour = 0, dbStart_Day = 0, dbStart_Month = 0, dbStart_Year = 0;
			long unix_ms = 0;
			try {
				unix_ms = result.getLong("unix_ms");
			} catch (SQLException e) {
				// Missing unix_ms counts as 0, so the date columns supply the start time.
				unix_ms = 0;
			}
			try {
				// If any of these columns is missing, all four become 0; then only a positive
				// unix_ms keeps the row.
				dbStart_Year = result.getInt("start_year");
				dbStart_Month = result.getInt("start_month");
				dbStart_Day = result.getInt("start_day");
				dbStart_Hour = result.getInt("start_hour");
			} catch (SQLException e) {
				// Fail silently if there are no columns for start_year, etc
				dbStart_Year = dbStart_Month = dbStart_Day = dbStart_Hour = 0;
			}
			// Not caught: a missing duration_ms column aborts the whole conversion.
			long dbDuration_ms  = result.getLong("duration_ms");


			// Validate we actually got any data from the database
			if (unix_ms <= 0 &&
				(dbStart_Year <= 1950 || dbStart_Month <= 0 || dbStart_Day <= 0)) {
				continue;
			}

			if( unix_ms == 0 ){
				// This is one way to be sure that the full DateTime has an even hour, with minutes and secs set to 0
				// In other words, if we are a few hours behind in getting records, we will go back to the same
				// start hour for all records in that hour.  That start hour may be 7pm, but 5 hours after the fact, we
				// may still get records in that hour
				final Calendar dbStartTimeCalendar = setCalendar(dbStart_Year, dbStart_Month, dbStart_Day, dbStart_Hour);
				dataPointStartTime = dbStartTimeCalendar.getTimeInMillis();
			}
			else {
				dataPointStartTime = unix_ms;
			}
			// E.g. start 3,600,000 plus duration 900,000 gives end 4,500,000 ms.
			dataPointStopTime = dataPointStartTime + dbDuration_ms;

			EaglesoftDataPoint dataPoint = new EaglesoftDataPoint();
			dataPoint.setDataPointType(field.getDataPointType());

			// Record the data
			dataPoint.setActualValue(result.getDouble("value"));
			dataPoint.setStartTime(dataPointStartTime);
			dataPoint.setEndTime(dataPointStopTime);
			dataPoint.setLastUpdatedTime(now);

			// Add the datapoint to the results
			dataPoints.add(dataPoint);
		}
		return dataPoints;
	}

	private Calendar setCalendar(final int dbStart_Year, final int dbStart_Month, final int dbStart_Day, final int dbStart_Hour) {
		// Fields are read in the JVM's default time zone.
		final Calendar dbTimeCalendar = Calendar.getInstance();
		// Starting from epoch keeps unset fields from carrying the current clock time.
		dbTimeCalendar.setTimeInMillis(0);
		dbTimeCalendar.set(Calendar.YEAR, dbStart_Year);
		// Calendar months are 0-based: start_month 3 becomes 2, March.
		dbTimeCalendar.set(Calendar.MONTH, dbStart_Month-1);
		dbTimeCalendar.set(Calendar.DAY_OF_MONTH, dbStart_Day);
		dbTimeCalendar.set(Calendar.HOUR_OF_DAY, dbStart_Hour);
		return dbTimeCalendar;
	}
}
