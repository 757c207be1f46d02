/*
 * Adds no members; inherits all field-definition behavior from DataFieldDefinitionSQLBased.
 */
package com.sytevio.datapushers.opendental;

import com.blueiq.datapushers.sqlbased.DataFieldDefinitionSQLBased;

public class OpenDentalDataFieldDefinition extends
		DataFieldDefinitionSQLBased {

}
