/*
 * Bundles one vitals exam for a patient: the validated vitals, a quality grade, an id and a list
 * of individual measures. The constructor sets the date to the moment of creation. Getters and
 * setters expose each part, and none of them copies anything.
 */
package com.galviren.library.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VitalsExamResult implements Serializable{

    private VitalsQualityMeasure quality;
    private String medidaId;
    private List<VitalsMeasure> measures;
    private ValidacionesVitalsResult validacionesVitals;
    private Date examDate;
	private String idPaciente;

	public String getIdPaciente() {
		return idPaciente;
	}

	public void setIdPaciente(String idPaciente) {
		this.idPaciente = idPaciente;
	}

	public String getMedidaId() {
		return medidaId;
	}

	public void setMedidaId(String medidaId) {
		this.medidaId = medidaId;
	}

	public ValidacionesVitalsResult getValidacionesVitals() {
		return validacionesVitals;
	}

	public void setValidacionesVitals(ValidacionesVitalsResult validacionesVitals) {
		this.validacionesVitals = validacionesVitals;
	}

	/**
	 * Measures start as an empty list, the exam date is the creation time, and medidaId is empty
	 * until set.
	 */
	public VitalsExamResult(String idPaciente, ValidacionesVitalsResult vitals, VitalsQualityMeasure quality) {
            super();
            this.quality = quality;
            this.idPaciente = idPaciente;
			this.validacionesVitals = vitals;
            measures = new ArrayList<VitalsMeasure>();
            examDate = new Date();
            medidaId = "";
        }

        public Date getExamDate() {
            return examDate;
        }

        public void setExamDate(Date examDate) {
            this.examDate = examDate;
        }

        public VitalsQualityMeasure getQuality() {
            return quality;
        }

        public void setQuality(VitalsQualityMeasure quality) {
            this.quality = quality;
        }

        /**
         * Returns the stored list itself, so adding to it changes this result.
         */
        public List<VitalsMeasure> getMeasures() {
            return measures;
        }

        /**
         * Replaces the list reference. Passing null makes getMeasures return null.
         */
        public void setMeasures(List<VitalsMeasure> measure) {
            this.measures = measure;
        }
	
}
