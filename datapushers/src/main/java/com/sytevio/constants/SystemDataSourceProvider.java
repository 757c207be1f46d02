/*
 * Each constant's name goes to the server through toString in DataPusher.
 */
package com.sytevio.constants;

public enum SystemDataSourceProvider {
    DentrixG5,
    DentrixG6v2,
    Eaglesoft,
    Open_Dental
}
