/*
 * Plain holder of two strings, both empty until filled.
 */
package jp.co.talvito.bcp.library;

/**
 * One entry of PrintModeStatus (印字センサ): a display name and its one-character code.
 */
class Sensor {
    public String SensorName = "";
    public String SensorCode = "";
}
