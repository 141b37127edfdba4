/*
 * Grades a vitals measurement's quality in three levels: OPTIMA, MEDIA and BAJA.
 */
package com.galviren.library.domain;

public enum VitalsQualityMeasure {
	OPTIMA,
	MEDIA,
	BAJA;
}
