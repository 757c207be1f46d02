package com.sytevio.datapushers.dentrixg5;

import com.blueiq.datapushers.sqlbased.DataFieldDefinitionSQLBased;

/**
 * This POJO holds the information needed to make a data element data point row.
 * It has a database query and other information about a specific data element
 * such as its type.
 */
public class DentrixG5DataFieldDefinition extends DataFieldDefinitionSQLBased
{
}
