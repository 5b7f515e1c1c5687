/*
 * Declares an empty class with no fields or methods.
 */
package com.jalrelia.client.report;

public class ReportConstants {
}
