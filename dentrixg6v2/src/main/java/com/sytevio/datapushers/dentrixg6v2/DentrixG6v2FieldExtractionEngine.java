/*
 * Turns the rows of a SQL query into Dentrix data points, one for each row with a usable start
 * time. A row's start comes from its unix_ms column or, when that is absent or zero, from year,
 * month, day and hour columns read as local time; duration_ms gives the end and value gives the
 * amount.
 */
package com.sytevio.datapushers.dentrixg6v2;

import com.blueiq.datapushers.containers.DataFieldDefinition;
import com.blueiq.datapushers.sqlbased.AbstractDataFieldExtractionEngineSQLBased;
import com.sytevio.model.datapoints.DenormalizedDataPoint;
import com.sytevio.model.datasources.dentrix.DentrixDataPoint;
import com.sytevio.utils.PortableUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class DentrixG6v2FieldExtractionEngine extends AbstractDataFieldExtractionEngineSQLBased {

    /**
     * Rows with no positive unix_ms and no year after 1950 with positive month and day are
     * skipped. All points share one lastUpdated time, taken before the loop.
     */
    @Override
    public Collection<DenormalizedDataPoint> convertResultsToDataPoints(DataFieldDefinition definition, ResultSet resultSet) throws SQLException {
        
        Collection<DenormalizedDataPoint> dataPoints = new ArrayList<>();

        long startTimestamp = 0;
        long stopTimestamp = 0;
        
        long now = PortableUtils.getUnixTimeMilliseconds();

        while (resultSet.next()) {
            
            int startHour = 0, startDay = 0, startMonth = 0, startYear = 0; 

            try {
                // A missing unix_ms column is treated like 0 so the date columns are tried
                // instead.
                startTimestamp = resultSet.getLong("unix_ms");
            }
            catch( SQLException ex) {
                startTimestamp = 0;
            }
            
            try {
                startYear = resultSet.getInt("start_year");
                startMonth = resultSet.getInt("start_month");
                startDay = resultSet.getInt("start_day");
                startHour = resultSet.getInt("start_hour");
            }
            catch( SQLException ex) {
                startHour = startDay = startMonth = startYear = 0;
            }            
            
            // Unlike the start columns, a missing duration_ms or value column is not caught and
            // aborts the whole conversion.
            long durationMS = resultSet.getLong("duration_ms");

            if( startTimestamp > 0 || (startYear > 1950 && startMonth > 0 && startDay > 0)) {
                                    
                if( startTimestamp == 0 ) {
                
                    Calendar dbStartTimeCalendar = setCalendar(startYear, startMonth, startDay, startHour);

                    startTimestamp = dbStartTimeCalendar.getTimeInMillis();                    
                }
                
                if( startTimestamp == 0 ) 
                    throw new RuntimeException("startTimestamp should not be zero");            

                stopTimestamp = startTimestamp + durationMS;

                // Example: start 1000 with duration 0 gives stop 1000, raised to 1001 so the
                // interval is never empty.
                if (startTimestamp == stopTimestamp)            
                    stopTimestamp++;
                
                DentrixDataPoint dataPoint = new DentrixDataPoint();

                dataPoint.setDataPointType(definition.getDataPointType());

                dataPoint.setActualValue(resultSet.getDouble("value"));
                
                dataPoint.setStartTime(startTimestamp);
                dataPoint.setEndTime(stopTimestamp);
                
                dataPoint.setLastUpdatedTime(now);
                
                dataPoints.add(dataPoint);               
            }

        }        
        
        return dataPoints;
    }   
    
    /**
     * Clearing to the epoch first makes the fields not set here come from the epoch instead of the
     * current time. Month is 1-based in the data but 0-based in Calendar, so 2020, 3, 15, 9 gives
     * March 15 at 09:00 in the default time zone.
     */
    private Calendar setCalendar(int year, int month, int day, int hour) {
        Calendar dbTimeCalendar = Calendar.getInstance();
        dbTimeCalendar.setTimeInMillis(0);
        
        dbTimeCalendar.set(Calendar.YEAR, year);
        dbTimeCalendar.set(Calendar.MONTH, month - 1);
        dbTimeCalendar.set(Calendar.DAY_OF_MONTH, day);
        dbTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);        

        return dbTimeCalendar;
    }

}
