/*
 * Immutable request bundle that wraps a PatientService together with dependent details, client
 * metadata, a plan id and a no-plan registration flag. The dependent details are the dependent
 * flag, the representative id and the relation. Values are fixed at construction. The
 * PatientService reference is stored as passed, so later changes to that object show up through
 * getPatient.
 */
package com.galviren.library.service.classes;

import com.galviren.library.domain.PatientService;

public class InsertPatient {
	private final PatientService patient;
	/**
	 * The dependent flag is a boxed Boolean and can be null, unlike the primitive flags below.
	 */
	private final Boolean dependiente;
	private final String idRepresentante;
	private final String relacion;
	private final String dominio;
	private final String userAgent;
	private final boolean cookies;
	private final String ip;
	private final String url;
	private final boolean movil;
	private final String local;
	private final String recordType;
	private final String idPlan;
    private final boolean registro_libre_sinplan;

    /**
     * There are fourteen positional parameters, most of them Strings, so swapped arguments compile
     * without error. Keep this order: dominio comes before userAgent, and idPlan comes just before
     * the final boolean.
     */
    public InsertPatient(PatientService patient, Boolean dependiente,
                         String idRepresentante, String relacion, String dominio,
                         String userAgent, boolean cookies, String ip, String url,
                         boolean movil, String local, String recordType, String idPlan,
                         boolean registro_libre_sinplan) {
		this.patient = patient;
		this.dependiente = dependiente;
		this.idRepresentante = idRepresentante;
		this.relacion = relacion;
		this.dominio = dominio;
		this.userAgent = userAgent;
		this.cookies = cookies;
		this.ip = ip;
		this.url = url;
		this.movil = movil;
		this.local = local;
		this.recordType = recordType;
		this.idPlan = idPlan;
        this.registro_libre_sinplan = registro_libre_sinplan;
	}

	public String getLocal() {
		return local;
	}

	public String getRecordType() {
		return recordType;
	}

	public PatientService getPatient() {
		return patient;
	}

	public Boolean getDependiente() {
		return dependiente;
	}

	public String getIdRepresentante() {
		return idRepresentante;
	}

	public String getRelacion() {
		return relacion;
	}

	public String getDominio() {
		return dominio;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public boolean isCookies() {
		return cookies;
	}

	public String getIp() {
		return ip;
	}

	public String getUrl() {
		return url;
	}

	public boolean isMovil() {
		return movil;
	}

	/**
	 * The getter name camel-cases the underscored field it returns.
	 */
	public boolean getRegistroLibreSinPlan() {
        return registro_libre_sinplan;
    }

	public String getIdPlan() {
		return idPlan;
	}
}
