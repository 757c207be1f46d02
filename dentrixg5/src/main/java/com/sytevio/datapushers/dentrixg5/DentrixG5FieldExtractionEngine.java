package com.sytevio.datapushers.dentrixg5;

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

public class DentrixG5FieldExtractionEngine extends AbstractDataFieldExtractionEngineSQLBased
{
  @Override
  public Collection<DenormalizedDataPoint> convertResultsToDataPoints(DataFieldDefinition dataFieldDefinition, ResultSet resultSet)
          throws SQLException
  {
    Collection<DenormalizedDataPoint> dataPoints = new ArrayList<>();
    long startTimestamp = 0;
    long stopTimestamp = 0;
    // Read once so every point from one result set shares the same last-updated time.
    long now = PortableUtils.getUnixTimeMilliseconds();

    while (resultSet.next())
    {
      int startHour = 0;
      int startDay = 0;
      int startMonth = 0;
      int startYear = 0;
      // First see if the db select includes the "unix milliseconds" column...
      try
      {
        // if "unix_ms" is not in the result set, the following access will throw an SQLException...
        startTimestamp = resultSet.getLong("unix_ms");
      }
      catch (SQLException ex)
      {
        startTimestamp = 0;
      }
      // Let's try to get the start date-time elements (if present in the db query)...
      try
      {
        startYear = resultSet.getInt("start_year");
        startMonth = resultSet.getInt("start_month");
        startDay = resultSet.getInt("start_day");
        startHour = resultSet.getInt("start_hour");
      }
      catch (SQLException ex)
      {
        // One of the later columns may be missing after earlier ones were read, so everything is
        // reset and a partial date is never used.
        startHour = 0;
        startDay = 0;
        startMonth = 0;
        startYear = 0;
      }
      // we should now additionally have the duration in milliseconds, which is common and standard...
      long durationMS = resultSet.getLong("duration_ms");

      // Without a timestamp or a valid date the data point is meaningless, so skip the row.
      if ((startTimestamp <= 0) && ((startYear <= 1950) || (startMonth <= 0) || (startDay <= 0)))
      {
        continue;
      }
      // Calendar equivalent is Month is 0-11. Gregorian Calendar is 1-12.
      if (startTimestamp == 0)
      {
        // The date columns are only used when no timestamp was read, and they are read in the
        // JVM's default time zone.
        Calendar dbStartTimeCalendar = this.setCalendar(startYear, startMonth, startDay, startHour);
        startTimestamp = dbStartTimeCalendar.getTimeInMillis();
      }
      // This can still fire when the date and hour fall exactly on the epoch in the JVM's default
      // time zone.
      if (startTimestamp == 0)
      {
        throw new RuntimeException("startTimestamp should not be zero");
      }
      stopTimestamp = startTimestamp + durationMS;
      // Without a duration, increment the stopTimestamp by one
      // in order to provide some measurable time difference.
      if (startTimestamp == stopTimestamp)
      {
        // Guarantees end is after start, for example start 1000 with duration 0 gives end 1001.
        stopTimestamp++;
      }
      // We have a result row where a data point for this dataFieldDefinition has a valid date-time...
      DentrixDataPoint dataPoint = new DentrixDataPoint();
      dataPoint.setDataPointType(dataFieldDefinition.getDataPointType());
      // we want all of the dataPoints to be delivered in the format of double numbers
      dataPoint.setActualValue(resultSet.getDouble("value"));
      dataPoint.setStartTime(startTimestamp);
      dataPoint.setEndTime(stopTimestamp);
      dataPoint.setLastUpdatedTime(now);
      // at this point we add the dataPoint into the results array (collection)...
      dataPoints.add(dataPoint);
    }
    return dataPoints;
  }

  private Calendar setCalendar(int year, int month, int day, int hour)
  {
    Calendar dbTimeCalendar = Calendar.getInstance();
    // Zeroing the time first keeps the current moment's minutes, seconds and milliseconds from
    // leaking into the result, so only the fields set below vary.
    dbTimeCalendar.setTimeInMillis(0);
    dbTimeCalendar.set(Calendar.YEAR, year);
    // Calendar months count from 0, the database months from 1...
    dbTimeCalendar.set(Calendar.MONTH, month - 1);
    dbTimeCalendar.set(Calendar.DAY_OF_MONTH, day);
    dbTimeCalendar.set(Calendar.HOUR_OF_DAY, hour);
    return dbTimeCalendar;
  }
}
