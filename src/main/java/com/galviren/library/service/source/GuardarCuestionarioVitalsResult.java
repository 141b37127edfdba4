/*
 * Result of saving a pre-vitals questionnaire, holding the returned measure id.
 */
package com.galviren.library.service.source;

public class GuardarCuestionarioVitalsResult {

    public String medidaId;
}
