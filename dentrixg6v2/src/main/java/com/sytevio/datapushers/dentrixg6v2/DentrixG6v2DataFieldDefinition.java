/*
 * Uses the SQL-based field definition unchanged, as the type this pusher instantiates.
 */
package com.sytevio.datapushers.dentrixg6v2;

import com.blueiq.datapushers.sqlbased.DataFieldDefinitionSQLBased;

public class DentrixG6v2DataFieldDefinition extends DataFieldDefinitionSQLBased {

}
