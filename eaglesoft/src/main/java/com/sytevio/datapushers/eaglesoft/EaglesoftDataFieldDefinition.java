/*
 * Eaglesoft field definition, reusing the SQL-based definition unchanged.
 */
package com.sytevio.datapushers.eaglesoft;

import com.blueiq.datapushers.sqlbased.DataFieldDefinitionSQLBased;

public class EaglesoftDataFieldDefinition extends DataFieldDefinitionSQLBased {

}
