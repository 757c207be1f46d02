package com.sytevio.datapushers.opendental;

import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.blueiq.datapushers.sqlbased.AbstractDataFieldExtractionEngineSQLBased;
import com.sytevio.model.datapoints.DenormalizedDataPoint;
import com.sytevio.model.datasources.opendental.OpenDentalDataPoint;
import com.sytevio.utils.PortableUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

/**
 * Turns each row into an OpenDentalDataPoint; the start comes from unix_ms if it is positive,
 * otherwise from the start_* date fields.
 */
public class OpenDentalFieldExtractionEngine extends
	  AbstractDataFieldExtractionEngineSQLBased {

	
	@Override
	public Collection<DenormalizedDataPoint> convertResultsToDataPoints(DataFieldDefinition fieldDefinition, ResultSet dataSet) throws SQLException {
    Collection<DenormalizedDataPoint> dataPoints = new ArrayList<DenormalizedDataPoint>();
    // Declared outside the loop but reset for every row at 258 or 261, so no value carries over.
    long startTimestamp = 0;
    long stopTimestamp = 0;
    long now  = PortableUtils.getUnixTimeMilliseconds();
    while (dataSet.next()) {
    	int startHour = 0;
    	int startDay = 0;
    	int startMonth = 0;
    	int startYear = 0;
    	//not all queries will have the unix ms
    	try
    	{
    		// getLong gives 0 for SQL NULL, so a NULL unix_ms counts as missing.
    		startTimestamp = dataSet.getLong("unix_ms");  
    	}
    	catch(SQLException se){
    		startTimestamp = 0;
    	}
    	
    	//get time represented as individual fields
    	try
    	{
    		// If any of these four columns is missing, all four go back to 0, and the row is then
    		// used only if it has a unix_ms.
    		startYear = dataSet.getInt("start_year");
    		startMonth = dataSet.getInt("start_month");
    		startDay = dataSet.getInt("start_day");
    		startHour = dataSet.getInt("start_hour");
    	}
    	catch(SQLException se){
    		startHour = 0;
    		startDay = 0;
    		startMonth = 0;
    		startYear = 0;
    	}
    	
    	
    	//duration in ms would be typically zero but it may not be
    	long durationMS = dataSet.getLong("duration_ms");
    	
      // skip rows that have neither a unix timestamp nor a valid start date
      if (startTimestamp > 0 || (startYear > 1950 && startMonth > 0 && startDay > 0))
      {
      	// no unix timestamp, so build the start time from the individual date fields
      	if (startTimestamp == 0)
      	{
          Calendar dbStartTimeCalendar = setCalendar(startYear, startMonth, startDay, startHour);
      		startTimestamp = dbStartTimeCalendar.getTimeInMillis();
      	}
     
      	if (startTimestamp == 0)
      	{
      		throw new RuntimeException("startTimestamp should not be zero");
      	}
      	
      	stopTimestamp = startTimestamp + durationMS;
      	
        if (startTimestamp == stopTimestamp)
        {
          // A zero duration would give an empty half-open interval: a start of 1000 gives [1000,
          // 1001).
          stopTimestamp += 1; // [a, b) := [a, a + 1)
        }

        // Now let's derive a datapoint from it.
        OpenDentalDataPoint dataPoint = new OpenDentalDataPoint();
        dataPoint.setDataPointType(fieldDefinition.getDataPointType());
        dataPoint.setActualValue(dataSet.getDouble("value"));
        dataPoint.setStartTime(startTimestamp);
        dataPoint.setEndTime(stopTimestamp);
        // Every point of one call shares the time taken before the loop.
        dataPoint.setLastUpdatedTime(now);
        dataPoints.add(dataPoint);
      }
    }
		return dataPoints;
	}
	
  private Calendar setCalendar(int year, int month, int day, int hour)
  {
  	// Default time zone, so the date fields are read as local time.
  	Calendar dbTimeCalendar = Calendar.getInstance();
  	// Minute, second and millisecond then come from the epoch rather than from the current time.
  	dbTimeCalendar.setTimeInMillis(0);  
  	//essential to call setting to 0
  	//then accumalate date, month, day, hour from database
  	//this gets us a correct date
  	dbTimeCalendar.set(Calendar.YEAR, year);
  	// For example, 2026, 11, 2, 9 gives 2 November 2026 09:00 local time (MONTH 10).
  	dbTimeCalendar.set(Calendar.MONTH, month-1); // becasue Calendar months are 0-based
  	
  	dbTimeCalendar.set(Calendar.DATE, day);
  	
  	dbTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
  	return dbTimeCalendar;
  }
  
}
